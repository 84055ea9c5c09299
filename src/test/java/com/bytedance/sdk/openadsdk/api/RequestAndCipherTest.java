/*
 * Drives the request and cipher calls straight from a JUnit test on the shared SDK test base, so
 * the game is not started. The request tests read the echoed method, query and body back as JSON,
 * and treat a null result as a failed request. The cipher test unpacks the sealed message by hand
 * (a version character, a 32-character hex key, a 16-character hex IV, then Base64 ciphertext) and
 * decrypts it with the standard AES provider to show the plain JSON comes back unchanged.
 */
package com.bytedance.sdk.openadsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.openadsdk.api.a.c;
import com.bytedance.sdk.openadsdk.api.b.b_2;
import com.galvarel.common.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The request helper (api.a.c) against the server stand-in, and the message cipher (api.b.b_2). */
public class RequestAndCipherTest extends SdkTestBase {

    private static final String ECHO = "https://r.sdk.example/v1/echo";

    @Test
    public void getsAndPostsTheReplyText() throws Exception {
        JSONObject get = new JSONObject(c.a().a(false, ECHO + "?a=1", null));
        assertEquals("GET", get.getString("method"));
        assertEquals("1", get.getJSONObject("query").getString("a"));

        // The body holds a non-ASCII character, so the echoed text matching it shows the bytes
        // went out and came back as UTF-8.
        JSONObject post = new JSONObject(c.a().a(true, ECHO, "{\"k\":\"值\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("POST", post.getString("method"));
        assertEquals("{\"k\":\"值\"}", post.getString("body"));

        // A POST asked for with an empty byte array is expected to reach the server as a GET.
        assertEquals("GET", new JSONObject(c.a().a(true, ECHO, new byte[0])).getString("method")); // nothing to post
    }

    @Test
    public void failuresGiveNull() throws Exception {
        assertNull(c.a().a(false, "https://r.sdk.example/v1/no-such-path", null)); // 404
        assertNull(c.a().a(true, "https://127.0.0.1:1/v1/echo", new byte[] {1})); // nobody listens
        // Resolving the name and calling by address reaches the same server, but the name in the
        // URL then differs from the one the certificate was issued for.
        String ip = InetAddress.getByName("r.sdk.example").getHostAddress();
        assertNull(c.a().a(false, "https://" + ip + "/v1/echo", null)); // the certificate is not for that name
    }

    @Test
    public void encryptsTheMessageWithTheSwappedKey() throws Exception {
        JSONObject data = new JSONObject().put("uid", 10001).put("name", "玩家");
        JSONObject sealed = b_2.a(data);
        assertEquals(3, sealed.getInt("cypher"));
        String message = sealed.getString("message");
        // Layout of the message: index 0 is the version, 1 to 32 the key, 33 to 48 the IV, and 49
        // onward the Base64 ciphertext.
        String key = message.substring(1, 33), iv = message.substring(33, 49);
        assertEquals('3', message.charAt(0));
        assertTrue(key.matches("[0-9a-f]{32}") && iv.matches("[0-9a-f]{16}"));

        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The AES key is the hex key with its halves swapped; for "0123456789abcdef" +
        // "fedcba9876543210" it is "fedcba9876543210" + "0123456789abcdef". Taken as 32 ASCII
        // bytes this gives an AES-256 key, and the 16-byte IV matches the AES block size.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec((key.substring(16) + key.substring(0, 16)).getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.US_ASCII)));
        byte[] plain = aes.doFinal(Base64.getDecoder().decode(message.substring(49)));
        assertEquals(data.toString(), new String(plain, StandardCharsets.UTF_8));

        assertTrue(!key.equals(b_2.a(data).getString("message").substring(1, 33))); // a fresh key each time
        // The String overload is expected to give back empty text for empty input, not a sealed
        // object.
        assertEquals("", b_2.a(""));
    }
}
