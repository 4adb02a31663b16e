/*
 * Holds one page of LePrivateChannelItem entries in data, beside int page counters that this class
 * never checks against each other.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class LePrivateChannelList implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public int current_page ;

	public List<LePrivateChannelItem> data;
	
	public int from ;
	
	public int last_page ;
	
	public int per_page ;
	
	public int to ;
	public int total ;
}
