/*
 * Heartbeat report: base device and user fields only, with data nulled so Gson omits the data key.
 */
package com.milefen.gaming.analytics;

import android.content.Context;

public class HeartbeatReport extends ReportBase {
    public HeartbeatReport(Context context) {
        super(context);
        type = ReportType.HEARTBEAT.toString();
        data = null;
    }
}
