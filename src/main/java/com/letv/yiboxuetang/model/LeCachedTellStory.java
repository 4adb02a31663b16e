/*
 * Serializable cache holding a list of JSON strings, a story string and a timestamp behind plain
 * getters and setters. The list starts empty, but setJsonList may store null, and getJsonList
 * returns the stored list itself, so edits through it change this object.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LeCachedTellStory implements Serializable{

    private static final long serialVersionUID = 1L;

    public ArrayList<String> jsonList = new ArrayList<>();
    public               String  story;
    public               long    timestamp;

    public ArrayList<String> getJsonList() {
        return jsonList;
    }

    public String getStory() {
        return story;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setJsonList(ArrayList<String> jsonList) {
        this.jsonList = jsonList;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
