/*
 * Wraps native Windows calls that read the system's proxy setting and a component's window handle.
 * It also holds a plain Java helper that turns a "host:port" string into the JVM's proxy system
 * properties. getProxyConfig returns the same "host:port" form that setJVMDefaultProxyProps
 * parses.
 */
package melvotra.util;

import java.awt.Component;

/**
 * Calls into Windows through the program's native library. Where that library is not loaded,
 * the native methods throw UnsatisfiedLinkError.
 */
public final class Win32Native {
	private Win32Native() {}

	/** @return the user's proxy from the Windows internet settings, "host:port", or "" for none */
	public static native String getProxyConfig();

	/**
	 * Makes the JVM's HTTP and HTTPS connections go through the proxy.
	 *
	 * @param proxy "host:port" (port 80 if left out), or "" for none
	 */
	public static void setJVMDefaultProxyProps(String proxy) {
		// With null or "", any proxy properties already set are left as they are.
		if (proxy == null || proxy.isEmpty()) return;
		// The last colon splits host from port. For example, "proxy:8080" gives host "proxy" and
		// port "8080"; with no colon the whole string is the host and the port is 80.
		int colon = proxy.lastIndexOf(':');
		String host = colon < 0 ? proxy : proxy.substring(0, colon);
		String port = colon < 0 ? "80" : proxy.substring(colon + 1);
		// Both schemes get the same host and port.
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", host);
			System.setProperty(scheme + ".proxyPort", port);
		}
	}

	/** @return the native window handle of the component's window, 0 if it has none */
	public static native long findHwnd(Component component);
}
