/*
 * Offers a non-forced 1.0.1 over the installed 1.0.0, presses the negative button on the update
 * dialog and runs the main looper for two seconds. The dialog closes, the DownloadManager gets no
 * request, and the only recorded steps are the dialog being shown and the cancel click.
 */
package com.milefen.gaming.toolbox.update;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

/** 取消 on the update dialog: the step is reported, nothing is downloaded. */
public class UpdateCancelTest extends UpdateTestBase {

    @Test
    public void cancelDownloadsNothing() {
        installedAndOffered("1.0.1", false);

        startGame();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Two seconds of main-looper time let any work posted after the click run before the
        // checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(dialog.isShowing());
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(Arrays.asList("show_udpate_dialog", "click_cancel"), steps());
    }
}
