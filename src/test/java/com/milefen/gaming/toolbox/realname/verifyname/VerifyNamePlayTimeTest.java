/*
 * Checks the daily play limit for a minor with mOpen_indulge on. A player born twelve years ago
 * starts at 89 minutes used, plays 30 seconds, is away ten minutes, then plays 30 more seconds.
 * Only foreground time is counted, so the stored total reaches exactly 90 minutes at the last
 * second. A non-cancelable limit dialog then appears, and its positive button finishes the
 * activity.
 */
package com.milefen.gaming.toolbox.realname.verifyname;

import static com.milefen.gaming.toolbox.realname.verifyname.VerifyNameDialogTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.galvarel.common.GalnovioGamingSDKBridge;
import com.galvarel.common.GalvarelActivity;
import com.galvarel.common.SdkTestBase;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.storage.LocalConfigManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** mOpen_indulge: a verified minor's foreground time counts against 90 minutes a day. */
public class VerifyNamePlayTimeTest extends SdkTestBase {

    @Test
    public void minorPastTheDailyAllowanceEndsTheGame() {
        config("mOpen_indulge", "true");
        ActivityController<GalvarelActivity> game = startGame();
        LocalConfigManager store = LocalConfigManager.getInstance();
        GameSDK.setAccountId("minor-play");
        store.setBirthDate(LocalDate.now().minusYears(12).format(DateTimeFormatter.BASIC_ISO_DATE));
        // 89 minutes in milliseconds (5,340,000). One more minute of foreground time reaches the
        // 90-minute total asserted below.
        store.setTodayUsedTime(89 * 60_000L);

        GalnovioGamingSDKBridge.setAccountId("minor-play"); // the second startVerifyName: observes a second later
        // This first second covers the delayed observation; the 30 seconds after it are the first
        // counted play.
        idle(1);
        idle(30);
        game.pause().stop();                 // 30 s played, then 10 minutes away
        idle(600);
        game.restart().start().resume();
        // After the restart only 29 of the remaining 30 seconds have passed (30 + 29 = 59 s), so
        // no dialog is shown yet; the next second makes 60 s, so 89 + 1 = 90 minutes.
        idle(29);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        idle(1);
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("90 minutes: the time away did not count", 90 * 60_000L, store.getTodayUsedTime());
        assertTrue(shadowOf(limit).getMessage().toString().contains("每日游戏时间不能超过90分钟"));
        assertFalse(shadowOf(limit).isCancelable());
        // The dialog alone does not end the game. Only its button does, and that is checked after
        // idle(0) runs the posted work.
        assertFalse(game.get().isFinishing());
        limit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(game.get().isFinishing());
    }
}
