/*
 * Stand-in (stubs/) for OneWay's OWRewardedAdListener, the callbacks com.galnovio.topono.onewayadapter's
 * Rewardad implements: those of OWAdListener.
 */
package mobi.oneway.export.AdListener;

public interface OWRewardedAdListener extends OWAdListener {
}
