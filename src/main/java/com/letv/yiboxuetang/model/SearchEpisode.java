/*
 * Holds one search hit with the same fields as SearchAlbum plus an ArrayList of Episode and a
 * Category; the two share no code beyond SearchAbstract, so a field change in one must be copied
 * by hand to the other.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchEpisode extends SearchAbstract implements Serializable {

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
	
	public ArrayList<Episode> episodes;
	
	public Category category;

}
