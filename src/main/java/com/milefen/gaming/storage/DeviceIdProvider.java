/*
 * Gives one device id per install. The first call reads it from the gamesdk.conf preferences,
 * creating and saving a random UUID if none is stored, and later calls return the cached field.
 */
package com.milefen.gaming.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.milefen.gaming.utils.Logger;

import java.util.UUID;

/**
 * The SDK's own device id (yldid): made once and kept in the SDK's preferences.
 */
public class DeviceIdProvider {
    private static final Logger logger = new Logger(DeviceIdProvider.class.getSimpleName());

    private static final DeviceIdProvider instance = new DeviceIdProvider();

    private String deviceId;

    private DeviceIdProvider() {
    }

    public static DeviceIdProvider getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two concurrent first calls can't each create and save a different id.
     */
    public synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            SharedPreferences prefs = context.getSharedPreferences("gamesdk.conf", Context.MODE_PRIVATE);
            String id = prefs.getString("yldid", null);
            // An empty stored value is treated like a missing one and replaced.
            if (id == null || id.isEmpty()) {
                id = UUID.randomUUID().toString();
                // commit writes at once and reports success. If it fails, the new id is still used
                // for this process, but none is stored, so a different one is made after a
                // restart.
                if (!prefs.edit().putString("yldid", id).commit()) {
                    logger.errorLog("Fail to save device ID.");
                } else {
                    logger.infoLog("New device ID: " + id);
                }
            }
            deviceId = id;
        }
        return deviceId;
    }
}
