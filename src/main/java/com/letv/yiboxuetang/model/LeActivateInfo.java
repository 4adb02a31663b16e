/*
 * Serializable activation record for a machine id, with activation, expiry and audit timestamps as
 * strings and an expired flag.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class LeActivateInfo implements Serializable {
  private static final long serialVersionUID = 1L;
  public String created_at;
  public String updated_at;
  public String deleted_at;
  public String machine_id;
  public String activated_at;
  public String expired_at;
  public boolean is_expired;
}
