package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class LePlayListItemWrapper implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public int current_page ;

	/**
	 * Elements are LePlayListItem, the items of one play list page.
	 */
	public List<LePlayListItem> data;
	
	public int from ;
	
	public int last_page ;
	
	public int per_page ;
	
	public int to ;
	public int total ;
}
