/*
 * Stand-in for the RLM client library's com.reprisesoftware.rlm.RlmException (not available here):
 * a failure with an RLM status code. Called members only.
 */
package com.reprisesoftware.rlm;

public class RlmException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int d_code;

    public RlmException(int code, String message) {
        super(message);
        d_code = code;
    }

    public int getCode() {
        return d_code;
    }
}
