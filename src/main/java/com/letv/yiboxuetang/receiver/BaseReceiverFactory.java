/*
 * Registers one anonymous BroadcastReceiver that passes each broadcast to the given Communication.
 * A new build unregisters the previous receiver first, and destroyBuildReceiver unregisters and
 * forgets it.
 */
package com.letv.yiboxuetang.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A ReceiverFactory holding one receiver at a time.
 */
public class BaseReceiverFactory implements ReceiverFactory {

    private BroadcastReceiver receiver;

    public static ReceiverFactory getInstance() {
        // Each call returns a new factory, so the factory that built a receiver must be kept to
        // destroy it.
        return new BaseReceiverFactory();
    }

    @Override
    public void buildReceiver(Context context, IntentFilter filter, final Communication communication) {
        // A second build replaces the first receiver instead of leaving both registered.
        destroyBuildReceiver(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                communication.startCommunicate(context, intent);
            }
        };
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void destroyBuildReceiver(Context context) {
        if (receiver != null) {
            // Must get the context that registered the receiver, since unregistering goes through
            // that context.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
