/*
 * Declares a banner listener type with no callbacks to implement.
 */
package com.milefen.adsdk;

public interface GalnovioBannerListener {
}
