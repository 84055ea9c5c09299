package com.milefen.gaming.adapter;

import android.content.Context;

import com.milefen.gaming.utils.Logger;

/**
 * Ad network adapters. The SDK bundles none, so there is nothing to start.
 */
public class AdapterConfigManager {
    private static Logger logger = new Logger(AdapterConfigManager.class.getSimpleName());

    public void initAdapters(Context context) {
        logger.infoLog("no ad network adapters to initialize");
    }
}
