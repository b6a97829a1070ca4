package com.quanorix.ems2.nativeapi.crashreporting;

import android.content.Context;

import com.quanorix.ems2.common.NotObfuscable;

import java.io.File;
import java.util.List;

import unnamed.CrashLockFile;
import unnamed.CrashLogsHandler;
import unnamed.LogFlags;
import unnamed.Logger;
import unnamed.ModuleCleaner;
import unnamed.NativeCrashException;
import unnamed.StringUtils;

/**
 * Handles native crashes and processes the crash indicator and crash logs left by previous runs.
 */
public class NativeCrashHandler implements NotObfuscable{

    private static final int CRASH_COUNT_BEFORE_CLEANING_MODULES = 2;
    /**
     * Sixty seconds in milliseconds, so a lock file older than a minute counts as expired.
     */
    private static final long CRASH_EXPIRATION_PERIOD = 60*1000;
    public static final int FLAG_REPORTED_TO_GA = 1;

    private static final String NATIVE_CRASH_LOCK_FILE_NAME = "nativecrash.lock";
    public static final String NATIVE_CRASH_LOGS_DIR = "nativecrash";
    private static CrashLockFile m_crashLockFile;
    private static CrashLogsHandler m_crashLogsHandler;
    private static Context m_context;

    /**
     * Initializes the NativeCrashHandler and scans for the previous crashes
     */
    public static void initialize(Context context) {
        m_context = context;
        // Must run after m_context is set, since getApplicationFilesDir() reads the context, and
        // before processLastCrash(), which reads the lock file.
        m_crashLockFile = new CrashLockFile(getApplicationFilesDir() + NATIVE_CRASH_LOCK_FILE_NAME, CRASH_EXPIRATION_PERIOD);
        m_crashLogsHandler = new CrashLogsHandler(getApplicationFilesDir() + NATIVE_CRASH_LOGS_DIR + "/");
        // The lock file is handled before the logs are scanned.
        processLastCrash();
        m_crashLogsHandler.scanLogs();
    }


    /**
     * Checks for the existance of the native crash imminent indicator file. If it exists then it is
     * possible that the previous program instance crashed in native space. To combat this
     * we calculate the number of crashes and perform the respective operations
     */
    private static void processLastCrash() {
        if(!m_crashLockFile.exists()) {
            return;
        }


        // The cleanup happens only when at least two crashes were counted and the lock file has
        // not expired.
        if(shouldPerformAfterCrashCleanup()) {
            ModuleCleaner.cleanModules(getContext());
        }

        //delete the crash lock file after the cleanup or when it has expired
        if(shouldPerformAfterCrashCleanup() || m_crashLockFile.isExpired()) {
            m_crashLockFile.delete();
        }

        // This flag keeps the same lock file from being reported more than once across runs.
        if(m_crashLockFile.hasFlag(FLAG_REPORTED_TO_GA)) {
            return;
        }

        // The flag is set before the report is made, so a failure while reporting does not cause
        // the report to repeat.
        m_crashLockFile.setFlag(FLAG_REPORTED_TO_GA);
        m_crashLogsHandler.reportCrashLog(m_crashLockFile.getPath());
    }

    /**
     * If initialize() has not run, the crash is only logged, and the lock file and crash logs stay
     * untouched.
     */
    private static void makeCrashReport(String minidumpFileName, int crashCount) {
        if(getContext() == null) {
            Logger.log(LogFlags.FLAG_SILENT, NativeCrashHandler.class, new Object[]{"makeCrashReport() not initialized ", minidumpFileName});
            return;
        }

        NativeCrashException crashException = new NativeCrashException(minidumpFileName);
        crashException.fillInStackTrace();
        // The lock file is touched before the report is saved, so the crash is marked even if
        // saving fails.
        m_crashLockFile.touch();
        m_crashLogsHandler.saveCrashReport(crashException);
    }

    /**
     * @return Returns the Android Context
     */
    public static Context getContext() {
        return m_context;
    }

    /**
     * @return Returns the application's files directory
     */
    public static String getApplicationFilesDir() {
        File appFiles = getContext().getFilesDir();
        // When getFilesDir() returns null, the path is built from the package name instead. Both
        // branches end in a separator, so callers can append file names directly.
        if(appFiles == null) {
            return StringUtils.format("/data/data/%s/files/", getContext().getPackageName());
        }
        return appFiles.getAbsolutePath() + File.separator;
    }

    public static void cleanCrashLogs() {
        m_crashLogsHandler.deleteAll();
    }

    public static List<String> getCrashLogs() {
        return m_crashLogsHandler.listLogs();
    }


    /**
     * If there were at least 2 crashes and the crash lock file has not expired
     */
    private static boolean shouldPerformAfterCrashCleanup() {
        return (m_crashLockFile.getCrashCount() >= CRASH_COUNT_BEFORE_CLEANING_MODULES) && !m_crashLockFile.isExpired();
    }
}
