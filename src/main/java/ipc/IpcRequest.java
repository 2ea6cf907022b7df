/*
 * Carries one outgoing call: a name and tag, an invocation method, a body and header entries, plus
 * a sender and channel that can be reassigned after construction.
 */
package ipc;

import androidx.annotation.NonNull;

import com.heytap.msp.okipc.IPCMethod;

public final class IpcRequest {
    public final BundleMap headers;
    public final String name;
    public final String tag;
    public String from;
    public final IPCMethod method;
    public final byte[] body;
    public String channel;

    @Override
    @NonNull
    public final String toString() {
        // Decodes the body with the platform default charset, which is only for display.
        return this.tag + ", " + this.name + "(" + this.method + ":" + this.channel + "), from:" + this.from + ", 1," + this.headers + "," + new String(this.body);
    }

    public IpcRequest(String name, String tag, IPCMethod method, byte[] body) {
        this.name = name;
        this.tag = tag;
        // A null method falls back to Service.
        this.method = method == null ? IPCMethod.Service : method;
        // Starts with a fixed default channel that callers may overwrite.
        this.channel = "com.oplus.framework.network.drs.action.DRS_CHANNEL";
        this.headers = new BundleMap();
        // A null body becomes empty, so toString never decodes null.
        if (body == null) {
            body = new byte[0];
        }
        this.body = body;
    }
}
