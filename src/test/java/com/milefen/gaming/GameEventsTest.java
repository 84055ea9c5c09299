/*
 * Checks that game events reach Umeng at once and the game server later. The Umeng call logs are
 * asserted straight away, while every server check goes through waitFor. @Before fills the cloud
 * config with numbers, numeric and non-numeric text, a flag and JSON text, then starts the game,
 * and the conversion test reads those values back. Two tests open the SDK's gamesdk.db and edit
 * event_cache rows directly: one makes a refused event due for retry, the other plants a row the
 * SDK cannot read. The last test checks TimeUtils.sign and digest against fixed hashes.
 */
package com.milefen.gaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.galnovio.stubs.GameServer;
import com.galvarel.common.GalnovioGamingSDKBridge;
import com.galvarel.common.SdkTestBase;
import com.milefen.gaming.toolbox.RedEnvelopeEvents;
import com.milefen.gaming.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The game's events reach Umeng at once and the game server through the SQLite queue and the heartbeat. */
public class GameEventsTest extends SdkTestBase {

    @Before
    public void cloudConfig() {
        GameServer.cloudConfig().put("yl_user_event_duration", 3600000);   // custom events go to the server this long (ms)
        // Values of different kinds for the conversion test: a number, a decimal, numeric text,
        // non-numeric text, 1 as a flag, "false" as text and a JSON object as text.
        GameServer.cloudConfig().put("yl_num", 7);
        GameServer.cloudConfig().put("yl_ratio", 2.5);
        GameServer.cloudConfig().put("yl_text_num", "12");
        GameServer.cloudConfig().put("yl_text_bad", "many");
        GameServer.cloudConfig().put("yl_flag_num", 1);
        GameServer.cloudConfig().put("yl_flag_text", "false");
        GameServer.cloudConfig().put("yl_json_map", "{\"k\":\"v\"}");
        // Started only after the config is filled, so the game reads these values.
        startGame();
    }

