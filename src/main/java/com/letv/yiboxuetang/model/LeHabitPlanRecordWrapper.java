/*
 * Serializable grouping of HabitPlan records under one date tag string.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LeHabitPlanRecordWrapper implements Serializable{

    private static final long serialVersionUID = 1L;

    public String dateTag;
    public ArrayList<HabitPlan> list;
}
