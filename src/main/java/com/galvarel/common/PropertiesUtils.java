/*
 * Loads /assets/config.properties from the classpath on first lookup and answers later lookups
 * from that cache. A failed load still caches an empty Properties, so later keys return null
 * without retrying.
 */
package com.galvarel.common;

import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {
	private static Properties properties;
	private static final String TAG = "GalnovioSDK";

	public static String getBasicConfigValueFromAssets(String key) {
		return getIdFromConfig(key);
	}

	private static String getIdFromConfig(String key) {
		if (properties == null) {
			Properties pro = new Properties();
			try (InputStream in = PropertiesUtils.class.getResourceAsStream("/assets/config.properties")) {
				pro.load(in);
			} catch (Exception e) {
				Log.e(TAG, "getIdFromConfig: ", e);
			}
			properties = pro;
		}
		return properties.getProperty(key);
	}
}
