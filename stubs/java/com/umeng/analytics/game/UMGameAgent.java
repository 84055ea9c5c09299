/*
 * Stand-in (stubs/) for Umeng's UMGameAgent, the game levels GalnovioEvents reports.
 * Recording: `calls` gets [method, arguments...] (Context left out): ["init"], ["startLevel", level],
 * ["finishLevel", level], ["failLevel", level], ["setPlayerLevel", level].
 */
package com.umeng.analytics.game;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UMGameAgent {

    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void init(Context context) {
        calls.add(Arrays.<Object>asList("init"));
    }

    public static void startLevel(String level) {
        calls.add(Arrays.<Object>asList("startLevel", level));
    }

    public static void finishLevel(String level) {
        calls.add(Arrays.<Object>asList("finishLevel", level));
    }

    public static void failLevel(String level) {
        calls.add(Arrays.<Object>asList("failLevel", level));
    }

    public static void setPlayerLevel(int level) {
        calls.add(Arrays.<Object>asList("setPlayerLevel", level));
    }
}
