/*
 * Stand-in (stubs/) for Umeng's UMConfigure, as GalnovioEvents, RequestParams and ReportBase call it.
 * getInitStatus() turns true once init ran (GalnovioEvents refuses a second Umeng init).
 * getUMIDString: null before init; after init an id derived from the app key and the device's ANDROID_ID.
 * getTestDeviceInfo: [device id, mac] as DeviceConfig gives them.
 * Recording: `calls` gets [method, arguments...] (Context left out) for init and the setters.
 * reset() clears calls and the init status.
 */
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    private static volatile boolean initStatus;
    private static volatile String appKey;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        calls.add(Arrays.<Object>asList("init", appkey, channel, deviceType, pushSecret));
        appKey = appkey;
        initStatus = true;
    }

    public static boolean getInitStatus() {
        return initStatus;
    }

    public static void setLogEnabled(boolean enabled) {
        calls.add(Arrays.<Object>asList("setLogEnabled", enabled));
    }

    public static void setEncryptEnabled(boolean enabled) {
        calls.add(Arrays.<Object>asList("setEncryptEnabled", enabled));
    }

    public static void setProcessEvent(boolean enabled) {
        calls.add(Arrays.<Object>asList("setProcessEvent", enabled));
    }

    public static String getUMIDString(Context context) {
        if (!initStatus) {
            return null;
        }
        String seed = appKey + ":" + DeviceConfig.getAndroidId(context);
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
    }

    public static String[] getTestDeviceInfo(Context context) {
        return new String[]{DeviceConfig.getDeviceIdForGeneral(context), DeviceConfig.getMac(context)};
    }

    public static void reset() {
        calls.clear();
        initStatus = false;
        appKey = null;
    }
}
