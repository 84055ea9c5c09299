/*
 * Gson model for one ranking row: user id, rank, score and two pairs of nickname and avatar
 * fields. The numeric fields are primitive ints, so a field missing from the JSON reads as 0, the
 * same as a real 0. setNickname is the only mutator and lets the nickname be replaced after
 * parsing.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommonResponseDataRank {
    @SerializedName("userId")
    @Expose
    private int userId;
    @SerializedName("nickname")
    @Expose
    private String nickname;
    @SerializedName("headImg")
    @Expose
    private String headImg;
    @SerializedName("ranking")
    @Expose
    private int ranking;
    @SerializedName("weNickname")
    @Expose
    private String weNickname;
    @SerializedName("weHeadimgurl")
    @Expose
    private String weHeadimgurl;
    /**
     * A missing score and a score of 0 read the same.
     */
    @SerializedName("score")
    @Expose
    private int score;

    public String getHeadImg() {
        return this.headImg;
    }

    public String getNickname() {
        return this.nickname;
    }

    public int getRanking() {
        return this.ranking;
    }

    public int getScore() {
        return this.score;
    }

    public int getUserId() {
        return this.userId;
    }

    public String getWeHeadimgurl() {
        return this.weHeadimgurl;
    }

    public String getWeNickname() {
        return this.weNickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
