/*
 * With yl_force_start_verify set before start, the start's own check shows the dialog within a
 * second. A cancel closes it, and because yl_force_verify keeps its default, the next observation
 * 60 seconds later shows it again. The recorded steps are shown, cancel, shown.
 */
package com.milefen.gaming.toolbox.realname.verifyname;

import static com.milefen.gaming.toolbox.realname.verifyname.VerifyNameDialogTest.idle;
import static com.milefen.gaming.toolbox.realname.verifyname.VerifyNameDialogTest.verifyDialog;
import static com.milefen.gaming.toolbox.realname.verifyname.VerifyNameDialogTest.verifySteps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.galnovio.stubs.GameServer;
import com.galvarel.common.SdkTestBase;
import com.milefen.gaming.R;

import org.junit.Test;

import java.util.List;

/** Cloud yl_force_start_verify: the start itself asks; yl_force_verify (default true) brings a cancelled dialog back. */
public class VerifyNameForcedTest extends SdkTestBase {

    @Test
    public void forcedStartAsksAndACancelledDialogComesBack() {
        GameServer.cloudConfig().put("yl_force_start_verify", true);
        Activity game = startGame().get();
        idle(1);
        VerifyNameDialog dialog = verifyDialog(game);
        assertNotNull("the start's own call asks", dialog);

        dialog.findViewById(R.id.cancel_btn).performClick();
        // idle(0) runs the posted close without moving the clock.
        idle(0);
        assertNull(verifyDialog(game));
        idle(60);
        assertNotNull("asked again at the next observation", verifyDialog(game));
        assertEquals(List.of("shown", "cancel", "shown"), verifySteps());
    }
}
