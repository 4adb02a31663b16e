/*
 * Holds a member's id, names and avatar; it is not Serializable.
 */
package com.letv.yiboxuetang.model;

public class Member {
	public String id;
	public String nickname;
    public String avatar;
    public String callname;
}
