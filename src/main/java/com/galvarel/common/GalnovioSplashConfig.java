package com.galvarel.common;

import android.app.Activity;

/**
 * Splash settings shared with the game: the activity the SDK falls back to when
 * GalvarelActivity hasn't been created (GalvarelActivity.loginGalnovioSDK).
 */
public class GalnovioSplashConfig {
    public static Activity mActivity;
}
