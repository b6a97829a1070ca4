package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quanorix.ems2.core.EmsApplication;

/**
 * Whether the device is connected, and over what kind of network.
 */
public class NetworkState {

	private static ConnectivityManager getConnectivity() {
		return (ConnectivityManager) ServiceLocator.get(EmsApplication.class).getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static boolean isConnected() {
		NetworkInfo network = getConnectivity().getActiveNetworkInfo();
		// With no active network the platform gives null, which counts as not connected.
		return network != null && network.isConnected();
	}

	/** Large downloads are made only over a network that is not metered (Wi-Fi). */
	public static boolean isDownloadAllowed() {
		// The connection is checked first, so the metered flag is read only while a network
		// exists.
		return isConnected() && !getConnectivity().isActiveNetworkMetered();
	}
}
