/*
 * Stand-in (stubs/) for TopOn / AnyThink's ATAdStatusInfo, the answer of checkAdStatus():
 * whether a load is in flight, whether an ad is ready, and the ready ad's ATAdInfo (null when none).
 */
package com.anythink.core.api;

public class ATAdStatusInfo {

    private final boolean loading;
    private final boolean ready;
    private final ATAdInfo topAdInfo;

    public ATAdStatusInfo(boolean loading, boolean ready, ATAdInfo topAdInfo) {
        this.loading = loading;
        this.ready = ready;
        this.topAdInfo = topAdInfo;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isReady() {
        return ready;
    }

    public ATAdInfo getATTopAdInfo() {
        return topAdInfo;
    }
}
