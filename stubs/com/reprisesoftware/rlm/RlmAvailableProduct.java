/*
 * Stand-in for the RLM client library's com.reprisesoftware.rlm.RlmAvailableProduct (not
 * available here): a product a license offers. Called members only. The stand-in handle reports
 * no products, so no instance ever exists.
 */
package com.reprisesoftware.rlm;

public class RlmAvailableProduct {
    private RlmAvailableProduct() {}

    public int getCount() {
        throw new IllegalStateException("the RLM stand-in offers no products");
    }

    public int getCurrentInUse() {
        throw new IllegalStateException("the RLM stand-in offers no products");
    }
}
