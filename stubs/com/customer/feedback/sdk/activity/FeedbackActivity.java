// Stand-in for the feedback SDK's com.customer.feedback.sdk.activity.FeedbackActivity: the help
// and feedback screen. The user writes a message and sends it; it goes as JSON {id, app, content}
// to <feedback server>/feedback-app/feedback, and the upload listener hears whether it arrived.
package com.customer.feedback.sdk.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.customer.feedback.sdk.FeedbackHelper;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad * 2, pad, pad);

        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setText("Help and feedback");
        root.addView(title);

        TextView app = new TextView(this);
        int nameRes = FeedbackHelper.getAppNameResId();
        app.setText(nameRes != 0 ? getString(nameRes) : getApplicationInfo().loadLabel(getPackageManager()));
        root.addView(app);

        EditText input = new EditText(this);
        input.setHint("Describe the problem");
        input.setMinLines(4);
        root.addView(input);

        Button send = new Button(this);
        send.setText("Send feedback");
        send.setOnClickListener(v -> send(input.getText().toString()));
        root.addView(send);

        statusView = new TextView(this);
        root.addView(statusView);
        setContentView(root);
    }

    private void send(String content) {
        String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        new Thread(() -> {
            boolean ok = post(content, appName);
            runOnUiThread(() -> {
                statusView.setText(ok ? "Feedback sent" : "Feedback could not be sent");
                FeedbackHelper.UploadListener listener = FeedbackHelper.getUploadListener();
                if (listener != null) listener.onUploaded(ok);
            });
        }, "feedback-upload").start();
    }

    private static boolean post(String content, String appName) {
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("id", FeedbackHelper.getId());
            body.put("app", appName);
            body.put("content", content);
            conn = (HttpURLConnection) new URL(FeedbackHelper.getServerUrl() + "/feedback-app/feedback")
                    .openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
