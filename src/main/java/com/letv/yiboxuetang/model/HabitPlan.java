/*
 * Serializable habit plan record with ids, day and type numbers, names, info text and image, date
 * range, audio url and a time string.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class HabitPlan implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String macid;
    public String teacher_id;
    public int habit_id;
    public int day;
    public int ctype;
    public String name;
    public String created_at;
    public String updated_at;
    public String deleted_at;
    public int emc;
    public int    enable;
    public String img;
    public int    status;
    public String info_title;
    public String info_desc;
    public String info_img;
    public int    is_customized;
    /**
     * Defaults to true, so a new plan allows time editing until a caller clears it.
     */
    public boolean allowEditTime = true;
    public int    checked        = 0;           //默认不选中
    
    public String date_from;
    public String date_to;
    public String mp3_url;
    
    public String time;
}
