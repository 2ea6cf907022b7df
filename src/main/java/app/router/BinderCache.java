/*
 * Caches binders by string key and drops each one when its process dies, through a death recipient
 * that removes the entry by that key.
 */
package app.router;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import n4.Logger;

public final class BinderCache {

    public static volatile BinderCache instance;

    public final Map binders = Collections.synchronizedMap(new HashMap());

    public final void register(String key, IBinder binder) {
        // Stores the binder before linking; if linkToDeath throws because the binder is already
        // dead, the entry is removed again and a warning is logged when Logger.enabled is set.
        this.binders.put(key, binder);
        try {
            binder.linkToDeath(new BinderDeathRecipient(this, key), 0);
        } catch (RemoteException e) {
            this.binders.remove(key);
            String msg = e.toString();
            if (Logger.enabled) {
                Log.w("Prinodor->BinderCache", msg == null ? "" : msg);
            }
        }
    }

}
