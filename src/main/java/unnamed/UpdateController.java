package unnamed;

import java.io.File;

/**
 * Makes the app ready for a module update.
 */
public class UpdateController {

	/** Makes the folder the updated modules are written to. */
	public static void prepare() {
		// Made under the data directory; does nothing when it already exists.
		new File(StoragePaths.getDataDir(), "modules").mkdirs();
	}
}
