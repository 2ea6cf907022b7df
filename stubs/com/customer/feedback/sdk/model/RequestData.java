// Stand-in for the feedback SDK's com.customer.feedback.sdk.model.RequestData: one key/value of a
// request the app made.
package com.customer.feedback.sdk.model;

public final class RequestData {
    public final String key;
    public final String value;

    private RequestData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /** Null when the key is empty. */
    public static RequestData fromString(String key, String value) {
        if (key == null || key.isEmpty()) return null;
        return new RequestData(key, value);
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
