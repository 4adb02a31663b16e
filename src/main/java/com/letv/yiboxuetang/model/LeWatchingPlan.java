/*
 * Holds one plan with its date strings, int ids and a list of LeResourceItem; MainPageResult
 * carries these in its clause list.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class LeWatchingPlan implements Serializable {

	private static final long serialVersionUID = 1L;
	public String according_to;
	public int clause_id;
	public String date;
	public String date_from;
	public String date_to;
	public List<LeResourceItem> resources;
	public int test_id;
	public int watching_plan_id;

}
