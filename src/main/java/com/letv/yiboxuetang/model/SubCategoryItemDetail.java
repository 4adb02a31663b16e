/*
 * Repeats the SubCategoryItem fields without extending it and adds voice, explanation and story
 * strings, so shared fields must be kept in step by hand.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class SubCategoryItemDetail implements Serializable {

	private static final long serialVersionUID = -2416860855280253264L;

	public int id;
	public String name;
	public int p_id;
	public int enabled;
	public String img;
	public String voice;
	public String explain;        
	public String explain_voice;        
	public String story_name;        
	public String story_voice;        

}
