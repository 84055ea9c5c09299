package com.galvarel.common;

public interface AndroidListener {
    void onCallbackAdToUnity(int i, int i2, String str);
}
