/*
 * Serializable group holding AlbumCollectionItem entries in album_collection, plus its own name,
 * code, icon and int fields; the list is null until assigned.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CartoonCollectionItem implements Serializable{

	public static final long serialVersionUID = -4257722786038187337L;
	public ArrayList<AlbumCollectionItem> album_collection;
	public String catalog, code, created_at, deleted_at, icon, name, updated_at;
	public boolean enabled;
	public int  home_page, id, parent_id, sort;

}
