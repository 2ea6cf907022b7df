// Stand-in for the feedback SDK's com.customer.feedback.sdk.log.CustomerLogCallback: asked to
// upload the app's own log.
package com.customer.feedback.sdk.log;

public interface CustomerLogCallback {
    void startUploadCustomerLog();
}
