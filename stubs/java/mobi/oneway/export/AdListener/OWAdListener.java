/*
 * Stand-in (stubs/) for the callbacks OneWay's OWRewardedAdListener and OWInterstitialAdListener share,
 * which com.galnovio.topono.onewayadapter's Rewardad / Interstitialad implement. The String argument is
 * the ad's placement id; onAdFinish's last one is the play's session id.
 */
package mobi.oneway.export.AdListener;

import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public interface OWAdListener {

    void onAdReady();

    void onAdShow(String placementId);

    void onAdClick(String placementId);

    void onAdClose(String placementId, OnewayAdCloseType closeType);

    void onAdFinish(String placementId, OnewayAdCloseType closeType, String sessionId);

    void onSdkError(OnewaySdkError error, String message);
}
