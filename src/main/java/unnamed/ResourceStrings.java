package unnamed;

import android.content.Context;

import com.quanorix.ems2.core.EmsApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's strings, colours and help pages.
 */
public class ResourceStrings {

	private static Context context() {
		// Every lookup needs the application to be registered in ServiceLocator first.
		return ServiceLocator.get(EmsApplication.class);
	}

	public static String getString(int stringRes) {
		return context().getString(stringRes);
	}

	public static int getColor(int colorRes) {
		return context().getResources().getColor(colorRes);
	}

	/**
	 * The HTML of the help page assets/help/NAME.htm; null when there is none.
	 */
	public static String getHelpHtml(String assetName) {
		try {
			// The name gets the help/ folder and the .htm ending, so "x" opens help/x.htm.
			InputStream in = context().getAssets().open("help/" + assetName + ".htm");
			return StreamUtils.readString(in);
		} catch (IOException e) {
			return null;
		}
	}
}
