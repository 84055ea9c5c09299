/*
 * Gson-mapped user profile that ResponseData receives under "wxUserInfo", holding nickname, sex,
 * avatar URL and user id. Sex is a primitive int, so an absent key reads 0; userId is a Long and
 * may be null.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @Expose @SerializedName("nickname") private String nickName;
    @Expose @SerializedName("sex") private int sex;
    @Expose @SerializedName("headimgurl") private String headUrl;
    @Expose @SerializedName("userId") private Long userId;

    public String getHeadUrl() {
        return headUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSex() {
        return sex;
    }

    public Long getUserId() {
        return userId;
    }
}
