/*
 * Holds the latest test score, total score, summary and a LeCatalog reference.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class Recently_test_result implements Serializable {

    private static final long serialVersionUID = 1L;
    public LeCatalog catalog;
    public int score;
    public String summary;
    public int total_score;
}
