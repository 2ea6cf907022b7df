/*
 * Death recipient that removes its binder's key from the owning BinderCache map when the linked
 * process dies, then logs the removal.
 */
package app.router;

import android.os.IBinder;

import n4.Logger;

public final class BinderDeathRecipient implements IBinder.DeathRecipient {

    public final String key;
    public final BinderCache cache;

    public BinderDeathRecipient(BinderCache binderCache, String key) {
        this.cache = binderCache;
        this.key = key;
    }

    @Override
    public final void binderDied() {
        this.cache.binders.remove(this.key);
        Logger.debug("Prinodor->BinderCache", "unregister cached binder： " + this.key);
    }
}
