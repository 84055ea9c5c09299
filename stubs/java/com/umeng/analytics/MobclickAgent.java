/*
 * Stand-in (stubs/) for Umeng's MobclickAgent, as GalnovioEvents calls it.
 * Recording: `calls` gets [method, arguments...] (Context left out); the events are
 * ["onEvent", eventId, copy of the map] and ["onEventObject", eventId, copy of the map].
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        calls.add(Arrays.<Object>asList("onEvent", eventId, map == null ? null : new HashMap<>(map)));
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        calls.add(Arrays.<Object>asList("onEventObject", eventId, map == null ? null : new HashMap<>(map)));
    }

    public static void setPageCollectionMode(PageMode mode) {
        calls.add(Arrays.<Object>asList("setPageCollectionMode", mode));
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        calls.add(Arrays.<Object>asList("setCatchUncaughtExceptions", enabled));
    }
}
