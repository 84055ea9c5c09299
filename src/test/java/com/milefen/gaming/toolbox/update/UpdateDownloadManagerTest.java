/*
 * Offers a non-forced 1.2.0 and plays the device's part in a DownloadManager download. After the
 * positive click the SDK enqueues a request. The test copies the apk URL into that request's
 * destination, marks it successful and broadcasts ACTION_DOWNLOAD_COMPLETE. The SDK then starts an
 * ACTION_VIEW install intent with the apk mime type, a content URI for the file and a read grant,
 * and records four steps.
 */
package com.milefen.gaming.toolbox.update;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galvarel.common.GalvarelActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

/** A newer version, not forced: the dialog, the download through the DownloadManager, then the install. */
public class UpdateDownloadManagerTest extends UpdateTestBase {

    @Test
    public void downloadsThroughTheDownloadManagerAndInstalls() throws Exception {
        installedAndOffered("1.2.0", false);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager device = shadowOf(dm);
        // This request takes the first id, so the SDK's request gets id 1, the one looked up below
        // and named in the broadcast.
        dm.enqueue(new DownloadManager.Request(Uri.parse("https://r.sdk.example/other"))); // a device's ids start at 1

        GalvarelActivity game = startGame().get();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("好的", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two requests: the one enqueued above and the SDK's.
        waitFor("the download", () -> device.getRequestCount() == 2);

        // the device downloads the file to the request's destination and tells the app
        ShadowDownloadManager.ShadowRequest request = shadowOf(device.getRequest(1));
        assertEquals("https://r.sdk.example/apk/1.2.0.apk", request.getUri().toString());
        File apk = new File(request.getDestination().getPath());
        // Files.copy returns the number of bytes copied, which serves as both the total size and
        // the bytes so far.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            request.setTotalSize(Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING));
        }
        request.setBytesSoFar(request.getTotalSize());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast names id 1, the SDK's request, which leads to the install step.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent install = shadowOf(game).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.milefen.adsdk.provider/download/" + apk.getName(), install.getData().toString());
        // The read-URI grant lets the installer open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(Arrays.asList("show_udpate_dialog", "click_download", "download_apk_complete", "start_install"), steps());
    }
}
