/*
 * Stand-in (stubs/) for Alibaba feedback's FeedbackAPI, which GalvarelActivity.goFeedbackActivity loads by
 * name: init(Application, appKey, appSecret), setUserNick(nick), setAppExtInfo(JSONObject),
 * openFeedbackActivity(). There is no feedback page in this build: opening it is recorded.
 * Recording: `calls` gets [method, arguments...] (the Application left out): ["init", appKey, appSecret],
 * ["setUserNick", nick], ["setAppExtInfo", jsonObject.toString()], ["openFeedbackActivity"].
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedbackAPI {

    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void init(Application application, String appKey, String appSecret) {
        calls.add(Arrays.<Object>asList("init", appKey, appSecret));
    }

    public static void setUserNick(String nick) {
        calls.add(Arrays.<Object>asList("setUserNick", nick));
    }

    public static void setAppExtInfo(JSONObject extInfo) {
        calls.add(Arrays.<Object>asList("setAppExtInfo", extInfo == null ? null : extInfo.toString()));
    }

    public static void openFeedbackActivity() {
        calls.add(Arrays.<Object>asList("openFeedbackActivity"));
    }
}
