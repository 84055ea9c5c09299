/*
 * Gson model for a withdrawal record with order id, amount, numeric status, creation time string
 * and description. getStatus turns the stored integer into the Status enum through fromInt.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 提现记录
 *
 */
public class RedEnvelopeWithdrawalRecord {
    @SerializedName("orderId")
    @Expose
    private String orderId;// 订单号
    @SerializedName("amount")
    @Expose
    private Integer amount;
    @SerializedName("status")
    @Expose
    private Integer status; //提现状态：0.已接受；1.已提现
    @SerializedName("createTimeStr")
    @Expose
    private String createTime;
    @SerializedName("description")
    @Expose
    private String description;

    public Integer getAmount() {
        return this.amount;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public String getDescribe() {
        return this.description;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public Status getStatus() {
        return Status.fromInt(this.status);
    }

    public enum Status {
        Accepted, Paid, Unknown;

        /**
         * Switching on the Integer unboxes it, so value must be non-null. 0 maps to Accepted, 1 to
         * Paid and any other number to Unknown.
         */
        public static Status fromInt(Integer value) {
            switch (value) {
                case 0:
                    return Accepted;
                case 1:
                    return Paid;
            }

            return Unknown;
        }
    }
}
