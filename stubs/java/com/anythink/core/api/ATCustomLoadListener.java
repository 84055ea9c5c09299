/*
 * Stand-in (stubs/) for TopOn / AnyThink's load listener of a custom adapter (the type of the
 * adapters' mLoadListener): the adapter tells its mediation host that its ad is cached or failed.
 */
package com.anythink.core.api;

public interface ATCustomLoadListener {

    void onAdCacheLoaded();

    void onAdLoadError(String code, String msg);
}
