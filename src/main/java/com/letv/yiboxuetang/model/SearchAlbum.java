/*
 * Holds one album search hit as public fields; counts are ints, while category_id and age_interval
 * stay strings.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

/**
 * SearchAbstract is not Serializable, so Java serialization leaves the inherited aaa field out.
 */
public class SearchAlbum extends SearchAbstract implements Serializable {

	private static final long serialVersionUID = -2416860855280253264L;
	
	public int id;
	
	public String name;         // 题目
	
	public String author;
	
	/**
	 * 描述
	 */
	public String description;
	
	/**
	 * 列表封面图url
	 */
	public String cover;
	public String screenshot;
	public int play_count;
	public int total_comment;
	public int followers; //追剧  关注
	public int total; 
	public int enabled;
	public int sort;
	public int score;
	
	public String corner_icon;
	public String catalog;
	public String tags;
	public String age_interval;
	public String category_id;
	
}
