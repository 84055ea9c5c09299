/*
 * Stand-in (stubs/) for OneWay's OWInterstitialAdListener, the callbacks com.galnovio.topono.onewayadapter's
 * Interstitialad implements: those of OWAdListener.
 */
package mobi.oneway.export.AdListener;

public interface OWInterstitialAdListener extends OWAdListener {
}
