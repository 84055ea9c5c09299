/*
 * Shared setup for the update tests. It sets the installed versionName and the version the server
 * offers, and reads back the recorded yl_version_update steps in order.
 */
package com.milefen.gaming.toolbox.update;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.galnovio.stubs.GameServer;
import com.galvarel.common.SdkTestBase;
import com.umeng.analytics.MobclickAgent;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The game installed as versionName 1.0.0, the stand-in offering {@code latest}. */
abstract class UpdateTestBase extends SdkTestBase {

    static final Context app = RuntimeEnvironment.getApplication();

    static void installedAndOffered(String latest, boolean must) {
        // Sets the installed versionName to 1.0.0 in Robolectric's package info; each test's
        // offered version is compared against it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0";
        // must selects a forced offer: the tests that pass true expect the force-update dialog.
        GameServer.setLatestVersion(latest, must);
    }

    /** The steps of the yl_version_update events, in order (Umeng stand-in). */
    static List<Object> steps() {
        List<Object> steps = new ArrayList<>();
        for (List<Object> call : MobclickAgent.calls) {
            // Each recorded call holds the event id at index 1 and a map at index 2. Only
            // yl_version_update calls add their step value, in call order.
            if ("yl_version_update".equals(call.get(1))) steps.add(((Map<?, ?>) call.get(2)).get("step"));
        }
        return steps;
    }
}
