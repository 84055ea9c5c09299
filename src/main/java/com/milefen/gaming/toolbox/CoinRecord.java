/*
 * Gson model for one coin record that maps the JSON fields id, userId, amount, description and
 * createTimeStr. Gson reads only the @Expose fields when it is built to require that annotation.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CoinRecord {
    @SerializedName("id")
    @Expose
    private Integer recordId;
    @SerializedName("userId")
    @Expose
    private Integer userId;
    @SerializedName("amount")
    @Expose
    private Integer amount;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("createTimeStr")
    @Expose
    private String createTime;

    /**
     * Unboxes amount into an int, so the JSON must contain amount; the other getters return null
     * for a missing field.
     */
    public int getAmount() {
        return this.amount;
    }

    /**
     * Returns the server-formatted createTimeStr text unparsed.
     */
    public String getDate() {
        return this.createTime;
    }

    public String getDesc() {
        return this.description;
    }

    public Integer getRecordId() {
        return this.recordId;
    }

    public Integer getUserId() {
        return this.userId;
    }
}
