// Stand-in for the feedback SDK's com.customer.feedback.sdk.util.UploadListener: told whether an
// upload went through.
package com.customer.feedback.sdk.util;

public interface UploadListener {
    void onUploaded(boolean result);
}
