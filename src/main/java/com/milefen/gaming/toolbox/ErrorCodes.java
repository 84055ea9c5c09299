/*
 * Maps the SDK's numeric error codes to Chinese user-facing messages, kept in a singleton built on
 * first use. getMessage falls back to the default-error text for a null or unknown code.
 */
package com.milefen.gaming.toolbox;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误码及其说明。
 */
public class ErrorCodes {
    /**
     * Each code here has a message registered in the constructor; a code added without one gets
     * the DEFAULT_ERROR text from getMessage.
     */
    public static final int DEFAULT_ERROR = 1000;
    public static final int CERTIFICATE_ERROR = 1001;
    public static final int PAY_BLOCKED = 1002;
    public static final int WX_NOT_INSTALLED = 1003;
    public static final int WX_SEND_FAILED = 1004;
    public static final int ORDER_INFO_MISSING = 1005;
    public static final int ORDER_CHECK_FAILED = 1006;
    public static final int ORDER_NOT_PAID = 1007;
    public static final int MULTIPLE_NOT_AVAILABLE = 1008;
    public static final int SIGNIN_ALREADY_DONE = 2001;

    private static ErrorCodes instance;
    /**
     * Filled once in the private constructor and only read after that.
     */
    private final Map<Integer, String> messages = new HashMap<>();

    private ErrorCodes() {
        messages.put(DEFAULT_ERROR, "未知错误");
        messages.put(CERTIFICATE_ERROR, "用户未登录");
        messages.put(PAY_BLOCKED, "支付受限");
        messages.put(WX_NOT_INSTALLED, "未安装微信");
        messages.put(WX_SEND_FAILED, "微信支付请求发送失败");
        messages.put(ORDER_INFO_MISSING, "订单信息缺失");
        messages.put(ORDER_CHECK_FAILED, "订单查询失败");
        messages.put(ORDER_NOT_PAID, "订单未支付");
        messages.put(MULTIPLE_NOT_AVAILABLE, "暂无可翻倍的红包");
        messages.put(SIGNIN_ALREADY_DONE, "今日已签到");
    }

    /**
     * Synchronized, so concurrent first calls build a single instance.
     */
    public static synchronized ErrorCodes getInstance() {
        if (instance == null) {
            instance = new ErrorCodes();
        }
        return instance;
    }

    /**
     * For example, 1008 returns its own message, while null or 9999 return the message for 1000.
     */
    public String getMessage(Integer code) {
        if (code != null && messages.containsKey(code)) {
            return messages.get(code);
        }
        return messages.get(DEFAULT_ERROR);
    }
}
