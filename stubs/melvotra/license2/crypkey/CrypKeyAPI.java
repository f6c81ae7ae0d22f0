/*
 * Stand-in for the CrypKey SDK wrapper melvotra.license2.crypkey.CrypKeyAPI (the vendor's JNI
 * bridge to its licensing library, not available here). Called members only. It opens, but
 * grants nothing: this computer holds no authorization, no trial starts, no site key is accepted
 * and there is no license to remove.
 */
package melvotra.license2.crypkey;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class CrypKeyAPI {
    /** No authorization on this computer. */
    public static final int NOT_AUTHORIZED = -1;
    /** No trial can be started. */
    public static final int NO_TRIAL = -2;
    /** The site key was not accepted. */
    public static final int KEY_REFUSED = -3;
    /** There is no license to remove. */
    public static final int NO_LICENSE = -4;

    private CrypKeyAPI() {}

    public static int initCrypkey(String path, String masterKey, String userKey, int allowFloppy,
                                  int networkMaxCheckTime) {
        return 0;
    }

    public static void endCrypkey() {}

    /** Negative: an error; positive would mean waiting for a network license. */
    public static int getAuthorization2(int useUp) {
        return NOT_AUTHORIZED;
    }

    public static int readyToTryDays(int authBits, short count, short trialVersion, short flags) {
        return NO_TRIAL;
    }

    /** -1: the application itself is not authorized. */
    public static int getOption(int numOptionBits, int option) {
        return -1;
    }

    public static int getLevel(int numOptionBits) {
        return -1;
    }

    /** 0 perpetual, 1 days, 2 runs; anything else: no authorization. */
    public static int getAuthOpt() {
        return -1;
    }

    public static int getNumMultiUsers() {
        return 0;
    }

    public static int getNumUsed() {
        return 0;
    }

    public static int getNumAllowed() {
        return 0;
    }

    public static int saveSiteKey(String siteKey) {
        return KEY_REFUSED;
    }

    public static LMReturn killLicense() {
        return LMReturn.createFail(NO_LICENSE, explainErr(0, NO_LICENSE));
    }

    /** The code a user sends to get a site key: derived from this computer's name and addresses. */
    public static String getSiteCode2() {
        int h = 17;
        try {
            h = 31 * h + InetAddress.getLocalHost().getHostName().hashCode();
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null) h = 31 * h + java.util.Arrays.hashCode(mac);
            }
        } catch (Exception e) {
            // keep what was gathered
        }
        String hex = String.format("%08X", h);
        return hex.substring(0, 4) + "-" + hex.substring(4);
    }

    /** @param function the call that failed (1 authorization, 3 site key, 8 start, 9 trial) */
    public static String explainErr(int function, int error) {
        switch (error) {
            case 0: return "No error.";
            case NOT_AUTHORIZED: return "This computer holds no license (the CrypKey stand-in grants none).";
            case NO_TRIAL: return "No trial license can be started (the CrypKey stand-in grants none).";
            case KEY_REFUSED: return "The site key was not accepted (the CrypKey stand-in accepts none).";
            case NO_LICENSE: return "There is no license on this computer to remove.";
            default: return "Unknown license error " + error + ".";
        }
    }
}
