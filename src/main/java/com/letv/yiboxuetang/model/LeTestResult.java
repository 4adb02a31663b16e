/*
 * Combines an Info, a list of Recentlty_scores and one Recently_test_result into one serializable
 * result.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class LeTestResult implements Serializable {

    private static final long serialVersionUID = 1L;
    public Info info;
    public List<Recentlty_scores> recently_scores;
    public Recently_test_result recently_test_result;
}
