package unnamed;

import java.io.File;

/**
 * Selects the quarantine files of a folder.
 */
public class FileFilter implements java.io.FileFilter {

	public static final String EXTENSION = ".qf";

	@Override
	public boolean accept(File file) {
		// Directories are skipped, even when their name ends with the extension.
		return file.isFile() && file.getName().endsWith(EXTENSION);
	}
}
