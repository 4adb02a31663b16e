/*
 * Serializable set of six LeTestItemDetail entries, one per named area: language, cognition, fine
 * motion, muscle, social and self caring.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class LeCatalog implements Serializable {
  private static final long serialVersionUID = 1L;
  public LeTestItemDetail language;
  public LeTestItemDetail cognition;
  public LeTestItemDetail fine_motion;
  public LeTestItemDetail muscle;
  public LeTestItemDetail social;
  public LeTestItemDetail self_caring;
}
