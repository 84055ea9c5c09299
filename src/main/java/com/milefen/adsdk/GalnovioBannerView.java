/*
 * Offers banner calls for setting a unit id and local extras, attaching a listener, loading and
 * destroying. Every body is empty, so none of them keeps state or shows anything.
 */
package com.milefen.adsdk;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Map;

public class GalnovioBannerView {
    public GalnovioBannerView(Context context) {
    }

    public GalnovioBannerView(Context context, AttributeSet attrs) {
    }

    public void setUnitId(String placementId) {
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void setBannerAdListener() {
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
