/*
 * Holds profile counters for a user, referenced from LeUser.profile, with member_id kept as a
 * String.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class LeUserProfile implements Serializable {

	private static final long serialVersionUID = 1L;
	public String created_at;
	public String deleted_at;
	public int follower;
	public int following;
	public String member_id;
	public int rank;
	public int score;
	public String updated_at;
}
