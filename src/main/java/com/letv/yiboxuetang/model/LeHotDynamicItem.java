/*
 * Serializable feed entry: dub name and cover, the member's id, nickname, rank and avatar,
 * following and liked flags, media, bgm, tag and template strings, category name, play and like
 * counts, catalog and string timestamps.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class LeHotDynamicItem implements Serializable {
  private static final long serialVersionUID = 1L;
  public int id;
  public int entity_id;
  public String member_id;
  public String dub_name;
  public String dub_cover;

  public String member_nickname;
  public int member_rank;
  public String member_avatar;
  public boolean following;
  public boolean liked;

  public String av;
  public String merge_av;
  public String bgm;
  public String tag;
  public String story_template;

  public String category_name;
  public int play_count;
  public int like;

  public String catalog;

  public String created_at;
  public String updated_at;
  public String deleted_at;

  // 是否选中，true表示选中
  public boolean isChecked;
}
