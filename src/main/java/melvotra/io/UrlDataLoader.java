/*
 * Fetches the body at a URL as one UTF-8 string. For HTTPS, the connection gets a TLS context
 * built on the given trust manager, plus the given hostname verifier, before it connects. Any HTTP
 * status of 400 or more becomes an IOException instead of a read.
 */
package melvotra.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Reads the text at a URL; HTTPS connections check the server with the given verifier and trust manager.
 */
public class UrlDataLoader {

	private final URL d_url;
	private final HostnameVerifier d_verifier;
	private final X509TrustManager d_trustManager;

	public UrlDataLoader(URL url, HostnameVerifier verifier, X509TrustManager trustManager) {
		d_url = url;
		d_verifier = verifier;
		d_trustManager = trustManager;
	}

	/**
	 * Connects, and reads the whole response as UTF-8 text.
	 * @throws IOException if the connection fails or the server answers with an error status.
	 */
	public String connectAndRead() throws IOException {
		URLConnection conn = d_url.openConnection();
		if (conn instanceof HttpsURLConnection) {
			HttpsURLConnection https = (HttpsURLConnection) conn;
			try {
				SSLContext ctx = SSLContext.getInstance("TLS");
				// No key managers are given and the default random source is used, so only
				// d_trustManager judges the server's certificates.
				ctx.init(null, new TrustManager[] { d_trustManager }, null);
				https.setSSLSocketFactory(ctx.getSocketFactory());
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
			https.setHostnameVerifier(d_verifier);
		}
		// HTTPS connections are HTTP connections too, so they also get this status check, while
		// other schemes skip it. getResponseCode connects, so the TLS settings above must be
		// applied before it.
		if (conn instanceof HttpURLConnection) {
			int status = ((HttpURLConnection) conn).getResponseCode();
			if (status >= 400)
				throw new IOException("HTTP " + status + " from " + d_url);
		}
		try (InputStream in = conn.getInputStream()) {
			// The charset in the response header is not consulted; the bytes are always decoded as
			// UTF-8.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
