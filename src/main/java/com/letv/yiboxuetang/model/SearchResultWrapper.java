/*
 * Collects search results in four lists, one per SearchAbstract subtype; each list is null until
 * assigned.
 */
package com.letv.yiboxuetang.model;

import java.util.ArrayList;

public class SearchResultWrapper {
	
//教材Xueban_Books
//乐帖Xueban_Albums
//课程Albums
//小单元Episodes
	
	public ArrayList<SearchXueBanAlbum> xueban_albums;
	public ArrayList<SearchXueBanBook> xueban_books;
	public ArrayList<SearchAlbum> albums;
	public ArrayList<SearchEpisode> episodes;
	
}
