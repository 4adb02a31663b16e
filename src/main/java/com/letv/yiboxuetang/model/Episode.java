/*
 * Minimal serializable episode record: its id, owning album id, title and sort position.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class Episode implements Serializable{

    private static final long serialVersionUID = 1L;

    public int id;
    public int album_id;
    public String title;
    public int sort;
}
