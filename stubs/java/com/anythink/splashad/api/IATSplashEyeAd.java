/*
 * Stand-in (stubs/) for TopOn / AnyThink's IATSplashEyeAd, the splash "eye" (small window) ad handed to
 * onAdDismiss. The stand-in network has none and passes null.
 */
package com.anythink.splashad.api;

/**
 * Empty here; the SDK's interface declares methods for the eye ad.
 */
public interface IATSplashEyeAd {
}
