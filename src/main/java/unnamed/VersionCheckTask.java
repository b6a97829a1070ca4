/*
 * Checks for newer application packages and downloads them, as a predicate task. A check asks the
 * version server for XML and parses it into a VersionInfo. If that version is newer, the task
 * reuses a package already on disk or downloads one when the network allows, then publishes the
 * info with setResult, with its path set once a package is ready. Downloads go to a temporary file
 * that is renamed into place, and progress is reported as stage 2 results.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class VersionCheckTask extends PredicateTask implements TaskMarker, HttpDownloader.DownloadListener {
    private VersionSettings settings;

    @Override
    protected boolean handle(Object payload) {
        return processRequest((VersionCheckRequest) payload);
    }

    protected boolean processRequest(VersionCheckRequest request) {
        boolean status = false;

        switch (request.getType()) {
            case TRY_NEW_VERSION: {
                status = checkForNewVersion();
                break;
            }

            case START_DOWNLOADING_NEW_VERSION: {
                status = startDownloading(request.getResult());
                break;
            }
        }

        return status;
    }

    private boolean checkForNewVersion() {
        // Starts as true, so a missing server reply, unparsable info or no newer version all count
        // as success. Only a failed download returns false.
        boolean status = true;
        XmlSettingsReader xml = requestVersionInfo();

        if (xml != null) {
            VersionInfo info = VersionHelper.parseVersionInfo(xml);

            if (info != null && isNewerVersion(info)) {
                String path = buildTargetPath(info);

                if (!isDownloaded(info, path)) {
                    // When downloading is not allowed, the info is still published below, but
                    // without a path.
                    if (NetworkState.isDownloadAllowed()) {
                        status = downloadPackage(info, path);

                        if (status) {
                            info.setPath(path);
                        }
                    }
                } else {
                    info.setPath(path);
                }

                setResult(info);
            }
        }

        return status;
    }

    private boolean startDownloading(VersionInfo info) {
        boolean status = true;

        if (info != null) {
            String path = buildTargetPath(info);

            if ((status = downloadPackage(info, path))) {
                info.setPath(path);
                setResult(info);
            } else {
                Logger.log(LogFlags.FLAG_INFO, VersionCheckTask.class, new Object[]{"startDownloadingNewVersion() download error"});
            }
        } else {
            status = false;
        }

        return status;
    }

    public void setSettings(VersionSettings settings) {
        this.settings = settings;
    }

    public XmlSettingsReader requestVersionInfo() {
        XmlSettingsReader xml = null;
        // The request uses a 5000 ms timeout. The downloader is closed in finally even if sending
        // or parsing throws, and a failed send returns null.
        HttpDownloader downloader = new HttpDownloader(SettingsRegistry.get(SettingKey.versionServer), 6, true, true);

        try {
            downloader.setTimeout(5000);
            if (downloader.sendRequest(VersionHelper.buildRequest(settings))) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                downloader.readTo(baos);
                xml = XmlSettingsReader.parse(new ByteArrayInputStream(baos.toByteArray()));
            }
        } finally {
            downloader.close();
        }

        return xml;
    }

    private boolean isNewerVersion(VersionInfo info) {
        return VersionHelper.compareVersions(PackageInfo.getVersionName(), info.getVersion()) == VersionComparison.NEW_VERSION_AVAILABLE;
    }

    private boolean isDownloaded(VersionInfo info, String path) {
        File file = new File(path);

        // A package already present with the offered size is reused
        if (file.exists() && info.getSize() == file.length()) {
            return true;
        }

        return false;
    }

    private String buildTargetPath(VersionInfo info) {
        String path;
        String dir = StoragePaths.getDownloadDir();

        if (!StringUtils.isEmpty(dir)) {
            // The path is the download directory string followed directly by "ems", the version
            // and ".apk", so version "2.1" adds "ems2.1.apk". An empty directory yields null.
            path = dir + "ems" + info.getVersion() + ".apk";
        } else {
            path = null;
        }

        return path;
    }

    private boolean downloadPackage(VersionInfo info, String path) {
        boolean status = true;

        // Stage 1 is reported, with no data, before the transfer starts.
        reportResult(1, null);

        HttpDownloader downloader = new HttpDownloader(info.getUrl(), 2, false);
        String tmpPath = StoragePaths.getDownloadDir() + "tmp.tmp";

        downloader.setListener(this);

        if (downloader.downloadTo(tmpPath)) {
            // The result of the rename becomes the status, so a failed rename makes the whole
            // download count as failed.
            status = new File(tmpPath).renameTo(new File(path));
        } else {
            status = false;
        }

        return status;
    }

    @Override
    public void onProgress(int progress) {
        // Each progress callback is forwarded as a stage 2 result carrying the progress value.
        reportResult(2, progress);
    }
}
