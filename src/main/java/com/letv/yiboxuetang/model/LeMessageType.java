/*
 * Content kind of a LeMessage, fixed when the message is constructed.
 */
package com.letv.yiboxuetang.model;

public enum LeMessageType {
    NONE, TXT, IMAGE, LOCATION, VOICE, VIDEO, FILE;
}
