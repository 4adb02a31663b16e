/*
 * Serializable banner record: image url and link url, type, category and catalog, target album and
 * entity ids, sort order, enabled value and string timestamps.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class LeBanner implements Serializable{

    private static final long serialVersionUID = 1L;

    public int    id;
    public String type;
    public int category;
    public String catalog;
    public String banner_url;
    public String link_url;
    public String channel;
    public int    album_id;
    public int    entity_id;
    public int    sort;
    public int    enabled;
    public String created_at;
    public String updated_at;
    public String deleted_at;
}
