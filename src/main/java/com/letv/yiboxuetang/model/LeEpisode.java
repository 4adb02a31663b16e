/*
 * Serializable episode record as a flat set of fields: the episode's id, title, url, content,
 * counts, length (a String here) and timestamps, album name, description, images, age range,
 * LeAlbumUpdate time and id, plus tags, icon, lines, price, sort and enabled values.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class LeEpisode implements Serializable {
  private static final long serialVersionUID = 1L;
  public int id;
  public String title;
  public int play_count;
  
  public String url;
  public String content;
  public int favorite_id;
  
  public String created_at;
  public String updated_at;
  public String deleted_at;
  
  public String length;
  
  public String album_name;
  public String album_description;
  public String album_cover;
  public String album_screenshot;
  public String album_age_interval;
  public LeAlbumUpdate album_updated_at;
  public int album_id;
  
  public String tags;
  public String extra_tags;
  public String growth_tags;
  public String age_interval;
  public String corner_icon;
  public String lines;
  
  public int price;
  public int sort;
  public int enabled;
  
}
