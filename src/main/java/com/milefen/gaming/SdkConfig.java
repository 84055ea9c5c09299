package com.milefen.gaming;

/**
 * Build-wide SDK settings: the server environment, the event host and the signing secrets.
 */
public class SdkConfig {

    public enum Environment { Dev, Production }

    public static Environment environment = Environment.Production;

    public static String eventHost = "https://e.sdk.example";

    public static final byte[] keyBytes = "galnovio-sign-key".getBytes();

    public static final byte[] saltBytes = "galnovio-salt".getBytes();
}
