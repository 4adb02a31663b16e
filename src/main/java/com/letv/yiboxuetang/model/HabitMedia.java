/*
 * Serializable media entry tied to a habit by habitid, with name, play time and two play-state
 * strings.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class HabitMedia implements Serializable{

    private static final long serialVersionUID = 1L;

    public int id;
    public int habitid;
    public int is_customized;
    public String name;
    public String playtime;
    public String playstatus = "";
    public String PlayState;
}
