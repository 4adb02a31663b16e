package com.letv.yiboxuetang.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts of a receiver built by a ReceiverFactory.
 */
public interface Communication {
    void startCommunicate(Context context, Intent intent);
}
