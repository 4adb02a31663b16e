package com.letv.yiboxuetang.event;

/**
 * EventBus event: the user picked a word (a tag of TagsFragment).
 */
public class OnTextSelectEvent {

    public final String text;

    public OnTextSelectEvent(String text) {
        this.text = text;
    }
}
