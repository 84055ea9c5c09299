/*
 * Stand-in (stubs/) for ShareTrace's ShareTrace, which GameSDK.configShareTrace initializes.
 * Recording: `calls` gets ["init"] (the Application left out).
 */
package cn.net.shoot.sharetracesdk;

import android.app.Application;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareTrace {

    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void init(Application application) {
        calls.add(Arrays.<Object>asList("init"));
    }
}
