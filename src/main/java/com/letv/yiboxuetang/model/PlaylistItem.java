/*
 * Holds one playlist entry in capitalized public fields, each also read and written directly by a
 * plain getter and setter; toString joins them into one line.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class PlaylistItem implements Serializable {
	
	public String AddedTime;
	public String CollectionTitle;
	public String SubTitle;
	public int Order;
	public int EpisodeId;
	public String TimeRange;
	
	
	public String getAddedTime() {
		return AddedTime;
	}
	public String getCollectionTitle() {
		return CollectionTitle;
	}
	public int getEpisodeId() {
		return EpisodeId;
	}
	public int getOrder() {
		return Order;
	}
	public String getSubTitle() {
		return SubTitle;
	}
	public String getTimeRange() {
		return TimeRange;
	}
	public void setAddedTime(String addedTime) {
		AddedTime = addedTime;
	}
	public void setCollectionTitle(String collectionTitle) {
		CollectionTitle = collectionTitle;
	}
	public void setEpisodeId(int episodeId) {
		EpisodeId = episodeId;
	}
	public void setOrder(int order) {
		Order = order;
	}
	public void setSubTitle(String subTitle) {
		SubTitle = subTitle;
	}
	public void setTimeRange(String timeRange) {
		TimeRange = timeRange;
	}
	@Override
	public String toString() {
		// Starting with int plus String makes this string joining, not addition; no space
		// separates EpisodeId from AddedTime or Order from TimeRange, so 5, "x", "A", "B", 2, "t"
		// gives "5x A B 2t", and null strings print as "null".
		return EpisodeId + AddedTime + " " + CollectionTitle + " " + SubTitle + " " + Order + TimeRange;
	}
	
	
}
