/*
 * Sub-config type for the msk section; all parsing is inherited unchanged.
 */
package com.milefen.adsdk.adapter;

import java.util.Map;

class GalnovioMskConfig extends GalnovioAdConfig {
    public GalnovioMskConfig() {

    }

    public GalnovioMskConfig(Map map) {
        super(map);
    }
}