    /** The server's event records with this et. */
    private static List<Map<String, Object>> events(String et) {
        return GameServer.events().stream().filter(e -> et.equals(e.get("et"))).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static Object ev(Map<String, Object> event, String key) {
        // Level, step and user fields sit in a nested map under "ev", while red-envelope events
        // carry place at the top level of the record.
        return ((Map<String, Object>) event.get("ev")).get(key);
    }

    /** The maps Umeng's onEventObject got for this event id. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> umeng(String eventId) {
        // Each logged MobclickAgent call is a list of the call name, the event id and the
        // parameter map.
        return MobclickAgent.calls.stream().filter(c -> c.get(0).equals("onEventObject") && c.get(1).equals(eventId))
                .map(c -> (Map<String, Object>) c.get(2)).collect(Collectors.toList());
    }

    @Test
    public void gameEventsReachUmengAndTheServer() {
        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
        bridge.onEnterLaunchLoading();
        bridge.onEnterGame();
        // For Umeng, "1_tutorial" splits at the underscore into index 1 and description
        // "tutorial"; the server receives the whole string as yl_step.
        bridge.onUserGuideStep("1_tutorial");
        bridge.onUserGuideStep("tutorial two");   // malformed: dropped
        bridge.onUserGuideStep("1_tutorial");     // already sent: dropped
        bridge.startLevel("3");
        bridge.finishLevel("3");
        bridge.failLevel("3");
        bridge.startLevel("boss");                // a name through the numeric call: Umeng only
        // A named level gets an id the SDK makes up. Umeng receives that id, and the server
        // receives it as level with the name as level_name.
        bridge.startGameLevel("castle");
        bridge.finishGameLevel("castle");
        bridge.failGameLevel("castle");
        bridge.setUserLevel(7);
        bridge.payToUser(150);

        // Asserted without waiting, so the Umeng calls happen on the calling thread.
        assertEquals(1, umeng("yl_enter_loading").size());
        assertEquals(1, umeng("yl_enter_game").size());
        List<Map<String, Object>> steps = umeng("yl_user_guide_step");
        assertEquals(1, steps.size());
        assertEquals(1, steps.get(0).get("yl_step_index"));
        assertEquals("tutorial", steps.get(0).get("yl_step_desc"));
        assertEquals(150, umeng("yl_user_withdraw").get(0).get("yl_amount"));
        // Level calls are the two-element entries of the log; index 4 is the start of the castle
        // level.
        List<List<Object>> levels = UMGameAgent.calls.stream().filter(c -> c.size() == 2).collect(Collectors.toList());
        // The castle id is read back from what the SDK produced rather than predicted.
        String castle = String.valueOf(levels.get(4).get(1));
        assertEquals(Arrays.asList(
                Arrays.asList("startLevel", "3"), Arrays.asList("finishLevel", "3"), Arrays.asList("failLevel", "3"),
                Arrays.asList("startLevel", "boss"), Arrays.asList("startLevel", castle), Arrays.asList("finishLevel", castle),
                Arrays.asList("failLevel", castle), Arrays.asList("setPlayerLevel", 7)), levels);

        // payToUser was called last, so its event reaching the server is taken to mean the earlier
        // ones have arrived.
        waitFor("the events at the server", () -> !events("yl_user_withdraw").isEmpty());
        assertEquals(1, events("yl_enter_loading").size());
        assertEquals(1, events("yl_enter_game").size());
        assertEquals(1, events("yl_user_guide_step").size());
        assertEquals("1_tutorial", ev(events("yl_user_guide_step").get(0), "yl_step"));
        for (String et : new String[]{"yl_level_start", "yl_level_complete", "yl_level_fail"}) {
            List<Map<String, Object>> level = events(et);
            // Two each, for "3" and for the castle level; "boss" went through the numeric call
            // with no number, so it reached only Umeng.
            assertEquals(et, 2, level.size());
            assertEquals("3", ev(level.get(0), "level"));
            assertEquals(castle, ev(level.get(1), "level"));
            assertEquals("castle", ev(level.get(1), "level_name"));
        }
        // Numbers parsed from the server's JSON come back as Long, hence 7L and 150L.
        assertEquals(7L, ev(events("yl_user_level").get(0), "user_level"));
        assertEquals(150L, ev(events("yl_user_withdraw").get(0), "yl_amount"));

        int before = UMGameAgent.calls.size();
        bridge.startLevel("");                    // no level number an int holds: Umeng only
        bridge.finishLevel("");
        // 99999999999 is larger than the int maximum of 2147483647, so, like "", it reaches only
        // Umeng.
        bridge.failLevel("99999999999");
        // Comparing the whole tail from before shows that these calls were logged and nothing else
        // was.
        assertEquals(Arrays.asList(Arrays.asList("startLevel", ""), Arrays.asList("finishLevel", ""),
                Arrays.asList("failLevel", "99999999999")), UMGameAgent.calls.subList(before, UMGameAgent.calls.size()));
    }

    @Test
    public void customAndRedEnvelopeEventsReachUmengAndTheServer() {
        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
        bridge.event("yl_custom_tap");
        bridge.eventMap("yl_custom_buy", "{\"item\":\"sword\"}");
        RedEnvelopeEvents.bonusShown("buff_a");
        RedEnvelopeEvents.giveUpBonus("buff_a");
        RedEnvelopeEvents.onOpenPageShown();

        assertEquals(1, umeng("yl_custom_tap").size());
        // The JSON text passed to eventMap is parsed, and its keys become Umeng parameters.
        assertEquals("sword", umeng("yl_custom_buy").get(0).get("item"));
        assertEquals("buff_a", umeng("yl_re_bonus_shown").get(0).get("place"));
        assertEquals("buff_a", umeng("yl_user_give_up_bonus").get(0).get("place"));
        assertEquals(1, umeng("yl_re_open_shown").size());

        // The open-page event was sent last, so waiting for it covers the others.
        waitFor("the events at the server", () -> !events("yl_re_open_shown").isEmpty());
        assertEquals(1, events("yl_custom_tap").size());
        assertEquals("sword", ev(events("yl_custom_buy").get(0), "item"));
        // Red-envelope events carry place at the top level of the record, not inside ev.
        assertEquals("buff_a", events("yl_re_bonus_shown").get(0).get("place"));
        assertEquals("buff_a", events("yl_user_give_up_bonus").get(0).get("place"));
    }

    @Test
    public void anEventTheServerRefusedStaysQueuedAndIsSentAgain() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(   // the SDK's queue (in the context it started with)
                GameSDK.getMainContext().getDatabasePath("gamesdk.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Matches only the queued row whose payload contains this event's name.
        String probe = "payload LIKE '%yl_refused_probe%'";
        // Kept so the finally block restores it and later sends reach the normal path even if the
        // wait fails.
        String host = SdkConfig.eventHost;
        SdkConfig.eventHost = host + "/refused";    // the server answers 404 there
        try {
            GalnovioGamingSDKBridge.getInstance().event("yl_refused_probe");
            // Both conditions must hold: the POST to the refused path happened, and the row is
            // still queued with a last_time above 0, which marks a failed send waiting for its
            // retry.
            waitFor("the refusal", () -> GameServer.requests().contains("POST /refused/v1/report")
                    && queued(db, probe + " AND last_time > 0"));
        } finally {
            SdkConfig.eventHost = host;
        }
        assertTrue(events("yl_refused_probe").isEmpty());

        ContentValues retryNow = new ContentValues();        // as if the 30 s a refused event waits had passed
        retryNow.put("last_time", 0);
        // A last_time of 0 makes the row due at once instead of after its wait.
        db.update("event_cache", retryNow, probe, null);
        waitFor("the event sent again", () -> !events("yl_refused_probe").isEmpty());
        // A successful send deletes the row from the queue.
        waitFor("the event out of the queue", () -> !queued(db, probe));
        // Exactly one record, so the refused attempt left no duplicate at the server.
        assertEquals(1, events("yl_refused_probe").size());
        db.close();
    }

    @Test
    public void anUnreadableQueuedEventIsDropped() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                GameSDK.getMainContext().getDatabasePath("gamesdk.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues unreadable = new ContentValues();
        // A type the SDK cannot turn back into a report, with a placeholder payload.
        unreadable.put("type", "com.milefen.gaming.analytics.RemovedReport");
        unreadable.put("timestamp", System.currentTimeMillis());
        unreadable.put("payload", "{}".getBytes());
        db.insert("event_cache", null, unreadable);
        // The SDK must remove such a row rather than keep it queued.
        waitFor("the unreadable event out of the queue", () -> !queued(db, "type LIKE '%RemovedReport'"));
        db.close();
    }

    private static boolean queued(SQLiteDatabase db, String where) {
        // The where text is appended to the SQL as it stands; try-with-resources closes the
        // cursor.
        try (android.database.Cursor c = db.rawQuery("SELECT id FROM event_cache WHERE " + where, null)) {
            return c.getCount() > 0;
        }
    }

    @Test
    public void cloudValuesConvertAsTheGameAsks() {
        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
        // getCloudConfig gives text whatever the stored type: 7 becomes "7" and 2.5 becomes "2.5".
        assertEquals("7", bridge.getCloudConfig("yl_num", ""));
        assertEquals("2.5", bridge.getCloudConfig("yl_ratio", ""));
        assertEquals(7, GalnovioConfig.getInt("yl_num", 0));
        // getInt parses numeric text ("12" gives 12) and falls back to the default for text that
        // is no number ("many" gives 5).
        assertEquals(12, GalnovioConfig.getInt("yl_text_num", 0));
        assertEquals(5, GalnovioConfig.getInt("yl_text_bad", 5));
        // getBoolean takes 1 as true and the text "false" as false, and keeps the default true for
        // "many".
        assertTrue(GalnovioConfig.getBoolean("yl_flag_num", false));
        assertFalse(GalnovioConfig.getBoolean("yl_flag_text", true));
        assertTrue(GalnovioConfig.getBoolean("yl_text_bad", true));
        assertEquals("v", bridge.getCloudMapConfig("yl_json_map", new HashMap()).get("k"));
        assertTrue(bridge.canShowInterstitial("inter_free"));   // no yl_inter_strategy: allowed
    }

    @Test
    public void signAndDigestGiveTheKnownHashes() {
        // RFC 4231 test case 2 (HMAC-SHA256) and FIPS 180-2's SHA-256 of "abc"
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                TimeUtils.sign("what do ya want for nothing?", "Jefe"));
        // digest joins its arguments before hashing, so "ab" and "c" give the hash of "abc".
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", TimeUtils.digest("ab", "c"));
    }
}
