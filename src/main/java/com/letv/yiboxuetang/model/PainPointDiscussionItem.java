/*
 * Holds one comment with its author as a Member and replies as ChildrenDiscussionItem entries;
 * like is a String while if_like is a boolean.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PainPointDiscussionItem implements Serializable{

	private static final long serialVersionUID = 640591787590830627L;
	
	public int id;
	public String comment;
	public String created_at;
	public String like;
	public Member member;
	public ArrayList<ChildrenDiscussionItem> children_comments;
	public int pid;
	public String member_id;
	public boolean if_like;
}
