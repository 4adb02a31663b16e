/*
 * Message lifecycle states; new LeMessage objects start as SUCCESS.
 */
package com.letv.yiboxuetang.model;

public enum LeMessageStatus {
	NONE, SUCCESS, INPROGRESS, FAIL, CREATE;
}
