/*
 * Reports a failed scanner load. It reads a short message from a fixed error file and tracks it as
 * an analytics event. When error reports are enabled, it also zips the data directory's "em" files
 * into one archive. The error file is deleted after every check, whether or not it held a message.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class ModuleErrorReporter {

    public static void reportScannerLoadError() {
        String fileName = StoragePaths.getDataDir() + "tmp_android/em32_32.err";
        // An empty result skips both tracking and the archive. This happens when the file is
        // missing, empty or unreadable.
        String errorMessage = readErrorFile(fileName);
        if (!StringUtils.isEmpty(errorMessage)) {
            AnalyticsTracker.trackEventWithCategory(AnalyticsAction.LOAD_SCANNER_FAILED, errorMessage);
            sendErrorReport();
        }
        new File(fileName).delete();
    }

    private static String readErrorFile(String fileName) {
        InputStream is = null;
        String errorMessage = "";
        if (new File(fileName).exists()) {
            try {
                is = new FileInputStream(fileName);
                // Only the first 40 bytes are read and decoded with the platform default charset.
                // trim then strips the zero bytes left by a shorter read, along with surrounding
                // whitespace.
                byte[] bData = new byte[40];
                int bytesRead = is.read(bData);
                if (bytesRead > 0) {
                    errorMessage = new String(bData).trim();
                }
            } catch (Exception ex) {
                Logger.log(LogFlags.FLAG_WARNING, ModuleErrorReporter.class, new Object[]{"readErrorFromFile ex:", ex});
            } finally {
                StreamUtils.closeQuietly(is);
            }
        }
        return errorMessage;
    }

    private static void sendErrorReport() {
        if (SettingsRegistry.get(SettingKey.SEND_ERROR_REPORTS)) {
            List<String> files = listScannerFiles();
            DeviceVersion.zipFiles(files, getModulesArchivePath());
        }
    }

    public static String getModulesArchivePath() {
        return StoragePaths.getDataDir() + "application_modules.zip";
    }

    /**
     * Looks only at the top level of the data directory. A null from listFiles yields an empty
     * list.
     */
    private static List<String> listScannerFiles() {
        List<String> result = new LinkedList<String>();
        File file = new File(StoragePaths.getDataDir());
        File[] files = file.listFiles(new ErrorFileFilter());
        if (files != null) {
            for (File temp : files) {
                result.add(temp.getAbsolutePath());
            }
        }
        return result;
    }

}
