/*
 * Uploads collected crash, minidump and ANR logs, and only on Wi-Fi. uploadCrashFiles starts a
 * thread that lists four kinds of log files from CrashHandler's directories. The thread then uses
 * two stored preferences, an upload count and the last upload time, to decide whether an upload is
 * allowed now. For each non-empty kind, it zips the files into a temporary crash.zip in that
 * kind's directory and sends it through ZipUploader to the matching remote directory. The
 * uploading flag, guarded by lock, lets only one pass run at a time across callers of the
 * singleton.
 */
package com.ixvotec.gamebox.base.crash;

import com.ixvotec.gamebox.base.util.file.PathUtil;
import com.ixvotec.gamebox.base.util.upload.ZipUploader;
import com.ixvotec.gamebox.base.util.system.ConnectivityUtil;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import com.ixvotec.gamebox.cleancloud.core.DeviceInfo;

/**
 * CrashUploader, zips the collected crash, minidump and ANR logs and uploads
 * them, at a limited rate.
 */
public class CrashUploader {
    /**
     * Created lazily; getInstance is synchronized on the class, so concurrent first calls share
     * one instance.
     */
    private static CrashUploader instance = null;

    private static final int CRASH_UPLOAD_MAX_COUNT = 3;
    private static final int LIMIT_UPLOAD_INTERVALS_30MINS = 30 * 60 * 1000;
    private static final int LIMIT_UPLOAD_INTERVALS_DAY = 24 * 60 * 60 * 1000;

    private static final String CRASH_REMOTE_DIR = com.ixvotec.gamebox.base.util.system.StoragePaths.getCrashUploadDir();
    private static final String MD_REMOTE_DIR = com.ixvotec.gamebox.base.util.system.StoragePaths.getMiniDumpUploadDir();
    private static final String ANR_REMOTE_DIR = com.ixvotec.gamebox.base.util.system.StoragePaths.getAnrUploadDir();
    private static final String DATA_ANR_REMOTE_DIR = com.ixvotec.gamebox.base.util.system.StoragePaths.getDataAnrUploadDir();

    /**
     * Set when a pass is claimed and cleared when the worker thread ends or the network check
     * fails. It is only touched inside lock.
     */
    private Boolean uploading = false;
    private Object lock = new Object();

    private CrashUploader() {
    }

    public synchronized static CrashUploader getInstance() {
        if (instance == null) {
            instance = new CrashUploader();
        }
        return instance;
    }

