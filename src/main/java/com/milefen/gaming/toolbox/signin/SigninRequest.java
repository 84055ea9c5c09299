/*
 * Sign-in request parameters built on RequestParams from a Context. Gson serializes day, time slot
 * and stage under the keys day, ti and stage.
 */
package com.milefen.gaming.toolbox.signin;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.milefen.gaming.toolbox.RequestParams;

/**
 * sign-in request
 */
public class SigninRequest extends RequestParams {
    @SerializedName("day")
    @Expose
    private int day;

    @SerializedName("ti")
    @Expose
    private int timeSlot;

    @SerializedName("stage")
    @Expose
    private int stage;

    public SigninRequest(Context context) {
        super(context);
    }
}
