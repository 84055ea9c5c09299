/*
 * Stand-in (stubs/) for what OneWay's OWRewardedAd and OWInterstitialAd share, as
 * com.galnovio.topono.onewayadapter's Rewardad / Interstitialad use them: a plain ad network.
 * - loadAd(): on the main looper (a zero-delay Handler post) it answers onAdReady, or onSdkError with
 *   NOT_INITIALIZED when OnewaySdk.configure has not run, INVALID_ARGUMENT for an empty placement id,
 *   NO_FILL for a placement id containing "nofill".
 * - show(activity): plays the ready ad through zero-delay posts on the main looper: onAdShow,
 *   onAdClick (only when OnewaySdk.userClicks), onAdFinish and onAdClose with OnewaySdk.closeType
 *   (COMPLETED by default). The ad is used up; without a ready ad show answers onSdkError(VIDEO_PLAYER_ERROR).
 * - destory(): no more callbacks, not ready.
 * Recording: the subclass's `calls` gets [method, placementId] for loadAd, show and destory.
 */
package mobi.oneway.export.Ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import mobi.oneway.export.AdListener.OWAdListener;
import mobi.oneway.export.OnewaySdk;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public abstract class OWBaseAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<List<Object>> calls;
    private final String placementId;
    private final OWAdListener listener;
    private volatile boolean ready;
    private volatile boolean destroyed;

    OWBaseAd(List<List<Object>> calls, String placementId, OWAdListener listener) {
        this.calls = calls;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        calls.add(Arrays.<Object>asList("loadAd", placementId));
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (!OnewaySdk.isConfigured()) {
                listener.onSdkError(OnewaySdkError.NOT_INITIALIZED, "OneWay SDK is not configured");
            } else if (placementId == null || placementId.length() == 0) {
                listener.onSdkError(OnewaySdkError.INVALID_ARGUMENT, "placement id is empty");
            } else if (placementId.contains("nofill")) {
                listener.onSdkError(OnewaySdkError.NO_FILL, "no fill for placement " + placementId);
            } else {
                ready = true;
                listener.onAdReady();
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void show(Activity activity) {
        calls.add(Arrays.<Object>asList("show", placementId));
        if (!isReady()) {
            post(() -> listener.onSdkError(OnewaySdkError.VIDEO_PLAYER_ERROR, "no ad ready for placement " + placementId));
            return;
        }
        ready = false;
        OnewayAdCloseType closeType = OnewaySdk.closeType;
        String sessionId = UUID.randomUUID().toString();
        // The whole play is posted at once, with onAdClick only when OnewaySdk.userClicks; in the
        // SDK these callbacks follow what the user does.
        post(() -> listener.onAdShow(placementId));
        if (OnewaySdk.userClicks) {
            post(() -> listener.onAdClick(placementId));
        }
        post(() -> listener.onAdFinish(placementId, closeType, sessionId));
        post(() -> listener.onAdClose(placementId, closeType));
    }

    public void destory() {
        calls.add(Arrays.<Object>asList("destory", placementId));
        destroyed = true;
        ready = false;
    }

    /** A zero-delay post on the main looper that is dropped once the ad is destroyed. */
    private void post(Runnable callback) {
        handler.post(() -> {
            if (!destroyed) {
                callback.run();
            }
        });
    }
}
