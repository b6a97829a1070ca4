package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files oldest first, by name within the same time.
 */
public class FileComparator implements Comparator<File> {

	@Override
	public int compare(File a, File b) {
		int byTime = Long.compare(a.lastModified(), b.lastModified());
		// Ties are broken by name, so two files are equal only when both time and name match.
		return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
	}
}
