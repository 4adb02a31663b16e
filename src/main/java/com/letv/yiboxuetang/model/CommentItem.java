/*
 * Comment record holding its Member and public fields; not Serializable.
 */
package com.letv.yiboxuetang.model;

public class CommentItem {

	public Member member;
	public int id, enabled, foreign_id;
	public String category, comment, created_at, deleted_at, member_id, reply,
			updated_at;
}
