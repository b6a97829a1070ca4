/*
 * Accepts entries whose names begin with "em" and that are not directories, such as "em32.log".
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class ErrorFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File file, String s) {
        return s.startsWith("em") && !new File(file, s).isDirectory();
    }
}
