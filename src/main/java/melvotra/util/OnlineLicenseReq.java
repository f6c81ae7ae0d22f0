/*
 * Sends one GET request per activation, with the key and host IDs as query parameters, and turns
 * the server's reply into a Response. The first line of the reply must be an integer error code.
 * All later lines are joined into one string, which callers read as the license or as the error
 * message.
 */
package melvotra.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import melvotra.Intl;

/**
 * Online activation: sends an activation key and this computer's host IDs to the activation
 * server, which answers with an error code on the first line and, below it, the license text
 * (code 0) or its message.
 */
public class OnlineLicenseReq {
	/** The activation server's address; the system property of this name overrides it. */
	public static final String PROP_URL = "melvotra.activation.url";
	private static final String DEFAULT_URL = "https://activate.vendor.example/activate";

	public static class Response {
		/** 0: license issued; -10: no connection; other: refused or failed */
		public int err;
		/** The license text, or the error's message */
		public String license;

		public boolean isError() {
			return err != 0;
		}

		public String getLicenseString() {
			return license;
		}

		public String getErrorString() {
			// A failed connection gets a fixed message; any other code is shown together with the
			// server's own text.
			if (err == -10) return Intl.intl("Unable to connect to the activation server.");
			return String.format(Intl.intl("Activation failed (%d): %s"), err, license);
		}
	}

	/**
	 * @throws java.net.ConnectException if the server can't be reached
	 */
	public static Response getAuth(String key, String hostid, String eth0) throws IOException, URISyntaxException {
		// Each value is form-encoded, so characters such as & or = cannot break the query.
		String url = String.format("%s?key=%s&hostid=%s&eth0=%s", System.getProperty(PROP_URL, DEFAULT_URL),
				enc(key), enc(hostid), enc(eth0));
		HttpURLConnection http = (HttpURLConnection) new URI(url).toURL().openConnection();
		// Thirty-second limits on connecting and on reading, so an unresponsive server ends in a
		// timeout exception instead of a hang.
		http.setConnectTimeout(30000);
		http.setReadTimeout(30000);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8))) {
			Response resp = new Response();
			resp.err = Integer.parseInt(in.readLine().trim());
			// The lines are rejoined with the platform separator, so the license text has this
			// system's line endings.
			resp.license = in.lines().collect(Collectors.joining(System.lineSeparator()));
			return resp;
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
