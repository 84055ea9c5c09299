/*
 * Receives the "data" object of every reply, so it declares fields for many endpoints: game
 * config, user profile, payment order, red envelope, ranking and withdrawal options. A given reply
 * fills only its own keys and leaves the rest null or zero. Some getters return the raw value and
 * may give null. Others (getGameConfig, getHasRe, getAmount, getBalance, getAmountList, getBuffs,
 * getItems, getId) replace a missing value with a default. getRedEnvelopeConfig and
 * getCommonConfig build a fresh wrapper from the embedded reward map on each call.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.milefen.gaming.toolbox.ranking.UnclaimedReward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResponseData<T> {
    @Expose @SerializedName("exchangeRate") private Integer exchangeRate;
    @Expose @SerializedName("isNew") private Boolean isNew;
    /**
     * The nested game configuration is read through getGameConfig, which never returns null.
     */
    @Expose @SerializedName("conf") private GameConfig config;
    @Expose @SerializedName("todayNum") private Integer todayNum;
    @Expose @SerializedName("data") private Map data;
    @Expose @SerializedName("record") private List<Object> records;
    /**
     * Primitive fields such as sex, time, interval, score and ranking read as 0 when the key is
     * absent, so absence cannot be told apart from a real zero.
     */
    @Expose @SerializedName("sex") private int sex;
    @Expose @SerializedName("hasRe") private Boolean hasRe;
    @Expose @SerializedName("count") private Integer count;
    @Expose @SerializedName("list") private List<T> list;
    /**
     * Unlike the long time field, this timestamp arrives and is kept as a string.
     */
    @Expose @SerializedName("timestamp") private String timestamp;
    @Expose @SerializedName("wxUserInfo") private UserInfo wxUserInfo;
    /**
     * The payment order fields (prepayid, noncestr, partnerid, package, appid, sign) keep their
     * lowercase JSON keys and are read back through the matching getters.
     */
    @Expose @SerializedName("prepayid") private String prepayId;
    @Expose @SerializedName("noncestr") private String nonceStr;
    @Expose @SerializedName("balance") private Integer balance;
    @Expose @SerializedName("partnerid") private String partnerId;
    @Expose @SerializedName("package") private String packageName;
    @Expose @SerializedName("appid") private String appId;
    @Expose @SerializedName("sign") private String sign;
    @Expose @SerializedName("responseCode") private String responseCode;
    @Expose @SerializedName("uid") private Integer uid;
    @Expose @SerializedName("status") private Integer status;
    @Expose @SerializedName("sd") private String startDate;
    @Expose @SerializedName("ed") private String endDate;
    @Expose @SerializedName("num") private Integer num;
    @Expose @SerializedName("au") private String authorization;
    @Expose @SerializedName("orderId") private String orderId;
    @Expose @SerializedName("orderNo") private String orderNo;
    @Expose @SerializedName("mhtOrderNo") private String mhtOrderNo;
    @Expose @SerializedName("time") private long time;
    @Expose @SerializedName("headimgurl") private String headImgUrl;
    @Expose @SerializedName("recordId") private String recordId;
    @Expose @SerializedName("nickname") private String nickName;
    @Expose @SerializedName("toremain") private Integer toRemain;
    @Expose @SerializedName("reid") private Long redEnvelopeId;
    @Expose @SerializedName("amount") private Integer amount;
    @Expose @SerializedName("retotal") private Long reTotal;
    @Expose @SerializedName("multiple") private Integer multiple;
    @Expose @SerializedName("userId") private Long userId;
    @Expose @SerializedName("interval") private long interval;
    @Expose @SerializedName("itemId") private Integer itemId;
    @Expose @SerializedName("item") private Map items;
    @Expose @SerializedName("cause") private String cause;
    @Expose @SerializedName("yldid") private String yoolooId;
    @Expose @SerializedName("amountList") private List<WithdrawalInfo> amountList;
    @Expose @SerializedName("score") private int score;

    @Expose @SerializedName("ranking") private int ranking;
    @Expose @SerializedName("unclaimed") private UnclaimedReward unclaimed;

    @Expose @SerializedName("tn") private String transactionNumber;

    /**
     * Maps each buff name to an integer value. getBuffs gives an empty map when the key is absent.
     */
    @Expose @SerializedName("buff") private Map<String, Integer> buffs;

    @Expose @SerializedName("error") private Integer error;
    @Expose @SerializedName("id") private Integer id;
    @Expose @SerializedName("multipleId") private Integer multipleId;

    public int getRanking() {
        return ranking;
    }

    public RedEnvelopeConfig getRedEnvelopeConfig() {
        // A reply without "conf" still gets a RedEnvelopeConfig, built from an empty reward map
        // rather than failing.
        return new RedEnvelopeConfig(getGameConfig().getRewards());
    }

    public String getRecordId() {
        return recordId;
    }

    public Long getRedEnvelopeId() {
        return redEnvelopeId;
    }

    public Long getReTotal() {
        return reTotal;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public int getScore() {
        return score;
    }

    public int getSex() {
        return sex;
    }

    public String getSign() {
        return sign;
    }

    public String getStartDate() {
        return startDate;
    }

    public Integer getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public Integer getToRemain() {
        return toRemain;
    }

    public UnclaimedReward getUnclaimed() {
        return unclaimed;
    }

    public Integer getUid() {
        return uid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public UserInfo getWxUserInfo() {
        return wxUserInfo;
    }

    public GameConfig getGameConfig() {
        // The fallback GameConfig is new on each call and is not stored. Its getTask and getSign
        // still return null.
        return config == null ? new GameConfig() : config;
    }

    public Boolean getHasRe() {
        // A missing "hasRe" reads as false.
        return hasRe == null ? false : hasRe;
    }

    public Integer getAmount() {
        // A missing amount reads as 0, just like a real zero amount.
        return amount == null ? 0 : amount;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<WithdrawalInfo> getAmountList() {
        return amountList == null ? new ArrayList<>() : amountList;
    }

    public String getAppId() {
        return appId;
    }

    public Integer getBalance() {
        // A missing balance reads as 0.
        return balance == null ? 0 : balance;
    }

    public String getCause() {
        return cause;
    }

    public CommonConfig getCommonConfig() {
        // Built fresh from the same reward map as getRedEnvelopeConfig; TurntableTools keeps the
        // result after a successful login.
        return new CommonConfig(getGameConfig().getRewards());
    }

    public String getEndDate() {
        return endDate;
    }

    public Integer getExchangeRate() {
        return exchangeRate;
    }

    public Map<String, Integer> getBuffs() {
        return buffs == null ? new HashMap<>() : buffs;
    }

    public Map getData() {
        return data;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public long getInterval() {
        return interval;
    }

    public Map getItems() {
        // A raw untyped map, given as a new empty map when "item" is absent.
        return items == null ? new HashMap<>() : items;
    }

    public Integer getItemId() {
        return itemId;
    }

    public List<T> getList() {
        // Returns the "list" array without a fallback, so it may be null.
        return list;
    }

    public String getMhtOrderNo() {
        return mhtOrderNo;
    }

    public Integer getMultiple() {
        return multiple;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getTransactionNumber() { return  transactionNumber; }

    public String getPrepayId() {
        return prepayId;
    }

    public List<T> getEntries() {
        // Reads the same "list" field as getList.
        return list;
    }

    public Integer getError() {
        return error;
    }

    public Integer getId() {
        // A missing id reads as 0.
        return id == null ? 0 : id;
    }

    public Integer getMultipleId() {
        return multipleId;
    }
}
