/*
 * Forwards MspSdk's process-crash notice to a KitCrashCallback, which turns kit access and kit
 * mode off and clears the kit-started flag.
 */
package app.crash;

import com.heytap.mspsdk.MspSdk;

import app.kit.KitCrashCallback;

/**
 * Told by MspSdk when a kit process dies.
 */
public final class MspCrashListener implements MspSdk.ProcessCrashListener {

    public final KitCrashCallback callback;

    public MspCrashListener(KitCrashCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProcessCrash(String processName) {
        callback.onCrash(processName);
    }
}
