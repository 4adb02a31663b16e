/*
 * Holds one radio item as public fields: strings for text, images and url, ints for counts, ages
 * and lengths; no method reads or checks them.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class LeRadio implements Serializable {

	private static final long serialVersionUID = 1L;

	public String author;

	public int id;

	public String name;
	
	public String pic1;
	
	public int sort;
	
	public int agemin;
	public int agemax;
	
	public int reslen;
	
	public int ctime;
	public int avglen;
	public int sumcount;
	public int sumzan;
	public int sumhit;
	
	public String ctype;
	public String type;
	public String content;
	public String lines;
	public String lrc;
	public String pic2;
	public String url;
	
	public int state;
	
}
