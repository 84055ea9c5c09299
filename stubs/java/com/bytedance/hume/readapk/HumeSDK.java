/*
 * Stand-in (stubs/) for Bytedance's HumeSDK.getChannel, which GameSDK reads at init: the channel a
 * packing tool wrote into the APK. The stand-in reads it from the installed APK
 * (ApplicationInfo.sourceDir) as a zip entry "META-INF/channel" whose (trimmed) text is the channel name;
 * an APK without that entry, or none readable, gives "". Nothing to record: it is only read.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HumeSDK {

    static final String CHANNEL_ENTRY = "META-INF/channel";

    public static String getChannel(Context context) {
        if (context == null || context.getApplicationInfo() == null || context.getApplicationInfo().sourceDir == null) {
            return "";
        }
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = apk.getEntry(CHANNEL_ENTRY);
            if (entry == null) {
                return "";
            }
            try (InputStream in = apk.getInputStream(entry)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8").trim();
            }
        } catch (Exception e) {
            return "";
        }
    }
}
