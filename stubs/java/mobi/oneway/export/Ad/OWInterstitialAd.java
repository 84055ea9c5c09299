/*
 * Stand-in (stubs/) for OneWay's OWInterstitialAd, as com.galnovio.topono.onewayadapter's Interstitialad uses it:
 * a plain ad network: loadAd / isReady / show / destory as OWBaseAd tells, with callbacks to its OWInterstitialAdListener.
 * Recording: `calls` gets [method, placementId] for loadAd, show and destory.
 */
package mobi.oneway.export.Ad;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.oneway.export.AdListener.OWInterstitialAdListener;

public class OWInterstitialAd extends OWBaseAd {

    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public OWInterstitialAd(Activity activity, String placementId, OWInterstitialAdListener listener) {
        super(calls, placementId, listener);
    }
}
