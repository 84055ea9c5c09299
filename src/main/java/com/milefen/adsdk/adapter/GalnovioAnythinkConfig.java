/*
 * Sub-config type for the anythink section; all parsing is inherited unchanged.
 */
package com.milefen.adsdk.adapter;

import java.util.Map;

class GalnovioAnythinkConfig extends GalnovioAdConfig {
    public GalnovioAnythinkConfig() {

    }

    public GalnovioAnythinkConfig(Map map) {
        super(map);
    }
}
