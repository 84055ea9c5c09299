/*
 * Decides whether to offer an app update and drives the dialogs around the download. checkUpdate
 * fetches version info through UpdateChecker. On the main thread, dealwithResponse compares the
 * target version with the installed one and, based on the forced flag and the configured interval
 * or count limits, calls showDialog. The dialog's button starts ApkDownloader, whose listener
 * callbacks close the progress dialog and reopen the update dialog. The dialogShowing and
 * downloading flags and the progressDialog reference are shared state that keeps dialogs from
 * stacking and a download from starting twice.
 */
package com.milefen.gaming.toolbox.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.milefen.gaming.GalnovioConfig;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.storage.LocalConfigManager;
import com.milefen.gaming.utils.AppUtils;
import com.milefen.gaming.utils.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateManager {
    static UpdateManager instance;
    static Logger log = new Logger("GalnovioSDK");
    private ProgressDialog progressDialog;
    private VersionInfo versionInfo;
    private Context context;
    private ApkDownloader downloader;
    /**
     * True while an update dialog is shown or queued to show. The buttons clear it, and the
     * download callbacks clear it before reopening the dialog.
     */
    private boolean dialogShowing;
    /**
     * Set on the first positive click and cleared when the download completes or fails, so further
     * clicks do not start another download.
     */
    private boolean downloading;

    private UpdateManager(Context ctx) {
        this.context = ctx;
    }

    public static UpdateManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new UpdateManager(ctx);
        }

        return instance;
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        UpdateChecker.getInstance(this.context).checkUpdate(new UpdateChecker.UpdateCallback() {
            @Override
            public void shouldUpdate(VersionInfo response) {
                UpdateManager.this.versionInfo = response;
                dealwithResponse();
                log.infoLog("response: " + response);
            }
        });
    }

    public void dealwithResponse() {
        // getDownloader builds the downloader only once, from whatever versionInfo holds at that
        // moment, so later responses do not change its URL or file name. A null versionInfo gives
        // it an empty URL.
        downloader = this.getDownloader();

        if (null != versionInfo) {
            String serverVersion = versionInfo.targetVersion;
            int compare = compareVersion(serverVersion);
            if (compare > 0) {
                // 最新版本大于当前版本，需要更新
                if (versionInfo.must) {//强制升级
                    showDialog(true);
                    GalnovioEvents.onVersionUpdate("show_force_update_dialog");
                } else { // 非强制升级流程
                    // 更新配置项
                    int yl_update_interval = GalnovioConfig.getInt("yl_update_interval", 1); // 默认启动间隔, 单位毫秒
                    int yl_update_times = GalnovioConfig.getInt("yl_update_times", 0); //默认不做版本次数限制
                    // Interval mode applies only when yl_update_interval is set to something other
                    // than 1 and yl_update_times is unset or not positive. For example, interval
                    // 86400000 with no times shows the dialog only once that many ms have passed
                    // since the stored timestamp. Every other combination takes the count-limited
                    // branch.
                    if (yl_update_interval != 1 && yl_update_times <= 0) {
                        long now = System.currentTimeMillis();
                        // 检查是否超过更新间隔
                        if (now - LocalConfigManager.getInstance().getLastCheckUpdateTs() > yl_update_interval) {
                            showDialog(false);
                            GalnovioEvents.onVersionUpdate("show_udpate_dialog");
                            // 写入上次检测更新时间
                            LocalConfigManager.getInstance().setLastCheckUpdateTs(now);
                        }

                    } else {
                        // Reads the same key again with 300 as the default. With neither key set,
                        // the dialog is offered up to 300 times per server version; a configured
                        // positive value replaces 300.
                        int default_update_times = GalnovioConfig.getInt("yl_update_times", 300); // 默认更新次数为300
                        int lastCheckUpdateTimes = LocalConfigManager.getInstance().getLastCheckUpdateTimes(serverVersion);
                        // 检查更新次数
                        if (lastCheckUpdateTimes < default_update_times) {
                            showDialog(false);
                            GalnovioEvents.onVersionUpdate("show_udpate_dialog");
                            // 更新检查次数
                            LocalConfigManager.getInstance().setLastCheckUpdateTimes(lastCheckUpdateTimes + 1, serverVersion);
                        }
                    }
                }
            }
        } else {
            // 不需要更新也不用去检查当前的Apk下载任务
            log.infoLog("don't need udpate");

            // With no update info, the stored task id is cleared so isDownloaded and the poller
            // ignore old downloads, and the completion receiver is released.
            LocalConfigManager.getInstance().setDownloadApkId(0);
            downloader.unregister();
        }
    }

    /**
     * 通过DownloadManager下载最新的版本apk
     */
    public void downloadApk() {
        this.downloader.startDownload();
    }

    /**
     * 检查更新的dialog
     */
    public void showDialog(final boolean force) {
        // A running download takes priority: the progress dialog is shown instead, whatever force
        // is.
        if (downloader.isDownloading()) {
            showProcessDialog();
            return;
        }

        if (this.dialogShowing) {
            return;
        }

        this.dialogShowing = true;

        String title = this.getTitle();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        // The dialog cannot be cancelled by back or outside touches, so only its buttons close it.
        builder.setTitle(title).setCancelable(false).setMessage(getMessage()).setPositiveButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!downloading) {
                    downloading = true;
                    GalnovioEvents.onVersionUpdate("click_download");
                    downloadApk();
                }

                // A forced update gives no way out. Once the file exists, the dialog is shown
                // again and its click installs again; otherwise the progress dialog takes over.
                if (force) {
                    if (downloader.isDownloaded()) {
                        dialogShowing = false;
                        showDialog(force);
                    } else {
                        showProcessDialog();
                    }
                } else {
                    dialogShowing = false;
                }
            }
        });

        // Only optional updates get a cancel button.
        final AlertDialog.Builder builder2 = force ? builder : builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogShowing = false;
                GalnovioEvents.onVersionUpdate("click_cancel");
            }
        });

        // The builder is configured on the calling thread; only create and show are posted to the
        // main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                builder2.create().show();
            }
        });
    }

    public void showProcessDialog() {
        // progressDialog also serves as the "already showing" marker; the listener sets it to null
        // after dismissing it.
        if (progressDialog != null) {
            return;
        }

        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setTitle("更新进度");
        this.progressDialog.setProgress(0);
        this.progressDialog.setMax(100);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.show();

        // Polls the stored DownloadManager id. When that id is 0, as after a reset, polling starts
        // nothing, and in direct-download mode progress arrives through downloadProcess.
        this.downloader.pollProgress(LocalConfigManager.getInstance().getDownloadApkId());
    }

    private String getTargetVersion() {
        return this.versionInfo != null ? this.versionInfo.targetVersion : "";
    }

    private String getUrl() {
        return this.versionInfo != null ? this.versionInfo.url : "";
    }

    /**
     * Expects versionInfo to be non-null; "更新提醒" is used when the server sends no title.
     */
    private String getTitle() {
        String title = this.versionInfo.title;
        return title == null ? "更新提醒" : title;
    }

    private String getMessage() {
        String msg = this.versionInfo.message;
        return msg == null ? "" : msg;
    }

    private ApkDownloader getDownloader() {
        if (this.downloader == null) {
            this.downloader = new ApkDownloader(this.context, this.getTargetVersion(), this.getUrl(), new DownloadListener() {
                @Override
                public void downloadComplete() {
                    // Clears the flags and the progress dialog, then after 500 ms reopens the
                    // update dialog as forced, without a cancel button, even for optional updates.
                    downloading = false;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    dialogShowing = false;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() { // 更改状态后重新展示
                        @Override
                        public void run() {
                            UpdateManager.this.showDialog(true);
                        }
                    }, 500);

                }

                @Override
                public void downloadProcess(int percent) {
                    if (progressDialog != null) {
                        progressDialog.setProgress(percent);
                    }
                }

                @Override
                public void startDownload() {
                }

                @Override
                public void downloadFailed() {
                    // Optional updates simply close. Forced ones reopen the dialog so the download
                    // can be tried again.
                    downloading = false;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    dialogShowing = false;
                    if (versionInfo != null && versionInfo.must) { // 强制升级：重新展示，可再次下载
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                UpdateManager.this.showDialog(true);
                            }
                        });
                    }
                }
            });

            // 已下载完成的安装包直接进入安装流程
            if (downloader.isDownloaded()) {
                // This runs inside getDownloader, before dealwithResponse compares versions, and
                // goes through startDownload's already-downloaded branch.
                this.downloadApk();
            }
        }

        return this.downloader;
    }

    // 比较服务器版本号与当前版本号，大于0表示服务器版本更新
    private int compareVersion(String serverVersion) {
        // Compares dot-separated segments by their leading digits. The first differing segment
        // decides and its difference is returned: server "1.2.10" against current "1.2.9" gives 10
        // − 9 = 1. When all shared segments match, the version with more segments is newer, so
        // "1.2.1" against "1.2" gives 3 − 2 = 1, and equal versions give 0. Only the sign is used.
        String[] serverParts = serverVersion.split("\\.");
        String currentVersion = AppUtils.getVersionName(this.context);
        String[] currentParts = currentVersion.split("\\.");

        int minSize = Math.min(currentParts.length, serverParts.length);
        log.infoLog("serverversion: " + serverParts + " currentversion: " + currentParts.toString());
        int res = 0;
        for (int i = 0; i < minSize; i++) {
            if (versionPart(currentParts[i]) != versionPart(serverParts[i])) {
                res = versionPart(serverParts[i]) - versionPart(currentParts[i]);
                break;
            } else if (i == minSize - 1) {
                // 前面各段都相同时，段数多的版本更新
                res = serverParts.length - currentParts.length;
            }
        }

        return res;
    }

    // 版本号一段的数值：取开头的数字，如 "0-beta" 为 0
    private static int versionPart(String part) {
        Matcher matcher = Pattern.compile("^\\d+").matcher(part);
        return matcher.find() ? Integer.parseInt(matcher.group()) : 0;
    }


    /**
     * Implemented by UpdateManager. downloadProcess receives 0–100, and these callbacks can arrive
     * on the pollProgress or direct-download threads.
     */
    public interface DownloadListener {
        void startDownload();

        void downloadProcess(int percent);

        void downloadComplete();

        void downloadFailed();
    }

}
