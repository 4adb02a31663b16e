/*
 * Serializable state of one device: a String id, name and version, numeric values such as power,
 * volume, disc and use sizes, lock and interval, network addresses, a nested LeActivateInfo,
 * profile fields (gender, dob, height, weight, avatar, age, tags) and flags for whether tags or a
 * test are still needed.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class LeMachine implements Serializable {
    private static final long serialVersionUID = 1L;
    public String             id;
    public int                power;
    public int                volume;
    public int                discsize;
    public int                marker;
    public int                usage;
    public int                usesize;
    public int                dispatch;
    public int                lock;
    public long               interval;
    public String             dev_addr;
    public String             name;
    public String             version;

    public LeActivateInfo activate;

    public String bind_code;
    public String ip;
    public String pro_addr;
    public String created_at;
    public String updated_at;
    public String deleted_at;
    public String url;
    public int    gender;
    public String dob;
    public String height;
    public String weight;
    public String avatar;
    public int age;
    public String tags;

    public boolean have_to_tags;
    public boolean have_to_test;
    public String unlock_time;
    public int   free;
}
