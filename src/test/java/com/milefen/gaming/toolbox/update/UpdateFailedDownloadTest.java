/*
 * Runs a forced 1.3 update through two failing downloads. With the downloads provider disabled and
 * cutApks(true), the SDK's own download fails: its progress dialog closes, a new update dialog
 * appears and the download folder is left empty. With the provider enabled again, the second try
 * goes through the DownloadManager. The test marks that request failed and announces it, and again
 * the progress closes and the dialog returns. Finally the test waits until no thread runs
 * ApkDownloader code and checks that only the shown dialog and two clicks were recorded.
 */
package com.milefen.gaming.toolbox.update;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.galnovio.stubs.GameServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.Arrays;

/** A forced update whose downloads fail: the progress goes, the update dialog comes back, nothing partial stays, no poll runs on. */
public class UpdateFailedDownloadTest extends UpdateTestBase {

    @Test
    public void aFailedDownloadOffersTheForcedUpdateAgain() {
        installedAndOffered("1.3", true);
        app.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        // cutApks(true) is what makes the direct download below fail.
        GameServer.cutApks(true);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // This request takes the first id, so the SDK's later request is id 1, the one marked
        // failed below.
        dm.enqueue(new DownloadManager.Request(Uri.parse("https://r.sdk.example/other"))); // a device's ids start at 1

        startGame();
        AlertDialog dialog = updateDialog(null);
        ProgressDialog progress;
        synchronized (GameServer.class) { // the stand-in answers once the progress dialog is up
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        }
        // Passing the first dialog makes the wait need a different one: the dialog shown after the
        // failure.
        dialog = updateDialog(dialog);
        assertFalse(progress.isShowing());
        // An empty array, not null, means the folder exists but holds no partial apk.
        assertArrayEquals(new String[0], new File(app.getExternalFilesDir(null), "download").list());

        // through the download manager, which fails too
        app.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads",
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        ShadowDownloadManager device = shadowOf(dm);
        waitFor("the download", () -> device.getRequestCount() == 2);
        // The request is marked failed before the broadcast, so the SDK finds it failed when the
        // completion arrives.
        shadowOf(device.getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        updateDialog(dialog);
        assertFalse(progress.isShowing());
        // Polls every thread's stack until none has a frame in ApkDownloader, so no progress poll
        // outlives the failure.
        waitFor("the progress polls to end", () -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(ApkDownloader.class.getName()))));
        assertEquals(Arrays.asList("show_force_update_dialog", "click_download", "click_download"), steps());
    }

    /** The update dialog shown after the one given. */
    private static AlertDialog updateDialog(AlertDialog before) {
        // A ProgressDialog is also an AlertDialog and can be the latest one, so it is excluded.
        // The null check is needed because before may itself be null.
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
