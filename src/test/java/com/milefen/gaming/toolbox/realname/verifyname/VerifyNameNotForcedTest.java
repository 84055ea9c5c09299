/*
 * With mOpen_verify on and yl_force_verify off, the dialog waits a minute even though
 * yl_force_start_verify is on. Once cancelled, it stays away through the next three minutes.
 */
package com.milefen.gaming.toolbox.realname.verifyname;

import static com.milefen.gaming.toolbox.realname.verifyname.VerifyNameDialogTest.idle;
import static com.milefen.gaming.toolbox.realname.verifyname.VerifyNameDialogTest.verifyDialog;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.galnovio.stubs.GameServer;
import com.galvarel.common.SdkTestBase;
import com.milefen.gaming.R;

import org.junit.Test;

/** Verification opened by mOpen_verify with cloud yl_force_verify false: asked after a minute, a cancel stands. */
public class VerifyNameNotForcedTest extends SdkTestBase {

    @Test
    public void openButNotForcedAsksOnceAndACancelStands() {
        config("mOpen_verify", "true");
        GameServer.cloudConfig().put("yl_force_verify", false);
        GameServer.cloudConfig().put("yl_force_start_verify", true);
        Activity game = startGame().get();
        // 59 seconds and then 1 more pin the first showing to the 60-second mark.
        idle(59);
        assertNull("not forced: the first observation waits a minute", verifyDialog(game));
        idle(1);
        VerifyNameDialog dialog = verifyDialog(game);
        assertNotNull(dialog);

        dialog.findViewById(R.id.cancel_btn).performClick();
        // Three minutes is long enough for the forced case to have asked again.
        idle(180);
        assertNull("a cancel is not asked again", verifyDialog(game));
    }
}
