/*
 * Shows help pages in a WebView and sends each navigation through the inner client. Pages under
 * the help asset folder are loaded as HTML strings from ResourceStrings instead of being read by
 * the WebView. Links containing a percent sign or ".pdf" go to an external viewer, and all other
 * links fall back to the default WebView handling. bindToView must run, as onCreateView does,
 * before openUrl, because openUrl uses the client and WebView that bindToView creates.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanorix.ems2.R;
import com.quanorix.ems2.gui.controls.fragments.VerticalScrollView;

public class HelpFragment extends BaseLayoutPage implements ViewBindable{
	private WebView webView;
	private HelpWebViewClient client;
	private String url;
	
	public String getUrl()
	{
		return url;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.help_dialog, container, false);
		bindToView(view);
		return view;
	}
	
	class HelpWebViewClient extends WebViewClient{		
		private HelpWebViewClient()
		{
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The url is stored before any branch, so getUrl reports the last requested address
			// even when the link was handed to an external viewer.
			HelpFragment.this.url = url;
			if(url.startsWith("file:///android_asset/help/"))
			{
				String assetName = url.substring("file:///android_asset/help/".length()).replace(".html", "").replace(".htm", "");
				String htmlString = ResourceStrings.getHelpHtml(assetName);
				// The base URL is the help folder, so relative links and images resolve there and
				// later link taps come back through this method.
				view.loadDataWithBaseURL("file:///android_asset/help/", htmlString, "text/html", "utf-8", url);
				return true;
	        } else if (url.contains("%") || url.contains(".pdf")) { // opened outside of the web view
            	LogWriter.openExternal(Uri.parse(url));
            	return true;
	        } else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	}
	
	public void openUrl(String url)
	{
		// The client is called directly, so help pages and external links get the same routing as
		// tapped links; false means an ordinary address for the WebView to load.
		if(!client.shouldOverrideUrlLoading(webView, url))
		{
			webView.loadUrl(url);
			this.url = url;
		}
	}

	@Override
	public void bindToView(View view) {
		VerticalScrollView.attachTo(view);
		webView = (WebView)view.findViewById(R.id.help_web_view);
		client = new HelpWebViewClient();
		webView.setWebViewClient(client);
	}
}
