package com.milefen.gaming.device;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.milefen.gaming.storage.LocalConfigManager;

/**
 * The device's OAID. No OAID service exists on this device, so the OAID is the one the SDK stored before, if any.
 */
public class BuildInfoProvider {

    public interface OaidListener {
        void onGetOaid(String oaid);
    }

    /** Answers the listener on the main thread with the stored OAID (null when none). */
    public static void fetchOaid(Application application, final OaidListener listener) {
        // The OAID is read on the calling thread.
        final String oaid = getOaid(application);
        // The answer is posted even when this is called on the main thread, so the listener never
        // runs before fetchOaid returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetOaid(oaid);
            }
        });
    }

    /** The stored OAID, null when none. */
    public static String getOaid(Context context) {
        return LocalConfigManager.getInstance().getDeviceOaid();
    }
}
