/*
 * Turns a string into a "3"-prefixed string built from fresh random values. a(String) takes a
 * 32-character key and a 16-character IV from random bytes and swaps the key's halves before
 * passing it to a_2.a. It returns "3" + key + iv + the result of a_2.a. a(JSONObject) wraps that
 * output as "message" with "cypher" 3, or falls back to the plain JSON text with "cypher" 0.
 */
package com.bytedance.sdk.openadsdk.api.b;

import android.text.TextUtils;

import java.security.SecureRandom;

import org.json.JSONObject;

public class b_2 {
	public static String a(String message)	{
		if (TextUtils.isEmpty(message)) {
			return message;
		}
		String key = a();
		String xKey = a(key, 32);
		String iv = b();
		String encrypted = null;
		if (xKey != null && iv != null)	{
			encrypted = a_2.a(message, iv, xKey);
		}
		// The unswapped key is the one placed in the output, so a reader must swap its halves
		// again.
		return "3" + key + iv + encrypted;
	}

	public static JSONObject a(JSONObject data)	{
		JSONObject json = new JSONObject();
		if (data == null) {
			return json;
		}
		try {
			String message = a(data.toString());
			if (!TextUtils.isEmpty(message)) {
				json.put("message", message);
				json.put("cypher", 3);
			} else {
				json.put("message", data.toString());
				json.put("cypher", 0);
			}
		} catch (Throwable t) {
			try {
				json.put("message", data.toString());
				json.put("cypher", 0);
			} catch (Throwable t1) {
			}
		}
		return json;
	}

	public static String a( ) {
		String key = a(16);
		// 16 random bytes must convert to exactly 32 characters; any other length yields null.
		if (key == null || key.length() != 32) {
			return null;
		}
		return key;
	}

	/**
	 * Swaps the two halves of the string; e.g. "abcdef" with length 6 becomes "defabc". A null
	 * input or wrong length returns null.
	 */
	public static String a(String hex, int length) {
		if (hex == null || hex.length() != length)
			return null;
		int half = length / 2;
		return hex.substring(half, length) + hex.substring(0, half);
	}

	public static String b( ) {
		String iv =  a(8);
		if (iv == null || iv.length() != 16) {
			return null;
		}
		return iv;
	}

	public static String a( int n ) {
		SecureRandom random = new SecureRandom();
		try {
			byte[] bytes = new byte[n];
			random.nextBytes(bytes);
			return c.a(bytes);
		} catch (Exception e) {
		}
		return null;
	}
}
