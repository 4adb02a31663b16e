/*
 * Holds one comment with its author and nested replies; initialize copies this item's member into
 * each direct reply's parentMember.
 */
package com.letv.yiboxuetang.model;

import java.util.ArrayList;

public class ChildrenDiscussionItem {

	public String created_at, comment, member_id;
	public int id, pid;

	public Member member;
	public ArrayList<ChildrenDiscussionItem> children_comments;

	public Member parentMember;

	/**
	 * It touches only direct replies, and does nothing when children_comments is null; call it
	 * after that list is filled.
	 */
	public void initialize() {
		if (children_comments != null) {
			for (ChildrenDiscussionItem item : children_comments) {
				item.parentMember = member;
			}

		}
	}

}
