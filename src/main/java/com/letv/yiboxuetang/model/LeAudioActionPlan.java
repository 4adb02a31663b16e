/*
 * Serializable plan tying a plan, test and interaction id and a date string to its list of
 * LeAudioActionItem entries.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class LeAudioActionPlan implements Serializable{

    private static final long serialVersionUID = 1L;

    public int action_plan_id;
    public int test_id;
    public int interaction_id;
    public String date;
    public List<LeAudioActionItem> actions;

}
