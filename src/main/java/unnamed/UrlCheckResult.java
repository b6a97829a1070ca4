package unnamed;

import java.util.Collection;

/**
 * The result of checking a URL: the URL and the reasons given for it.
 */
public class UrlCheckResult {

	private final String url;
	private final Collection<String> reasons;

	public UrlCheckResult(String url, Collection<String> reasons) {
		this.url = url;
		// Kept as given, not copied, so changes to the collection show here.
		this.reasons = reasons;
	}

	public String getUrl() {
		return url;
	}

	public Collection<String> getReasons() {
		return reasons;
	}
}
