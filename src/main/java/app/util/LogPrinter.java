package app.util;

import android.text.TextUtils;
import android.util.Log;

import app.privacy.LogSanitizer;
import app.logging.LogController;

public final class LogPrinter {

    public String tag;
    public final LogController config;

    public final boolean enabled;

    public LogPrinter(LogController logController) {
        this.config = logController;
        this.enabled = SystemAppChecker.isDebug();

        try {
            this.tag = this.config.appInfo.name;
            SystemAppChecker.setContext(this.config.context);
        } catch (Throwable th) {
        }
    }

    public final void print(int i, String str, String str2) {
        boolean z = this.enabled;
        LogController logController = this.config;
        if ((logController == null || logController.forceEnabled || z)) {
            if (!TextUtils.isEmpty(str2)) {
                if (TextUtils.isEmpty(str)) {
                    str = "";
                }

                // Mask URLs unless the controller forces full logging
                if (!TextUtils.isEmpty(str2) && str2.contains("http") && z && (logController == null || !logController.forceEnabled)) {
                    str2 = LogSanitizer.maskUrl(str2);
                }

                String str3 = "HLog-";
                if (str.contains("NearX-HLog_")) {
                    str = str.replace("NearX-HLog_", "");
                }

                String str4 = str3 + str;
                if (str4.length() > 22) {
                    str4 = str4.substring(0, 22);
                }

                String str5 = "[" + this.tag + "]" + str2;
                switch (i) {
                    case 1:
                        Log.v(str4, str5);
                        return;
                    case 2:
                        Log.d(str4, str5);
                        return;
                    case 3:
                        Log.i(str4, str5);
                        return;
                    case 4:
                        Log.w(str4, str5);
                        return;
                    case 5:
                        Log.e(str4, str5);
                        return;
                    default:
                        return;
                }
            }
        }
    }

}
