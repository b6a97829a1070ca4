package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Deletes the engine modules that updates downloaded, so that the next start runs without them.
 */
public class ModuleCleaner {

	/** The folder under the files folder where the engine keeps downloaded modules. */
	public static final String MODULES_DIR = "modules";

	public static void cleanModules(Context context) {
		// Removes the whole folder and everything in it. The name must match the folder the engine
		// uses.
		FileUtils.deleteDirectoryPath(new File(context.getFilesDir(), MODULES_DIR).getPath());
	}
}
