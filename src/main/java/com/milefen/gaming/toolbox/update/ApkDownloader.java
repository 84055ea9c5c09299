/*
 * Downloads the update APK and opens the system installer on it. It uses the platform
 * DownloadManager when the downloads provider is enabled; otherwise it streams the URL itself on a
 * background thread. The constructor registers a completion receiver and fixes the file name as
 * app name, dash, target version and ".apk". startDownload then reuses a finished task, keeps
 * watching a running one, or enqueues a new one, and the DownloadManager id is stored through
 * LocalConfigManager so isDownloaded, isDownloading and the poller can find a task started
 * earlier. Progress, completion and failure go back through UpdateManager.DownloadListener, and
 * unregister releases the receiver.
 */
package com.milefen.gaming.toolbox.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.milefen.gaming.GameSDK;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.storage.LocalConfigManager;
import com.milefen.gaming.utils.AppUtils;
import com.milefen.gaming.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ApkDownloader {
    // 下载更新Apk
    private static Logger log = new Logger("GalnovioSDK");
    /**
     * May be null, so every call site checks it before calling it.
     */
    UpdateManager.DownloadListener listener;
    DownloadManager downloadManager;
    private Context context;
    private String version;
    private String url;
    /**
     * Id of the task this instance enqueued or was last told about by the broadcast; the id that
     * later calls look up is the one stored in LocalConfigManager.
     */
    private long downloadId;
    /**
     * Location of the APK last handed to installApk: either the file URI reported by
     * DownloadManager or a bare absolute path parsed as a URI.
     */
    private Uri localUri;
    private String fileName;
    /**
     * Set only after a direct download received exactly the announced byte count; a later
     * downloadDirect call on this instance then installs the existing file without a new request.
     */
    private boolean directDownloaded;
    /**
     * Handles the DownloadManager completion broadcast registered in the constructor; when the id
     * extra is absent, 0 is passed on.
     */
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    onDownloadComplete(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
                    break;
            }
        }
    };

    public ApkDownloader(Context ctx, String targetVersion, String url, UpdateManager.DownloadListener listener) {
        this.url = url;
        this.context = ctx;
        this.listener = listener;
        //动态注册广播接收下载完成 Action
        IntentFilter completeIntentFilter = new IntentFilter();
        completeIntentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Stays registered for the life of this object; unregister() is the matching call.
        this.context.registerReceiver(completeReceiver, completeIntentFilter);
        String appName = AppUtils.getAppName(context);
        this.version = targetVersion;
        // For example, app name "Demo" and target "2.1.0" give "Demo-2.1.0.apk". Both download
        // paths write this name under the external files "download" directory.
        this.fileName = appName + "-" + version + ".apk";
        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Sends the "start_install" event at once, then after one second on the main thread opens the
     * package installer for the file. The path comes from uri.getPath(), which gives the file path
     * both for DownloadManager's file URI and for the bare paths built in this class.
     */
    private void installApk(final Uri uri) {
        GalnovioEvents.onVersionUpdate("start_install");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri fileUri = uri;

                // Android N 及以上通过 FileProvider 提供文件 Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From API 24 a raw file URI must not be passed to another app, so the file is
                    // wrapped in a content URI from the FileProvider whose authority is the
                    // package name plus ".provider". That authority must match a provider declared
                    // by the app, and the grant flags let the installer read the file.
                    fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(uri.getPath()));
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                context.startActivity(intent);
                log.infoLog("开始安装");
            }
        }, 1000);
    }

    /**
     * 下载完成后获取下载的apk的Uri
     *
     * @param downloadId 下载的id
     */
    private void onDownloadComplete(long downloadId) {
        // Records the id from the broadcast; the lookup below uses that id, not the one this
        // instance enqueued.
        this.downloadId = downloadId;

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // No row means the task no longer exists, and nothing is reported then. Pending, running
        // and paused statuses also fall through without a callback.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            log.infoLog("status: " + status);
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    // 下载完成
                    String fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    localUri = Uri.parse(fileUri);
                    GalnovioEvents.onVersionUpdate("download_apk_complete");
                    // installApk only schedules the intent, one second later on the main thread,
                    // so the listener's downloadComplete below returns before the installer opens.
                    installApk(localUri);

                    if (this.listener != null) {
                        this.listener.downloadComplete();
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    if (this.listener != null) {
                        this.listener.downloadFailed();
                    }
                    break;
            }
        }
        cursor.close();
    }

    /**
     * 判断下载管理器是否可用（未被禁用）
     */
    private boolean isDownloadEnabled() {
        // Asks the package manager for the enabled state of the system downloads provider. Any of
        // the three disabled states sends startDownload to downloadDirect; the default and enabled
        // states count as usable.
        int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
                state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER &&
                state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
    }

    /**
     * Returns the percent complete of one DownloadManager task, or 0 when the task is missing or
     * the query throws. It is synchronized because pollProgress threads call it.
     */
    public synchronized int getDownloadProgress(long downloadId) {
        int percent = 0;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        try {
            Cursor cur = downloadManager.query(query);
            if (cur.moveToFirst()) { // 如果下载任务存在
                // The id filter yields a single row, so the average equals that row's percent: 3
                // MB of 12 MB gives 25.0, truncated to 25.
                int count = cur.getCount();
                float downProgress = 0.0f; // 在此，我们用的是各个下载任务的下载进度之和，计算整体进度！
                do {
                    // 下载文件的总大小
                    long totalSize = cur.getLong(cur.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // 已经下载文件大小
                    long currentSize = cur.getLong(cur.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    downProgress += currentSize * 100.0f / totalSize; // 某个下载任务的下载进度累计
                } while (cur.moveToNext());
                // 求下载任务下载进度的平均值
                percent = (int) (downProgress / count);
                cur.close();
            } else { // 如果下载任务已经下载完成或没有下载任务

                cur.close();
            }
        } catch (Exception e) {
            log.errorLog(e.getMessage());
        }

        return percent;
    }

    /**
     * UpdateManager calls this to start the download. A null or empty URL reports failure at once
     * and touches neither download path.
     */
    public void startDownload() {
        if (url == null || url.isEmpty()) {
            log.infoLog("download url is null");
            if (this.listener != null) {
                this.listener.downloadFailed();
            }
            return;
        }

        if (isDownloadEnabled()) {
            // The same directory that isDownloaded and downloadDirect use, inside the app-specific
            // external files area.
            String dir = this.context.getExternalFilesDir(null).toString() + "/download/";
            File path = new File(dir);

            // 下载路径是否存在
            if (!path.exists() && !path.mkdirs()) {
                log.infoLog("路径不存在: " + path);
                if (this.listener != null) {
                    this.listener.downloadFailed();
                }
                return;
            } else {
                log.infoLog("download: " + path);
            }

            String apkPath = path.getAbsolutePath() + "/" + this.fileName;
            File apkFile = new File(apkPath);

            // isDownloaded goes by the stored task's SUCCESSFUL status, not by the file. When it
            // is true, the listener gets startDownload and downloadComplete back to back and the
            // installer is launched on apkPath.
            if (this.isDownloaded()) {
                if (this.listener != null) {
                    this.listener.startDownload();
                }

                localUri = Uri.parse(apkPath);
                if (this.listener != null) {
                    this.listener.downloadComplete();
                }

                installApk(localUri);
            } else {
                // A task still RUNNING from an earlier call is not enqueued twice; only its
                // progress is polled. Pending or paused tasks do not count as running and lead to
                // a fresh enqueue.
                if (isDownloading()) { // 文件已经在下载中
                    pollProgress(LocalConfigManager.getInstance().getDownloadApkId());
                } else {
                    DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));

                    // Allows Wi-Fi or mobile data, but not while roaming.
                    req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    req.setAllowedOverRoaming(false);
                    req.setDestinationUri(Uri.fromFile(apkFile));

                    req.setTitle(GameSDK.getAppName());
                    req.setDescription("");

                    // The id returned here is both polled and stored, so isDownloaded,
                    // isDownloading and showProcessDialog can find this task later.
                    downloadId = downloadManager.enqueue(req);

                    pollProgress(downloadId);
                    LocalConfigManager.getInstance().setDownloadApkId(downloadId);

                    if (this.listener != null) {
                        this.listener.startDownload();
                    }
                }
            }

        } else {
            // The downloads provider is disabled, so the file is streamed directly instead.
            downloadDirect();
        }
    }

    /**
     * 当downloadManage 被禁用时, 直接下载
     */
    public void downloadDirect() {
        // If this instance already finished a direct download, the existing file is installed
        // without any network request. Otherwise a new thread streams the URL into dir plus
        // fileName. Listener callbacks in the streaming branch run on that worker thread, not the
        // main thread.
        final String dir = this.context.getExternalFilesDir(null).toString() + "/download/";
        final String apkPath = dir + this.fileName;
        File apkFile = new File(apkPath);
        if (!this.directDownloaded) {
            // Marks the target file for removal when the VM exits.
            apkFile.deleteOnExit();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        log.infoLog("download: " + dir);
                        long startTime = System.currentTimeMillis();
                        URL myURL = new URL(url);
                        URLConnection conn = myURL.openConnection();
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        int contentLength = conn.getContentLength();
                        log.infoLog("DOWNLOAD 总大小=" + contentLength);
                        // A missing or zero Content-Length aborts the download, because the
                        // percent and the completeness check both depend on it.
                        if (contentLength <= 0) {
                            throw new RuntimeException("无法获知文件大小 ");
                        }

                        if (is == null) {
                            throw new RuntimeException("stream is null");
                        }

                        // 检查文件夹存不存在
                        File path = new File(dir);
                        if (!path.exists()) {
                            path.mkdirs();
                        }
                        FileOutputStream fos = new FileOutputStream(apkPath);
                        byte[] buf = new byte[1024];
                        int downloaded = 0;

                        if (listener != null) {
                            listener.startDownload();
                        }

                        // 写入本地文件，回调进度
                        while (true) {
                            int bytesRead = is.read(buf);
                            if (bytesRead == -1) {
                                break;
                            }

                            fos.write(buf, 0, bytesRead);
                            downloaded += bytesRead;

                            if (listener != null) {
                                // For example, 524288 of 2097152 bytes gives 25. The value is
                                // reported after every chunk of at most 1024 bytes.
                                listener.downloadProcess((int) (downloaded * 100.0f / contentLength));
                            }

                        }
                        fos.close();
                        is.close();


                        // Only an exact byte match counts as success. A short or overlong stream
                        // becomes an exception, so the catch below deletes the file and reports
                        // failure.
                        if (downloaded == contentLength) {
                            // 下载成功
                            directDownloaded = true;
                            localUri = Uri.parse(apkPath);

                            if (listener != null) {
                                listener.downloadComplete();
                            }
                            GalnovioEvents.onVersionUpdate("download_apk_complete");
                            installApk(localUri);
                        } else {
                            throw new RuntimeException("下载不完整: " + downloaded + "/" + contentLength);
                        }
                    } catch (Exception e) {
                        // Any exception from connect, read, write or the checks above ends up
                        // here.
                        log.infoLog("DOWNLOAD error: " + e.getMessage());
                        new File(apkPath).delete(); // 不完整的文件不留
                        if (listener != null) {
                            listener.downloadFailed();
                        }
                    }
                }
            };

            new Thread(runnable).start();
        } else {
            if (listener != null) {
                listener.startDownload();
            }

            localUri = Uri.parse(apkPath);
            installApk(localUri);
            if (listener != null) {
                listener.downloadComplete();
            }
        }
    }

    /**
     * Starts a thread that reports the task's percent to the listener every 500 ms. Ids of 0 or
     * less, such as the reset stored id, start nothing.
     */
    public void pollProgress(final long downloadId) {
        if (downloadId <= 0) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                int progress;

                // Each pass reports first, then sleeps. The loop ends when progress reaches 100 or
                // isFinished says the task is done or gone, and an interrupt during the sleep also
                // ends it.
                do {
                    progress = getDownloadProgress(downloadId);

                    if (listener != null) {
                        listener.downloadProcess(progress);
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                } while (progress < 100 && !isFinished(downloadId));
            }
        };

        new Thread(r).start();
    }

    /**
     * 下载任务是否已结束（成功、失败、被取消，或查询出错）
     */
    private boolean isFinished(long downloadId) {
        // Pending, running and paused statuses return false and keep polling. A missing row or a
        // failed query returns true, so polling stops once the task has been removed.
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                return status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED;
            }
        } catch (Exception e) {
            log.errorLog(e.getMessage());
        }
        return true;
    }

    /**
     * 检测要下载 文件是否存在
     */
    public boolean isDownloaded() {
        String apkPath = "";
        // When DownloadManager is usable, only the stored task's status decides: a file on disk
        // with no stored id, or whose row was removed, yields false. When the provider is
        // disabled, the file's existence at the fixed path decides.
        if (isDownloadEnabled()) {
            String dir = this.context.getExternalFilesDir(null).toString() + "/download/";
            File path = new File(dir);
            // 下载路径是否存在
            if (!path.exists() && !path.mkdirs()) {
                // The directory could not be created, so the path stays empty and the method
                // returns false.
                apkPath = "";
            } else {
                long downloadId = LocalConfigManager.getInstance().getDownloadApkId();
                if (downloadId != 0) {
                    DownloadManager.Query query = new DownloadManager.Query().setFilterById(LocalConfigManager.getInstance().getDownloadApkId());
                    Cursor cursor = downloadManager.query(query);
                    if (cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        cursor.close();
                        return status == DownloadManager.STATUS_SUCCESSFUL;
                    }

                    cursor.close();
                }
            }
        } else {
            String dir = this.context.getExternalFilesDir(null).toString() + "/download/";
            apkPath = dir + this.fileName;
        }
        if (!apkPath.isEmpty()) {
            File apkFile = new File(apkPath);
            return apkFile.exists();
        }

        return false;
    }

    public boolean isDownloading() {
        // Only STATUS_RUNNING counts. A stored id of 0 or a missing row means nothing is
        // downloading.
        long downloadId = LocalConfigManager.getInstance().getDownloadApkId();
        if (downloadId != 0) {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(LocalConfigManager.getInstance().getDownloadApkId());
            Cursor cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                cursor.close();
                return status == DownloadManager.STATUS_RUNNING;
            }

            cursor.close();
        }


        return false;
    }

    /**
     * Detaches the receiver registered in the constructor; the platform throws
     * IllegalArgumentException if it is no longer registered.
     */
    protected void unregister() {
        this.context.unregisterReceiver(this.completeReceiver);
    }
}
