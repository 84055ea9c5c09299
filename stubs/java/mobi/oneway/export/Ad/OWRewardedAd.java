/*
 * Stand-in (stubs/) for OneWay's OWRewardedAd, as com.galnovio.topono.onewayadapter's Rewardad uses it:
 * a plain ad network: loadAd / isReady / show / destory as OWBaseAd tells, with callbacks to its OWRewardedAdListener.
 * Recording: `calls` gets [method, placementId] for loadAd, show and destory.
 */
package mobi.oneway.export.Ad;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.oneway.export.AdListener.OWRewardedAdListener;

public class OWRewardedAd extends OWBaseAd {

    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public OWRewardedAd(Activity activity, String placementId, OWRewardedAdListener listener) {
        super(calls, placementId, listener);
    }
}
