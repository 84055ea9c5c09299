/*
 * Turns bytes into lower-case hex, two digits per byte, so byte -1 gives "ff".
 */
package com.bytedance.sdk.openadsdk.api.b;

public class c {
	// Lower-case hex of the bytes
	public static String a(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
