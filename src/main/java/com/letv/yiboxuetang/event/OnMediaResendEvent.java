package com.letv.yiboxuetang.event;

import com.letv.yiboxuetang.adapter.SpeakForYouItem;

/**
 * EventBus event: the user tapped the error mark of a history item to send it again.
 */
public class OnMediaResendEvent {

    public final SpeakForYouItem item;

    public OnMediaResendEvent(SpeakForYouItem item) {
        this.item = item;
    }
}
