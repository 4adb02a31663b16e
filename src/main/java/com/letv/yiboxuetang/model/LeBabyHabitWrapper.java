/*
 * Serializable page of BabyHabit data with total, page size, current and last page, and the
 * from/to range of this page.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class LeBabyHabitWrapper implements Serializable {

  private static final long serialVersionUID = 1L;

  public int total;
  public int per_page;
  public int current_page;
  public int last_page;
  public int from;
  public int to;
  public List<BabyHabit> data;
}
