/*
 * Stand-in (stubs/) for TopOn / AnyThink's AdError: a code and a description (no fill, a custom
 * adapter's load or play error).
 */
package com.anythink.core.api;

/**
 * Only a code and a description here; the SDK's AdError also reports the ad network's own code and
 * message.
 */
public class AdError {

    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", desc=" + desc + "}";
    }
}
