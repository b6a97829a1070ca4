/*
 * Static shortcuts that build a fresh ScanRequestBuilder on each call, giving a list for a scan
 * type, an on-access request for one target, or a bare config.
 */
package unnamed;

import java.util.List;

public class ScanRequests {
	public static List<ScanRequest> scanList(int scanType, boolean includeHidden, boolean includeArchives) {
		return new ScanRequestBuilder()
				   .setScanType(scanType)
				   .setIncludeHidden(includeHidden)
				   .setIncludeArchives(includeArchives)
				   .buildList();
	}
	
	/**
	 * No scan type is set here because buildOnAccessList ignores it.
	 */
	public static List<ScanRequest> scanTarget(ScanTarget target, boolean includeHidden, boolean includeArchives) {
		return new ScanRequestBuilder()
				   .setTarget(target)
				   .setIncludeHidden(includeHidden)
				   .setIncludeArchives(includeArchives)
				   .buildOnAccessList();
	}
	
	public static ScanConfig buildConfig(boolean includeHidden, boolean includeArchives) {
		return new ScanRequestBuilder()
				   .setIncludeHidden(includeHidden)
				   .setIncludeArchives(includeArchives)
				   .buildConfig();
	}
}
