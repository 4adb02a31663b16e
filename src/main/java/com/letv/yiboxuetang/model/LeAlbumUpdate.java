/*
 * Used by LeEpisode.album_updated_at; holds a date string, timezone type number and timezone name.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class LeAlbumUpdate implements Serializable {

  private static final long serialVersionUID = 1L;

  public String date;
  public int timezone_type;
  public String timezone;
}
