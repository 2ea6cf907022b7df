/*
 * Connects a service binding to a waiting call: each of the three binding callbacks counts down
 * the shared latch, so a thread waiting on it resumes. A successful connection stores the binder
 * in the ChannelHolder singleton and reports connectEnd. A disconnect reports disconnect and fails
 * the call.
 */
package com.heytap.msp.okipc.client;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import ipc.AbstractIpcCall;

import java.util.concurrent.CountDownLatch;

public final class ServiceConnectionImpl implements ServiceConnection {

    public final IPCClient client;
    public final Intent intent;
    public final AbstractIpcCall callEvent;
    public final CountDownLatch latch;

    public ServiceConnectionImpl(IPCClient client, Intent intent, AbstractIpcCall callEvent, CountDownLatch latch) {
        this.client = client;
        this.intent = intent;
        this.callEvent = callEvent;
        this.latch = latch;
    }

    /**
     * Called if the service failed the binding when we use the
     * bindService method.
     */
    @Override
    public final void onNullBinding(ComponentName name) {
        // No channel is stored here, so the waiter resumes without one.
        latch.countDown();
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        ChannelHolder.SingletonHolder.INSTANCE.bindChannel(intent, this, binder);
        // connectEnd and the countdown still happen when bindChannel returns null because its
        // death link failed.
        IPCClient.eventListenerOf(callEvent).connectEnd(callEvent);
        latch.countDown();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        AbstractIpcCall call = callEvent;
        IPCClient.eventListenerOf(call).disconnect(call);
        latch.countDown();
        // Failing after the countdown releases the waiter even if fail or its listeners throw.
        call.fail(new RemoteException("binderDied"));
    }
}
