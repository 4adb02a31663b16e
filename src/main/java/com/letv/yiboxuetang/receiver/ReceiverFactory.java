package com.letv.yiboxuetang.receiver;

import android.content.Context;
import android.content.IntentFilter;

/**
 * Registers a receiver that hands its broadcasts to a Communication, and unregisters it.
 */
public interface ReceiverFactory {
    void buildReceiver(Context context, IntentFilter filter, Communication communication);

    void destroyBuildReceiver(Context context);
}
