/*
 * Serializable record with bilingual text and voice strings, a parent id, an index and a float
 * rectangle (start_x, start_y, width, height).
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class HotItem implements Serializable {
  private static final long serialVersionUID = -2416860855280253264L;
  public int id;
  public int p_id;
  public int index;
  public String content_zh;
  public String content_en;
  public String voice_zh;
  public String voice_en;
  public float start_x;
  public float start_y;
  public float width;
  public float height;
}
