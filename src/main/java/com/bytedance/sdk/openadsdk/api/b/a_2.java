package com.bytedance.sdk.openadsdk.api.b;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Any failure gives null instead of an exception: a null argument, a key that is not 16, 24 or 32
 * bytes in UTF-8, or an iv that is not 16 bytes.
 */
public class a_2 {
	// AES/CBC/PKCS5Padding with the key's and the iv's characters as bytes; the cipher text in Base64 without line breaks
	public static String a(String message, String iv, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"),
					new IvParameterSpec(iv.getBytes("utf-8")));
			return Base64.encodeToString(cipher.doFinal(message.getBytes("utf-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}
