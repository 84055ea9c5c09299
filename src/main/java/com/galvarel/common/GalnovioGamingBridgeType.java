/*
 * Integer event codes for the bridge: 2001–2003 for payment, missed order and product list, and
 * 1002–1004 for ad formats.
 */
package com.galvarel.common;

public interface GalnovioGamingBridgeType {
    public static final int Payment = 2001;
    public static final int MissOrder = 2002;
    public static final int ProductList = 2003;

    public static final int Interstitial = 1002;
    public static final int Rewarded = 1003;
    public static final int InterstitialImage = 1004;

}