    public void uploadCrashFiles() {
        // The check and the set happen in one synchronized block, so two callers arriving together
        // cannot both start a pass.
        synchronized (lock) {
            if (uploading) {
                return;
            } else {
                uploading = true;
            }
        }

        boolean connected = ConnectivityUtil.isNetworkConnected(GameBoxManager.getAppContext());
        boolean onWifi = ConnectivityUtil.isWifiNetwork(GameBoxManager.getAppContext());
        if (connected && onWifi) {
            Thread thread = new Thread() {
                public void run() {
                    try {
                        // Each kind is listed from its own directory with its own name prefix. A
                        // null or empty array means nothing of that kind.
                        File[] files = CrashHandler.getInstance().listLogFiles(CrashHandler.getInstance().getDumpDir(),
                                "crash_");

                        File[] mdfiles = CrashHandler.getInstance().listLogFiles(CrashHandler.getMiniDumpDir(), "md_");

                        File[] anrfiles = CrashHandler.getInstance().listLogFiles(CrashHandler.getAnrDir(), "anr_");

                        File[] anrlogs = CrashHandler.getInstance().listLogFiles(CrashHandler.getAnrLogsDir(),
                                "data_app_anr");

                        // The rate limit is read, and the upload time is stored, only when at
                        // least one kind has files.
                        if ((files != null && files.length != 0) || (mdfiles != null && mdfiles.length != 0)
                                || (anrfiles != null && anrfiles.length != 0)
                                || (anrlogs != null && anrlogs.length != 0)) {

                            int crashCount = GameBoxPrefs.getInstance(GameBoxManager.getAppContext())
                                    .getCrashUploadCount();

                            long beforeTime = GameBoxPrefs.getInstance(GameBoxManager.getAppContext())
                                    .getLastCrashUploadTime();

                            long curTime = System.currentTimeMillis();

                            boolean shouldUpload = false;

                            // Worked case: count 0 with the last upload 40 minutes ago gives count
                            // 1 and an upload. Count 3 with the last upload 5 hours ago gives
                            // nothing. Count 3 with 25 hours passed resets the count to 0 and
                            // uploads, so up to three more passes spaced 30 minutes apart follow
                            // before the day wait applies again. A clock set back makes the
                            // difference negative, so nothing is uploaded.
                            if (crashCount >= CRASH_UPLOAD_MAX_COUNT) {
                                if ((curTime - beforeTime) >= LIMIT_UPLOAD_INTERVALS_DAY) {
                                    crashCount = 0;
                                    GameBoxPrefs.getInstance(GameBoxManager.getAppContext())
                                            .setCrashUploadCount(crashCount);
                                    shouldUpload = true;
                                }
                            } else {
                                if ((curTime - beforeTime) >= LIMIT_UPLOAD_INTERVALS_30MINS) {
                                    crashCount++;
                                    GameBoxPrefs.getInstance(GameBoxManager.getAppContext())
                                            .setCrashUploadCount(crashCount);
                                    shouldUpload = true;
                                }
                            }

                            if (shouldUpload) {
                                // The time is stored before uploading, so a pass whose uploads
                                // fail still counts against the limit.
                                GameBoxPrefs.getInstance(GameBoxManager.getAppContext())
                                        .setLastCrashUploadTime(curTime);

                                if (files != null && files.length != 0) {
                                    zipAndUpload(files, CrashHandler.getInstance().getDumpDir(), CRASH_REMOTE_DIR);
                                }
                                if (mdfiles != null && mdfiles.length != 0) {
                                    zipAndUpload(mdfiles, CrashHandler.getMiniDumpDir(), MD_REMOTE_DIR);
                                }
                                if (anrfiles != null && anrfiles.length != 0) {
                                    zipAndUpload(anrfiles, CrashHandler.getAnrDir(), ANR_REMOTE_DIR);
                                }
                                if (anrlogs != null && anrlogs.length != 0) {
                                    zipAndUpload(anrlogs, CrashHandler.getAnrLogsDir(), DATA_ANR_REMOTE_DIR);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        synchronized (lock) {
                            uploading = false;
                        }
                    } finally {
                        // Clearing the flag in finally lets the next call start a new pass,
                        // whether this one uploaded, skipped or threw.
                        synchronized (lock) {
                            uploading = false;
                        }
                    }
                }
            };
            thread.start();
        } else {
            // No upload starts, so the next call may try again.
            synchronized (lock) {
                uploading = false;
            }
        }
    }

    private void zipAndUpload(File[] files, String filesDir, String remoteDir) {
        if (files != null && files.length != 0) {
            // buildZipPath gives null only for a null directory. Otherwise the zip is "crash.zip"
            // inside the log directory itself.
            String zipPath = buildZipPath(filesDir);
            if (zipPath != null) {
                File uploadFile = new File(zipPath);
                // Any crash.zip left from an earlier pass is removed first, and the zip is removed
                // again after the upload whatever the outcome.
                uploadFile.delete();
                if (zipFiles(files, uploadFile)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String timestamp = sdf.format(new Date());
                    // The remote name joins the device id and a local time stamp in
                    // yyyyMMdd_HHmmss form, separated by triple underscores.
                    String fileName = "mobileduba___" + DeviceInfo.getDeviceId() + "___" + timestamp
                            + ".zip";
                    if (ZipUploader.upload(fileName, remoteDir, uploadFile)) {
                        // The files are passed to CrashHandler.cleanOldFiles only when ZipUploader
                        // reports success. On failure they stay in place for a later pass.
                        CrashHandler.getInstance().cleanOldFiles(true, files);
                    }
                }
                uploadFile.delete();
            }
        }
    }

    private String buildZipPath(String logDir) {
        String zipPath = logDir;
        if (zipPath != null) {
            zipPath = PathUtil.appendSeparator(zipPath);
            zipPath += "crash.zip";
        }
        return zipPath;
    }

    /**
     * Each source file that still exists becomes one entry named by its base name, with no folder
     * path. Missing files are skipped. The result is true only if every write and the final close
     * succeed; an IO error returns false.
     */
    private boolean zipFiles(File[] sourceFiles, File targetFile) {
        boolean result = false;
        int BUFFER_SIZE = 1024;
        ZipOutputStream mZipStream = null;
        FileInputStream mInputStream = null;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];

            mZipStream = new ZipOutputStream(new FileOutputStream(targetFile));
            for (int i = 0; i < sourceFiles.length; i++) {
                if (sourceFiles[i].exists()) {
                    mInputStream = new FileInputStream(sourceFiles[i]);
                    mZipStream.putNextEntry(new ZipEntry(sourceFiles[i].getName()));

                    int len = 0;
                    // Data is copied in chunks of up to 1024 bytes until read returns no more.
                    while ((len = mInputStream.read(buffer, 0, BUFFER_SIZE)) > 0) {
                        mZipStream.write(buffer, 0, len);
                    }
                    // Each input is closed before the next is opened, so at most one is left for
                    // the finally block if an error occurs.
                    mInputStream.close();
                }
            }
            mZipStream.flush();
            mZipStream.close();
            result = true;
        } catch (final FileNotFoundException fnfe) {
            // Do nothing
        } catch (final IOException ioe) {
            // Do nothing
        } finally {
            // Both streams are closed on an error too.
            CrashHandler.closeQuietly(mInputStream);
            CrashHandler.closeQuietly(mZipStream);
        }
        return result;
    }
}
