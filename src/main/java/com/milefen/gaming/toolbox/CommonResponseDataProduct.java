/*
 * Gson model for a product entry with id, name, item, amount and detail. Every field is a
 * reference type, so each getter returns null when its JSON field was missing.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommonResponseDataProduct {
    @SerializedName("id")
    @Expose
    private Integer productId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("item")
    @Expose
    private String item;
    @SerializedName("amount")
    @Expose
    private Integer amount;
    @SerializedName("detail")
    @Expose
    private String detail;

    public Integer getAmount() {
        return this.amount;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getItem() {
        return this.item;
    }

    public String getName() {
        return this.name;
    }

    public Integer getProductId() {
        return this.productId;
    }
}
