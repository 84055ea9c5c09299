/*
 * Holds a string code and a message describing a failure, and is handed to the ad listeners on
 * load and playback errors.
 */
package com.milefen.adsdk;

/**
 * 广告错误对象，详细描述错误details，参考{@link GalnovioAdError}
 */
public class GalnovioAdError {
    private String    mCode;
    private String mErrMsg;

    public GalnovioAdError(String code, String errMsg) {
        mCode = code;
        mErrMsg = errMsg;
    }

    public String getCode() {
        return mCode;
    }

    public String getErrMsg() {
        return mErrMsg;
    }

    /**
     * For code "-1" and message "network is not reachable" this yields AdError{mCode=-1,
     * mErrMsg='network is not reachable'}.
     */
    @Override
    public String toString() {
        return "AdError{" +
                "mCode=" + mCode +
                ", mErrMsg='" + mErrMsg + '\'' +
                '}';
    }
}
