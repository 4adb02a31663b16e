/*
 * Holds one page of LeSysMessage entries with int paging counters; nothing here checks the
 * counters against the list size.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class LeSysMessageWrapper implements Serializable
{

	private static final long serialVersionUID = 1L;
	public int current_page ;
	/**
	 * Same paging fields as LePlayListItemWrapper; null until assigned.
	 */
	public List<LeSysMessage> data;
	public int from ;
	public int last_page ;
	public int per_page ;
	public int to ;
	public int total;

}
