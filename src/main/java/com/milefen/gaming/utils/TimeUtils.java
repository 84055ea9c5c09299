package com.milefen.gaming.utils;

import com.milefen.gaming.analytics.HeartbeatResponse;
import com.milefen.gaming.storage.LocalConfigManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Durations (milliseconds) of play and of the session, the server's clock, and the hashes requests carry.
 */
public class TimeUtils {

    /** Server clock less device clock, in milliseconds, from the last heartbeat's stime. */
    private static volatile long serverTimeOffset = 0;

    /** Keeps the server's clock offset from the heartbeat answer's stime (milliseconds). */
    public static void update(HeartbeatResponse resp) {
        if (resp != null && resp.getData() != null && resp.getData().getServerTime() > 0) {
            serverTimeOffset = resp.getData().getServerTime() - System.currentTimeMillis();
        }
    }

    /** Milliseconds played since the SDK started in this process (the first login time). */
    public static long getDuration() {
        long start = LocalConfigManager.getInstance().getFirstLoginTime();
        return start > 0 ? System.currentTimeMillis() - start : 0;
    }

    /** Milliseconds played since the SDK started in this process. */
    public static long getPlayDuration() {
        return getDuration();
    }

    /** Milliseconds since the session was marked started (the last ad shown, else the first login). */
    public static long getEventDuration() {
        return System.currentTimeMillis() - LocalConfigManager.getInstance().getSessionStartTime();
    }

    /** Lower-case hex HmacSHA256 of value with key (UTF-8). */
    public static String sign(String value, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return toHex(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }

    /** Lower-case hex SHA-256 of value + salt (UTF-8). */
    public static String digest(String value, String salt) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return toHex(md.digest((value + salt).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
