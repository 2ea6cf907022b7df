// Stand-in for an inner piece of the feedback SDK (com.customer.feedback.sdk.feedbacka): the
// listener slot that the app notifies of the requests it made, and the SDK's result callback type.
package com.customer.feedback.sdk;

import com.customer.feedback.sdk.model.RequestData;
import java.util.List;

public final class feedbacka {
    private feedbacka() {
    }

    public interface RequestListener {
        void onRequestMade(List<RequestData> requests);
    }

    public interface feedbackb {
        void onResult(boolean result, String msg, Object code);
    }

    /** The SDK's request listener; null while no feedback screen listens. */
    public static volatile RequestListener f;
}
