/*
 * Holds one page of LeRadio entries in data, with int paging counters this class leaves unchecked.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class LeRadioList implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public int current_page ;

	public List<LeRadio> data;
	
	public int from ;
	
	public int last_page ;
	
	public int per_page ;
	
	public int to ;
	public int total ;
}
