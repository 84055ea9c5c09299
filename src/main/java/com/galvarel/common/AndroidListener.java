/*
 * Callback receiving ad events as a numeric type, a code and a message.
 */
package com.galvarel.common;

public interface AndroidListener {
    void onCallbackAdToUnity(int type, int code, String message);
}
