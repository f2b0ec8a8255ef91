/* Stand-in for Google Play billing's result (part of the IabHelper stand-in): a response code
 * and a message. */
package com.cynotro.rf.code.Shop.Billing_v3.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IAB result: " + message + " (response: " + response + ")";
    }
}
