// Stand-in for the feedback SDK's com.customer.feedback.sdk.FeedbackHelper: holds the settings the
// app gives (privacy consent, app name, data region, log reminder, device id, upload listener) and
// opens the help and feedback screen, which sends the user's feedback to the feedback server; it
// forwards its callbacks to the listeners given.
// The server's base address is the system property "feedback.baseUrl" (default: this machine).
package com.customer.feedback.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.customer.feedback.sdk.activity.FeedbackActivity;

public final class FeedbackHelper {

    public interface UploadListener {
        void onUploaded(boolean success);
    }

    /** Told the result of a request: whether it went through, its message and its data. */
    public interface DataCallBack {
        void onResult(boolean success, String msg, Object data);
    }

    /** Asked to upload the app's own log. */
    public interface CustomerLogCallback {
        void startUploadCustomerLog();
    }

    /** The SDK's forwarders of its callbacks (one-letter members as the app calls them). */
    public static final class Companion {
        public static void c(DataCallBack callback, boolean success, String msg, Integer code) {
            callback.onResult(success, msg, code);
        }
    }

    public static void a(DataCallBack callback, boolean success, String msg, String data) {
        callback.onResult(success, msg, data);
    }

    public static void a(UploadListener listener, boolean success) {
        listener.onUploaded(success);
    }

    public static void c(UploadListener listener, boolean success) {
        listener.onUploaded(success);
    }

    public static void d(CustomerLogCallback callback) {
        callback.startUploadCustomerLog();
    }

    private static volatile FeedbackHelper instance;
    private static volatile UploadListener uploadListener;
    private static volatile boolean privacyAgreed;
    private static volatile int appNameResId;
    private static volatile int dataSavedCountry;
    private static volatile boolean logReminder;
    private static volatile String id = "";

    private final Context context;

    private FeedbackHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FeedbackHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FeedbackHelper.class) {
                if (instance == null) instance = new FeedbackHelper(context);
            }
        }
        return instance;
    }

    public static void setUploadListener(UploadListener listener) {
        uploadListener = listener;
    }

    public static UploadListener getUploadListener() {
        return uploadListener;
    }

    public static void setUserPrivacyBehaviorAgree(boolean agree, boolean remember) {
        privacyAgreed = agree;
    }

    public static boolean isUserPrivacyBehaviorAgree() {
        return privacyAgreed;
    }

    public static void clearPrivacyBehaviorAgree(Context context) {
        privacyAgreed = false;
    }

    public static void setAppNameResId(int resId) {
        appNameResId = resId;
    }

    public static int getAppNameResId() {
        return appNameResId;
    }

    public static void setDataSavedCountry(int country) {
        dataSavedCountry = country;
    }

    public static void setLogReminder(boolean remind) {
        logReminder = remind;
    }

    public static void setId(String deviceId) {
        id = deviceId == null ? "" : deviceId;
    }

    public static String getId() {
        return id;
    }

    /** Address of the feedback server. */
    public static String getServerUrl() {
        return System.getProperty("feedback.baseUrl", "http://localhost:8080");
    }

    /** Opens the help and feedback screen. */
    public void openFeedback(Activity activity) {
        Context from = activity != null ? activity : context;
        Intent intent = new Intent(from, FeedbackActivity.class);
        if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }
}
