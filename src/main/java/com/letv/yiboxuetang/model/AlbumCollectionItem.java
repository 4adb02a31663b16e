/*
 * Serializable album bean whose private fields are reached only through getters and setters that
 * store and return values without checks. CartoonCollectionItem keeps these in its
 * album_collection list.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class AlbumCollectionItem implements Serializable{

	/**
	 * Java serialization compares this value when reading an instance back, and a changed value
	 * makes earlier serialized objects fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -6776211405785590696L;
	private boolean enabled;
	/**
	 * Unset int fields read as 0 and enabled as false, so a 0 id cannot be told apart from one
	 * never set.
	 */
	private int category_id, play_count, score, followers, id, sort, total,total_comment;
	/**
	 * Timestamps such as created_at, updated_at and deleted_at are plain strings that are never
	 * parsed here; unset strings are null.
	 */
	private String age_interval, corner_icon, cover, screenshot, deleted_at,author,catalog,
			created_at, description, name, tags,updated_at;
	
	/**
	 * Each accessor below only copies the field, so callers see whatever was last stored,
	 * including null.
	 */
	public String getAge_interval() {
		return age_interval;
	}

	public String getAuthor() {
		return author;
	}


	public String getCatalog() {
		return catalog;
	}

	

	public int getCategory_id() {
		return category_id;
	}

	public String getCorner_icon() {
		return corner_icon;
	}

	public String getCover() {
		return cover;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getDeleted_at() {
		return deleted_at;
	}

	public String getDescription() {
		return description;
	}

	public int getFollowers() {
		return followers;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPlay_count() {
		return play_count;
	}

	public int getScore() {
		return score;
	}

	public String getScreenshot() {
		return screenshot;
	}


	public int getSort() {
		return sort;
	}

	public String getTags() {
		return tags;
	}

	public int getTotal() {
		return total;
	}

	public int getTotal_comment() {
		return total_comment;
	}


	public String getUpdated_at() {
		return updated_at;
	}

	/**
	 * The boolean uses the is-prefix getter isEnabled rather than getEnabled, as the JavaBeans
	 * convention does for booleans.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	public void setAge_interval(String age_interval) {
		this.age_interval = age_interval;
	}


	public void setAuthor(String author) {
		this.author = author;
	}




	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	
	public void setCorner_icon(String corner_icon) {
		this.corner_icon = corner_icon;
	}



	public void setCover(String cover) {
		this.cover = cover;
	}


	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}


	public void setDeleted_at(String deleted_at) {
		this.deleted_at = deleted_at;
	}


	public void setDescription(String description) {
		this.description = description;
	}



	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}



	public void setFollowers(int followers) {
		this.followers = followers;
	}



	public void setId(int id) {
		this.id = id;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setPlay_count(int play_count) {
		this.play_count = play_count;
	}


	public void setScore(int score) {
		this.score = score;
	}



	public void setScreenshot(String screenshot) {
		this.screenshot = screenshot;
	}



	public void setSort(int sort) {
		this.sort = sort;
	}



	public void setTags(String tags) {
		this.tags = tags;
	}





	public void setTotal(int total) {
		this.total = total;
	}



	public void setTotal_comment(int total_comment) {
		this.total_comment = total_comment;
	}



	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}




}
