package com.bytedance.sdk.openadsdk.api.a;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class a_2 {
	// Checks the host name against the peer's certificate as the platform's default verifier does
	public static final HostnameVerifier a = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
}
