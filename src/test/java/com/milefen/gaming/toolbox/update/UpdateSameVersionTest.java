package com.milefen.gaming.toolbox.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnovio.stubs.GameServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The installed version is the latest: the check is made, nothing is shown. */
public class UpdateSameVersionTest extends UpdateTestBase {

    @Test
    public void showsNoDialogForTheSameVersion() {
        // The offered version equals the installed 1.0.0; even a forced update shows nothing.
        installedAndOffered("1.0.0", true);

        startGame();
        // Waiting for the request proves the check was made, so no dialog below is not just a
        // check that never ran.
        waitFor("the update check", () -> GameServer.requests().contains("POST /v1/version/update"));
        long end = System.currentTimeMillis() + 2000; // the answer's way back to the main thread
        waitFor("a while", () -> System.currentTimeMillis() > end);

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Collections.emptyList(), steps());
    }
}
