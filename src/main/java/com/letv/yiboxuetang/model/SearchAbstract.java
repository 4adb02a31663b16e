/*
 * Base class of SearchAlbum, SearchEpisode, SearchXueBanAlbum and SearchXueBanBook, holding field
 * aaa.
 */
package com.letv.yiboxuetang.model;

public abstract class SearchAbstract 
{
	public String aaa;

}
