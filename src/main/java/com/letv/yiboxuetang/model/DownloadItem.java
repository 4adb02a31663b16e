/*
 * Plain serializable record for one download entry, holding state, time, labels, url, picture, id,
 * progress and a selection flag.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class DownloadItem implements Serializable{

    private static final long serialVersionUID = 1L;

    public String downloadstate;
    public long dtime;
    public String name;
    public String title;
    public String url;
    public String pic;
    public int id;
    public int progress;

    public boolean selected;
}
