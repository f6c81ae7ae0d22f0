/*
 * Stand-in for the RLM client library's com.reprisesoftware.rlm.RlmHandle (not available here).
 * Called members only. The handle records where it was pointed and reports this computer's host
 * IDs, but it reads no license: no product is ever available, and every checkout through it
 * (RlmLicense) is refused.
 */
package com.reprisesoftware.rlm;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class RlmHandle {
    final String d_location;

    /**
     * @param location license file path or port@server; null when license is the license text
     * @param path     the program's folder
     * @param license  license text, or a key
     */
    public RlmHandle(String location, String path, String license) throws RlmException {
        d_location = location;
    }

    public void enableLogging(int flags) {}

    /**
     * Type 6 answers one "name=value" entry; the other types answer this computer's Ethernet
     * addresses (12 hex digits each), or one empty entry when it has none.
     */
    public String[] getAllHostIDs(int type) {
        List<String> ids = new ArrayList<>();
        if (type == 6) {
            try {
                ids.add("hostname=" + InetAddress.getLocalHost().getHostName());
            } catch (UnknownHostException e) {
                ids.add("hostname=localhost");
            }
        } else {
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    byte[] mac = ni.getHardwareAddress();
                    if (mac == null || mac.length != 6 || ni.isLoopback()) continue;
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) sb.append(String.format("%02x", b));
                    ids.add(sb.toString());
                }
            } catch (SocketException e) {
                // no interfaces to report
            }
            if (ids.isEmpty()) ids.add("");
        }
        return ids.toArray(new String[0]);
    }

    /** No license is read, so no product is available: always null. */
    public Vector<RlmAvailableProduct> getAvailableProducts(String product, String version) {
        return null;
    }

    public void close() {}
}
