/*
 * Serializable record with public fields: category_id is a String, while enabled, followers and id
 * are ints, and serialVersionUID is public.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class CarlaClassicVo implements Serializable {

	public static final long serialVersionUID = 1L;
	public String age_interval,author,cover,screenshot,catalog,category_id,
	corner_icon,created_at,deleted_at,growth_tags,lines,name,tags,updated_at,url;
	public int agefrom,ageto,followers,id,play_count,length,sort,enabled;
}
