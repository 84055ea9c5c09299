/*
 * Stand-in (stubs/) for Tencent GDT action's GDTAction, as EventAdapterDmp calls it.
 * Recording: `calls` gets [method, arguments...] (Context left out):
 * ["init", userActionSetId, appSecretKey, channelType, channelId], ["logAction", actionType].
 */
package com.qq.gdt.action;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GDTAction {

    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void init(Context context, String userActionSetId, String appSecretKey, ChannelType channelType, String channelId) {
        calls.add(Arrays.<Object>asList("init", userActionSetId, appSecretKey, channelType, channelId));
    }

    public static void logAction(String actionType) {
        calls.add(Arrays.<Object>asList("logAction", actionType));
    }
}
