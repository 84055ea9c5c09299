/*
 * Relative layout that inflates view_splash into itself when constructed in code.
 */
package com.milefen.adsdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.milefen.adsdk.R;

public class GalnovioSplashView extends RelativeLayout {

    public GalnovioSplashView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_splash, this);
    }
}
