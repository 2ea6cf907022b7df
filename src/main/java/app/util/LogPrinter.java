/*
 * Writes app log lines to Android's log at five levels, printing only when
 * SystemAppChecker.isDebug() was true at construction or the controller forces logging. In debug
 * mode without forced logging, messages containing http are passed through LogSanitizer.maskUrl
 * first.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import app.privacy.LogSanitizer;
import app.logging.LogController;

public final class LogPrinter {

    public String tag;
    public final LogController controller;

    public final boolean enabled;

    public LogPrinter(LogController logController) {
        this.controller = logController;
        this.enabled = SystemAppChecker.isDebug();

        // If the controller or its app info is missing, the exception is swallowed, tag stays null
        // and the context is not set.
        try {
            this.tag = this.controller.appInfo.name;
            SystemAppChecker.setContext(this.controller.context);
        } catch (Throwable th) {
        }
    }

    public final void print(int level, String tag, String msg) {
        // A null controller makes output depend only on the debug flag; empty messages are never
        // printed.
        if ((controller == null || controller.forceEnabled || enabled)) {
            if (!TextUtils.isEmpty(msg)) {
                if (TextUtils.isEmpty(tag)) {
                    tag = "";
                }

                // Mask URLs unless the controller forces full logging
                if (!TextUtils.isEmpty(msg) && msg.contains("http") && enabled && (controller == null || !controller.forceEnabled)) {
                    msg = LogSanitizer.maskUrl(msg);
                }

                if (tag.contains("NearX-HLog_")) {
                    tag = tag.replace("NearX-HLog_", "");
                }

                // Tags are capped at 22 characters: a 30-character tag gives a 35-character full
                // tag, of which only the first 22, prefix included, are kept.
                String fullTag = "HLog-" + tag;
                if (fullTag.length() > 22) {
                    fullTag = fullTag.substring(0, 22);
                }

                String text = "[" + this.tag + "]" + msg;
                // Levels 1 to 5 map to verbose, debug, info, warn and error; any other level is
                // dropped silently.
                switch (level) {
                    case 1:
                        Log.v(fullTag, text);
                        return;
                    case 2:
                        Log.d(fullTag, text);
                        return;
                    case 3:
                        Log.i(fullTag, text);
                        return;
                    case 4:
                        Log.w(fullTag, text);
                        return;
                    case 5:
                        Log.e(fullTag, text);
                        return;
                    default:
                        return;
                }
            }
        }
    }

}
