/*
 * Holds one scored period with action and test scores, listed in LeTestResult.recently_scores.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class Recentlty_scores implements Serializable {

    private static final long serialVersionUID = 1L;
    public int action_score;
    public String date_from;
    public String date_to;
    public int period;
    public int test_score;
    public String title;
}
