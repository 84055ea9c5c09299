/*
 * Sends one HTTPS GET or POST and returns the response body as a string, or null when anything
 * fails. The public a(boolean, String, byte[]) first builds a socket factory from the platform's
 * default X509 trust manager (b() feeds a(X509TrustManager)) and installs it before opening the
 * connection. It then writes the body when posting, reads the whole stream for 2xx replies, and
 * decodes it with the charset parsed from Content-Type. One shared instance is created lazily
 * through the holder a_2 and handed out by a().
 */
package com.bytedance.sdk.openadsdk.api.a;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class c {
	public String a(boolean isPost, String urlString, byte[] body) {
		HttpsURLConnection connection = null;
		try {
			URL url = new URL( urlString );
			// Sets the default factory for every HttpsURLConnection in the process, on each call.
			// It has to run before openConnection, because a connection takes the default when it
			// is created.
			HttpsURLConnection.setDefaultSSLSocketFactory(a(b()));
			connection = (HttpsURLConnection)url.openConnection();
			// The 5000 ms limit bounds only connecting, not reading.
			connection.setConnectTimeout( 5000 );
			connection.setHostnameVerifier( com.bytedance.sdk.openadsdk.api.a.a_2.a );
			// A POST needs a non-empty body; isPost with a null or empty body is sent as GET.
			if ( isPost && body != null && body.length > 0 ) {
				connection.setRequestMethod( "POST" );
				connection.setDoOutput( true );
				// Content-Length is fixed at body.length, so the connection does not buffer the
				// body, and exactly that many bytes must be written.
				connection.setFixedLengthStreamingMode( body.length );
				OutputStream os = new BufferedOutputStream( connection.getOutputStream() );
				os.write(body);
				os.flush();
				os.close();
			} else {
				connection.setRequestMethod( "GET" );
			}

			// Reading the code performs the request. Only 200–299 decodes a body; e.g. 404 skips
			// the block and ends in null.
			int rc = connection.getResponseCode();
			if ( rc >= HttpURLConnection.HTTP_OK && rc < HttpURLConnection.HTTP_MULT_CHOICE )
			{
				String type = connection.getHeaderField( "Content-Type" );
				// For example, "text/html; charset=ISO-8859-1" gives "ISO-8859-1", and a missing
				// header gives "utf-8".
				String charset = a( type, "utf-8" );
				return new String( a( connection.getInputStream(), 1024 ), charset );
			}
		} catch (Exception e ) {
			// Any failure, including an unknown charset name, is printed and the method returns
			// null.
			e.printStackTrace();
		} finally {
			if (connection != null) {
				try {
					connection.disconnect();
				} catch ( Exception e ) {
				}
			}
		}
		return null;
	}

	/**
	 * Reads to end of stream in bufSize chunks and closes the stream. A null stream returns null,
	 * and a size below 1 is raised to 1 so read always gets a non-empty buffer.
	 */
	private static byte[] a(InputStream is, int bufSize ) throws IOException
	{
		if ( is == null )
			return null;
		if ( bufSize < 1 )
			bufSize = 1;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buf = new byte[bufSize];
		while ( true )
		{
			int len = is.read( buf );
			if ( len == -1 )
				break;
			os.write( buf, 0, len );
		}
		os.close();
		is.close();
		return os.toByteArray();
	}

	// Reads the charset parameter of a Content-Type header, or returns the default
	private static String a( String contentType, String def ) {
		if ( contentType != null )
		{
			String[] params = contentType.split( ";", 0 );
			// Starts at 1 to skip the media type before the first ';'. Names match
			// case-sensitively and the value comes back untrimmed of quotes.
			for ( int i = 1; i < params.length; i++ )
			{
				String[] pair = params[i].trim().split( "=", 0 );
				if ( pair.length == 2 )
				{
					if ( pair[0].equals( "charset" ) )
						return pair[1];
				}
			}
		}
		return def;
	}

	/**
	 * Null key managers mean no client certificate, and null randomness uses the default source.
	 * Any GeneralSecurityException becomes an IOException.
	 */
	private SSLSocketFactory a(X509TrustManager x509TrustManager) throws IOException {
		SSLSocketFactory socketFactory;
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[]{x509TrustManager}, null);
			socketFactory = sslContext.getSocketFactory();
		} catch (GeneralSecurityException e) {
			throw new IOException("No System TLS", e);
		}
		return socketFactory;
	}

	/**
	 * A null KeyStore makes the factory use the system trust store. Anything other than exactly
	 * one X509TrustManager raises IllegalStateException, which the caller's catch-all also
	 * absorbs.
	 */
	private X509TrustManager b() throws IOException {
		X509TrustManager trustManager;
		try {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
					TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
			if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
				throw new IllegalStateException(
						"Unexpected default trust managers:" + Arrays.toString(trustManagers));
			}
			trustManager = (X509TrustManager) trustManagers[0];
		} catch (GeneralSecurityException e) {
			throw new IOException("No System TLS", e);
		}
		return trustManager;
	}

	private c() {
	}

	public static c a() {
		return a_2.a;
	}

	/**
	 * Class initialisation runs on the first a() call, and the JVM makes it happen once even
	 * across threads.
	 */
	private static final class a_2 {
		private static final c a = new c();
	}
}
