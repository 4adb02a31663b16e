/*
 * Whether a message is sent or received, with NONE for neither.
 */
package com.letv.yiboxuetang.model;

public enum LeMessageDirection {
    NONE, RECEIVE, SEND;
}
