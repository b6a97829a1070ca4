package unnamed;

import com.quanorix.ems2.core.EmsApplication;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public class StoragePaths {

	/** The app's files directory, ending with a separator. */
	public static String getDataDir() {
		// Ends with a separator, so callers may append a file name directly.
		return ServiceLocator.get(EmsApplication.class).getFilesDir().getAbsolutePath() + File.separator;
	}

	/** Where downloaded packages are kept (made on first use), ending with a separator. */
	public static String getDownloadDir() {
		File dir = new File(getDataDir(), "download");
		// Does nothing when the folder already exists.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
