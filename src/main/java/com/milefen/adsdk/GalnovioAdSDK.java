/*
 * Entry point that starts the ad stack. init stores the context in a static field and asks
 * GalnovioAdapterManager which ad type is configured. It then starts either the OpenUnion adapter
 * or the AnyThink SDK, and after that always starts the gaming OVH adapter. The ad adapters and
 * the AnyThink SDK are reached through reflection, so a build can leave them out. The three
 * reflective init helpers silently swallow ClassNotFoundException and log any other exception.
 * getValueFromKey and initGamingOvhSDK read the stored context, so init must run before them.
 */
package com.milefen.adsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.milefen.adsdk.adapter.GalnovioAdapterManager;
import com.milefen.adsdk.ovh.GalnovioGameAdapter;
import com.milefen.gaming.GameSDK;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class GalnovioAdSDK {
    private static final String TAG = "GalnovioSDK";

    static private Context sContext;

    public static void init(Context context, String appid, String appkey) {
        sContext = context;

        // When the type is neither OPENUNION nor TOPON, no network SDK is started here, but the
        // OVH step below still runs.
        if (GalnovioAdapterManager.getInstance(context).currentAdType() == GalnovioAdapterManager.GalnovioAdType.OPENUNION) {
            initOpenUnionSDK(context);
        } else if (GalnovioAdapterManager.getInstance(context).currentAdType() == GalnovioAdapterManager.GalnovioAdType.TOPON) {
            initToponSDK(context, appid, appkey);
        }

        initGamingOvhSDK();
    }

    public static void setNetworkLogDebug(boolean debug) {
        try {
            // Unlike the init helpers, a missing adapter class here is printed as a stack trace
            // rather than ignored.
            Class<?> clz = Class.forName("com.galnovio.topono.AdapterTopon");
            Method method = clz.getMethod("setNetworkLogDebug", boolean.class);
            method.invoke(null, debug);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAppName() {
        return GameSDK.getAppName();
    }

    /**
     * Looks up a public single-String method by name on GalnovioEvents, builds a fresh instance
     * through its no-argument constructor on each call, and invokes the method on it. A wrong name
     * or a missing class only prints a stack trace.
     */
    static void onEvent(String methodName, String key) {
        try {
            Class<?> clz = Class.forName("com.milefen.gaming.GalnovioEvents");
            Method method = clz.getMethod(methodName, String.class);
            Constructor<?> constructor = clz.getConstructor();
            Object object = constructor.newInstance();
            method.invoke(object, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static private void initToponSDK(Context ctx,String appid, String appkey) {
        try {
            Class<?> clazz = Class.forName("com.anythink.core.api.ATSDK");//加载操作类型
            Method method = clazz.getMethod("init",Context.class,String.class, String.class);
            method.invoke(null,ctx,appid, appkey);  //执行方法

            // Runs only if the init call returned without throwing, because both calls share one
            // try block; the channel comes from GameSDK.
            Method channelMethod = clazz.getMethod("setChannel",String.class);
            channelMethod.invoke(null,GameSDK.getChannel());  //执行方法
        } catch (Exception e) {
            if (e.getClass() != ClassNotFoundException.class) {
                e.printStackTrace();
            }
        }
    }

    public static void initAdOvhSDK(Context ctx) {
        try {
            Class<?> clazz = Class.forName("com.galnovio.ovhadapter.AdapterOVH");//加载操作类型
            Method method = clazz.getMethod("initSDK",Context.class,String.class);
            String appid = getValueFromKey("GALNOVIO_OPPO_APPID");
            method.invoke(null,ctx, appid);  //执行方法
        } catch (Exception e) {
            if (e.getClass() != ClassNotFoundException.class) {
                Log.e(TAG, "initAdOvhSDK: ", e);
            }
        }
    }

    static public void initOpenUnionSDK(Context ctx) {
        try {
            Class<?> clazz = Class.forName("com.galnovio.openunionadapter.AdapterOpenUnion");//加载操作类型
            Method method = clazz.getMethod("initSDK",Context.class,String.class);
            String appid = GalnovioAdapterManager.getInstance(ctx).getAdConfig().getAppid();
            method.invoke(null,ctx, appid);  //执行方法
        } catch (Exception e) {
            if (e.getClass() != ClassNotFoundException.class) {
                Log.e(TAG, "initOpenUnionSDK: ", e);
            }
        }
    }

    static private void initGamingOvhSDK() {
        GalnovioGameAdapter.getInstance().initOVH(sContext);
    }

    /**
     * Reads a string from the application's manifest meta-data. Any failure is caught, and the
     * method returns its initial empty value. This covers init not yet having run, an absent
     * meta-data bundle, or a failed lookup.
     */
    public static String getValueFromKey(String key) {
        String value = "";
        try {
            ApplicationInfo ai = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            value = bundle.getString(key,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
