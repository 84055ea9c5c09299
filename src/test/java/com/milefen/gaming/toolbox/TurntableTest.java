/*
 * Checks that TurntableTools starts disabled and that a login answers enabled, with today as the
 * start date, seven days on as the end date and 1 for the config's switch, after which isEnabled
 * is true.
 */
package com.milefen.gaming.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvarel.common.SdkTestBase;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class TurntableTest extends SdkTestBase {

    @Test
    public void loginAnswersEnabledWithTheDates() {
        TurntableTools turntable = TurntableTools.getInstance(startGame().get());
        assertFalse(turntable.isEnabled());
        // Gets either the four success values or a single exception; the wait below ends as soon
        // as either arrives.
        List<Object> answer = new ArrayList<>();
        turntable.login(new TurntableTools.LoginListener() {
            @Override public void onSuccess(boolean enable, String startTime, String endTime, CommonConfig config) {
                answer.addAll(List.of(enable, startTime, endTime, config.getInt("switch", 0)));
            }
            @Override public void onFailure(Exception e) { answer.add(e); }
        });
        waitFor("the turntable login", () -> !answer.isEmpty());

        LocalDate firstLogin = LocalDate.now();   // the stand-in's window: first login + 7 days
        assertEquals(List.of(true, firstLogin.toString(), firstLogin.plusDays(7).toString(), 1), answer);
        assertTrue(turntable.isEnabled());
    }
}
