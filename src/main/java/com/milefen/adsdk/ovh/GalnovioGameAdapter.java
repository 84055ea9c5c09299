/*
 * Supplies one process-wide adapter for game platform calls, where each default method only writes
 * its own name to the log. getInstance builds the instance lazily on first use. It first tries to
 * load a subclass by name through reflection and falls back to a plain instance of this class when
 * that fails. initOVH keeps the context in a protected field so a loaded subclass can use it.
 */
package com.milefen.adsdk.ovh;

import android.content.Context;
import android.util.Log;

public class GalnovioGameAdapter {
    private GalnovioGameAdapter client;
    private static GalnovioGameAdapter adapter;

    protected Context ctx;
    static final String TAG = "GalnovioSDK:";


    private static GalnovioGameAdapter createAdapter() {

        GalnovioGameAdapter ret = tryCreateObj("GalnovioOVHAdapterOppo");
        if (ret != null) return ret;

        ret = new GalnovioGameAdapter();

        return ret;
    }

    /**
     * Builds the full class name under the fixed package and calls its no-argument constructor.
     * Any exception returns null, so the caller falls back: a missing class, a failing
     * constructor, or a class that does not extend this one (the cast throws).
     */
    private static GalnovioGameAdapter tryCreateObj(String name) {
        GalnovioGameAdapter ret = null;
        try {
            String clsName = "com.galnovio.ovhgamingapter." + name;
            Class<?> clazz = Class.forName(clsName);
            ret = (GalnovioGameAdapter) clazz.newInstance();
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * The first call decides the instance for the rest of the process, because adapter stays set
     * after that.
     */
    public static GalnovioGameAdapter getInstance() {
        if (adapter == null) {
            adapter = createAdapter();
        }
        return adapter;
    }

    public void initOVH(Context context) {
        this.ctx = context;
        Log.i(TAG, "initOVH");
    }

    public void enterHomeScene() {
        Log.i(TAG, "enterHomeScene");
    }

    public void exitHomeScene() {
        Log.i(TAG, "exitHomeScene");
    }

    public void login() {
        Log.i(TAG, "login");
    }

    public void requestAuth() {
        Log.i(TAG, "requestAuth");
    }

    public void goPlatformCenter() {

        Log.i(TAG, "goPlatformCenter");
    }

    public void exitGame() {

        Log.i(TAG, "exitGame");
    }
}
