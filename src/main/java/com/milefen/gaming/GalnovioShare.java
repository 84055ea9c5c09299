/*
 * Creates an IWXAPI for the app id through WXAPIFactory, registers that id and logs the result;
 * any Throwable is caught and logged, so init never throws to its caller.
 */
package com.milefen.gaming;

import android.app.Application;

import com.milefen.gaming.utils.Logger;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Registers the app with the WeChat SDK for sharing.
 */
public class GalnovioShare {
    private static Logger logger = new Logger(GalnovioShare.class.getSimpleName());

    public static void init(Application application, String appId) {
        try {
            // The true argument turns on the library's app signature check.
            IWXAPI api = WXAPIFactory.createWXAPI(application, appId, true);
            boolean registered = api.registerApp(appId);
            logger.infoLog("register wechat app " + appId + ": " + registered);
        } catch (Throwable t) {
            logger.errorLog("fail to register wechat app " + appId, t);
        }
    }
}
