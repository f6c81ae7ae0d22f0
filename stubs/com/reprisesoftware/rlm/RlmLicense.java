/*
 * Stand-in for the RLM client library's com.reprisesoftware.rlm.RlmLicense (not available here):
 * a checked-out license. Called members only. This stand-in refuses every checkout, so its
 * constructor always throws and no instance ever exists.
 */
package com.reprisesoftware.rlm;

public class RlmLicense {
    /** The status code of a refused checkout. */
    public static final int REFUSED = -1;

    public RlmLicense(RlmHandle handle, String product, String version, int count) throws RlmException {
        throw new RlmException(REFUSED, String.format(
            "No license for %s %s at \"%s\" (the RLM stand-in grants none)", product, version,
            handle.d_location == null ? "license text" : handle.d_location));
    }

    private static <T> T never() {
        throw new IllegalStateException("the RLM stand-in checks out no license");
    }

    public void checkin() { never(); }
    public boolean authCheck(String licenseLine) throws RlmException { return never(); }
    public int getAttrHealth() throws RlmException { return never(); }
    public int status() throws RlmException { return never(); }
    public boolean goodOnce() { return never(); }
    public boolean isRoaming() { return never(); }
    public int daysToExpiration() { return never(); }
    public int getCount() { return never(); }
    public String getHostID() { return never(); }
    public String getVersion() { return never(); }
    public String getLFPath() { return never(); }
    public String getProduct() { return never(); }
    public String getIssued() { return never(); }
    public String getContract() { return never(); }
    public String getServer() { return never(); }
    public String getExpiration() { return never(); }
}
