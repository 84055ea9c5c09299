/*
 * Offers a forced 1.3 with the system downloads provider disabled, so the download cannot go
 * through the DownloadManager. The forced dialog has only a positive button. Clicking it shows a
 * progress dialog, and the SDK fetches the apk into the app's external download folder. Progress
 * reaches 100, and an ACTION_VIEW install intent is started on a content URI for that file.
 */
package com.milefen.gaming.toolbox.update;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galnovio.stubs.GameServer;
import com.galvarel.common.GalvarelActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** A forced newer version with the download manager disabled: the SDK downloads the apk itself, with progress. */
public class UpdateDirectDownloadTest extends UpdateTestBase {

    @Test
    public void downloadsDirectlyWithProgressAndInstalls() {
        installedAndOffered("1.3", true);
        // Disabling the downloads provider package steers the SDK to its own download; the
        // DownloadManager request count is 0 at the end.
        app.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);

        GalvarelActivity game = startGame().get();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("好的", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // A forced update hides the negative button.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        ProgressDialog progress;
        // The lock must be held across both the click and the idle. Without it, a download that
        // finishes first could close the progress dialog before it is captured and seen showing.
        synchronized (GameServer.class) { // the stand-in answers once the progress dialog is up, as a slow network would
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
        }
        waitFor("the download's end", () -> steps().contains("start_install"));
        assertEquals(100, progress.getProgress());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent install = shadowOf(game).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The apk is found under the external files download folder by the install URI's last
        // segment. Its 65536-byte length shows the whole file was written.
        File apk = new File(app.getExternalFilesDir(null), "download/" + install.getData().getLastPathSegment());
        assertEquals("content://com.milefen.adsdk.provider/download/" + apk.getName(), install.getData().toString());
        assertEquals(65536, apk.length());
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(Arrays.asList("show_force_update_dialog", "click_download", "download_apk_complete", "start_install"), steps());
    }
}
