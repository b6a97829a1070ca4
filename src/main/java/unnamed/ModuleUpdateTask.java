/*
 * Runs a module database update as a timed task. It checks connectivity and licensing, then calls
 * the native updater with the server URL, the flags, a built user-agent string and the licence
 * credentials, and maps the native return code to the task result. The URL is read from settings
 * at construction and can be replaced with setUrl before execute; flags default to 0.
 */
package unnamed;

import android.util.Base64;

import com.quanorix.ems2.nativeapi.common.UpdaterModule;

public class ModuleUpdateTask extends TimedTask {
    private String url;
    private int updateFlags;

    public ModuleUpdateTask() {
        url = SettingsRegistry.get(SettingKey.updateServer);
        updateFlags = 0;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUpdateFlags(int updateFlags) {
        this.updateFlags = updateFlags;
    }

    @Override
    public void execute(Object param) {
        int updateResult;
        // The parameter must be a Long timeout in milliseconds, converted to whole seconds by
        // integer division. For example, 30000 gives 30 and 1500 gives 1.
        int timeout = (int) ((Long) param / 1000L);

        UpdateController.prepare();

        // Update module database
        if (NetworkState.isConnected() && LicenseStore.isLicensed()) {
            updateResult = UpdaterModule.performUpdate(url,
                                                       updateFlags,
                                                       buildUserAgent(),
                                                       LicenseStore.getUsername(),
                                                       LicenseStore.getLicenseKey(),
                                                       timeout);
        } else {
            // Without a connection or a licence, no update is attempted and the result is -1, the
            // same code used for normalised failures below.
            updateResult = -1;
        }

        // 0 marks the database updated and reports stage 1 with the current time. -1 and 1 pass
        // through unchanged. Any other code is logged, the task is marked failed and the result is
        // normalised to -1.
        switch (updateResult) {
            case 0: {
                VirusDbInfo.markUpdated();
                // Report success
                reportResult(1, System.currentTimeMillis());
                break;
            }

            case -1:
            case 1: {
                break;
            }

            default: {
                Logger.log(LogFlags.FLAG_ERROR, ModuleUpdateTask.class, new Object[]{"${233}", updateResult});
                markFailed();
                updateResult = -1;
            }
        }

        setResult(updateResult);
    }

    private String buildUserAgent() {
        // The hardware identifier is sent only as a SHA-1 digest encoded in Base64 without line
        // breaks. BEO is 1 for the free package and 2 otherwise. The last three numbers are the
        // product's major, minor and build versions.
        return StringUtils.format(false,
                                  "EMS Update (Android; U; 32bit; " +
                                  "TDB %s; BPC %s; OSR %s; PLOC %s; x32c; " +
                                  "APP ems; HWF: %s; BEO %d; PCODE %d.%d.%d)",
                                  new Object[]{
                                  VirusDbInfo.getVersion(),
                                  PackageInfo.getVersionName(),
                                  DeviceInfo.getOsVersion(),
                                  SettingsRegistry.get(SettingKey.LOCATION_CODE),
                                  Base64.encodeToString(CryptoUtils.sha1Digest(DeviceInfo.getHardwareId()), Base64.NO_WRAP),
                                  PackageInfo.isFree() ? 1 : 2,
                                  ProductSettings.getInstance().getMajorVersion(LicenseStore.getProductId()),
                                  ProductSettings.getInstance().getMinorVersion(LicenseStore.getProductId()),
                                  ProductSettings.getInstance().getBuildVersion(LicenseStore.getProductId())});
    }
}
