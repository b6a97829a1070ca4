/*
 * Builds scan requests and their ScanConfig from a scan type, a target and the hidden and archive
 * options, all set through chained setters. buildList picks a set of requests by scan type,
 * buildOnAccessList wraps the target in one on-access request, and buildConfig returns a
 * standalone config. Every config takes the builder's hidden and archive flags.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public class ScanRequestBuilder {
	/**
	 * Defaults to 1, which builds applications plus media.
	 */
	private int scanType = 1;
	private boolean includeHidden = false;
	private boolean includeArchives = false;
	
	/**
	 * Read only by buildOnAccessList, and null when setTarget was not called.
	 */
	private ScanTarget target;

	public ScanRequestBuilder setScanType(int scanType) {
		this.scanType = scanType;
		return this;
	}
	
	public ScanRequestBuilder setIncludeHidden(boolean includeHidden) {
		this.includeHidden = includeHidden;
		return this;
	}

	public ScanRequestBuilder setIncludeArchives(boolean includeArchives) {
		this.includeArchives = includeArchives;
		return this;
	}

	public ScanRequestBuilder setTarget(ScanTarget target) {
		this.target = target;
		return this;
	}
	
	public List<ScanRequest> buildList() {
		List<ScanRequest> requests = null;

		switch(scanType) {
			case 0: requests = buildApplicationsList();
					break;
			
			case 1: requests = buildApplicationsAndMedia();
					break;

			case 2: requests = buildFullList();
					break;

			// Any other scan type yields an empty list rather than null.
			default: requests = new LinkedList<ScanRequest>();
							 break;
		}

		return requests;
	}
	
	public List<ScanRequest> buildOnAccessList() {
		// Turns the cache off and uses depth 15 for the single target.
		ScanConfig config = createConfig(false, 15, true, true, false, false);

		List<ScanRequest> requests = new LinkedList<ScanRequest>();
		requests.add(new ScanRequest(ScanRequest.Type.SCAN_ON_ACCESS, config, target));

		return requests;
	}

	public ScanConfig buildConfig() {
		return createConfig(true, 4, true, true, true, false);
	}

	private List<ScanRequest> buildApplicationsList() {
		ScanConfig config = createConfig(true, 7, true, true, false, true);
		
		List<ScanRequest> requests = new LinkedList<ScanRequest>();
		requests.add(new ScanRequest(ScanRequest.Type.SCAN_APPLICATIONS, config));
		
		return requests;
	}
	
	private List<ScanRequest> buildApplicationsAndMedia() {
		ScanConfig config = createConfig(true, 7, true, true, false, true);
		
		List<ScanRequest> requests = new LinkedList<ScanRequest>();
		// Both requests share one config object, so a change to it reaches both.
		requests.add(new ScanRequest(ScanRequest.Type.SCAN_APPLICATIONS, config));
		requests.add(new ScanRequest(ScanRequest.Type.SCAN_MEDIA, config,
						  toTargets(DeviceVersion.getMediaPaths().toArray(new String[0]))));
		
		return requests;
	}
	
	private List<ScanRequest> buildFullList() {
		// The full list runs without the cache at depth 8, and all four requests share this
		// config.
		ScanConfig config = createConfig(false, 8, true, true, false, true);
		
		List<ScanRequest> requests = new LinkedList<ScanRequest>();
		requests.add(new ScanRequest(ScanRequest.Type.SCAN_APPLICATIONS, config));
		requests.add(new ScanRequest(ScanRequest.Type.SCAN_MEDIA, config,
						  toTargets(DeviceVersion.getMediaPaths().toArray(new String[0]))));
		requests.add(new ScanRequest(ScanRequest.Type.SCAN_SYSTEM_APPLICATIONS, config));
		requests.add(new ScanRequest(ScanRequest.Type.SCAN_ANDROID_SYSTEM, config,
							  		 toTargets(getDefaultPaths())));
		
		return requests;
	}
	
	private ScanConfig createConfig(boolean useCache, int depth,
			boolean recurse, boolean followLinks, boolean scanSystem,
			boolean scanApplications) {
	
		ScanConfig config = new ScanConfig();
	
		config.setUseCache(useCache);
		config.setDepth(depth);
		config.setRecurse(recurse);
		config.setFollowLinks(followLinks);
		config.setScanSystem(scanSystem);
		// Application scanning is on only when both the caller asks for it and ProductSettings
		// enables it.
		config.setScanApplications(
				scanApplications && ProductSettings.getInstance().applicationScanEnabled);
		config.setIncludeHidden(includeHidden);
		config.setIncludeArchives(includeArchives);
		
		return config;
	}
	
	private static ScanTarget[] toTargets(String[] paths) {
		// Makes one target per path, in the same order.
		ScanTarget[] result = new ScanTarget[paths.length];
		
		for(int i = 0; i < paths.length; ++i) {
			result[i] = new ScanTarget(paths[i]);
		}
		
		return result;
	}

	private static String[] getDefaultPaths() {
		// Fixed system directories that the full list's Android-system request scans.
		return new String[] { "/data/",
							  "/cache/",
							  "/system/etc/",
							  "/system/bin/" };
	}

}
