/*
 * Holds an age string, a can_continue flag and a test_counts int.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class ResultTestMain implements Serializable {

    private static final long serialVersionUID = 1L;
    public String age;
    public boolean can_continue;
    public int test_counts;
}
