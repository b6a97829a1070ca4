package unnamed;

/**
 * How a scan runs: cache use, folder depth, what it follows and what it includes.
 */
public class ScanConfig {
	/**
	 * Every flag is false and depth is 0 until a setter changes it. The setters check no ranges.
	 */
	private boolean useCache;
	private int depth;
	private boolean recurse;
	private boolean followLinks;
	private boolean scanSystem;
	private boolean scanApplications;
	private boolean includeHidden;
	private boolean includeArchives;

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setRecurse(boolean recurse) {
		this.recurse = recurse;
	}

	public void setFollowLinks(boolean followLinks) {
		this.followLinks = followLinks;
	}

	public void setScanSystem(boolean scanSystem) {
		this.scanSystem = scanSystem;
	}

	public void setScanApplications(boolean scanApplications) {
		this.scanApplications = scanApplications;
	}

	public void setIncludeHidden(boolean includeHidden) {
		this.includeHidden = includeHidden;
	}

	public void setIncludeArchives(boolean includeArchives) {
		this.includeArchives = includeArchives;
	}
}
