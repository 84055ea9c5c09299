/*
 * Purchase callbacks: product list loaded, payment success or failure with code and message, and
 * missed orders.
 */
package com.galvarel.common;

import java.util.List;

public interface GalnovioIapListener {

	void productsIsLoaded(List<GalnovioBridgeProductInfo> products);
	void paySuccess(GalnovioOrderInfo orderInfo);
	void payFailure(int code, String errMsg);
	void payMissorder(GalnovioOrderInfo orderInfo);

}
