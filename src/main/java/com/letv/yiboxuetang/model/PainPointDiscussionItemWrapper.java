/*
 * Holds one page of PainPointDiscussionItem entries with int paging counters; it is not
 * Serializable.
 */
package com.letv.yiboxuetang.model;

import java.util.ArrayList;

public class PainPointDiscussionItemWrapper
{
	public int current_page;
	public ArrayList<PainPointDiscussionItem> data;
	public int from;
	public int last_page;
	public int per_page;
	public int to;
	public int total;

}
