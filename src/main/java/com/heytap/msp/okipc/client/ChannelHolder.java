/*
 * Keeps one process-wide IChannel proxy, together with the ServiceConnection and Intent that
 * produced it, so later calls can reuse a bound channel. bindChannel stores all three after
 * registering a death watcher. When that binder dies, the watcher clears all three, but only if
 * the dead proxy is still the stored one.
 */
package com.heytap.msp.okipc.client;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.heytap.msp.okipc.aidl.IChannel;

public final class ChannelHolder {

    public static final class SingletonHolder {
        public static final ChannelHolder INSTANCE = new ChannelHolder();
    }

    /**
     * volatile 为了多线程可见性
     */
    public volatile IChannel channel;
    public ServiceConnection connection;

    /**
     * 绑定的Intent
     */
    public Intent intent;

    /**
     * bind channel
     */
    public final synchronized IChannel bindChannel(final Intent intent, final ServiceConnection connection, final IBinder binder) {
        // A death link is registered before any field is set, so a channel whose link fails with
        // RemoteException is not stored and the caller gets null.
        final IChannel channel = IChannel.Stub.asInterface(binder);

        try {
            channel.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    // 如果死的不是最新的Channel，是老的，那么新的还活着，就不需要清空
                    synchronized (ChannelHolder.class) {
                        // Identity check: if a newer channel has replaced this one, the newer
                        // entry stays intact.
                        if (ChannelHolder.this.channel == channel) {
                            ChannelHolder holder = ChannelHolder.this;
                            synchronized (holder) {
                                holder.channel = null;
                                holder.connection = null;
                                holder.intent = null;
                            }
                        }
                    }
                }
            }, 0);
        } catch (RemoteException exc) {
            return null;
        }

        this.channel = channel;
        this.connection = connection;
        this.intent = intent;
        return channel;
    }
}
