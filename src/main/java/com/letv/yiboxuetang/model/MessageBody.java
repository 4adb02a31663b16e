/*
 * An empty class with no fields or methods at all.
 */
package com.letv.yiboxuetang.model;

public class MessageBody {

}
