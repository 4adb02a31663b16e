/*
 * Serializable audio action: url, action id, text content, status number and favorite flag;
 * LeAudioActionPlan holds a list of these.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

/**
 * Action item with audio url.
 *
 */
public class LeAudioActionItem implements Serializable{

    private static final long serialVersionUID = 1L;

    public String url;
    public int action_id;
    public String content;
    public int status;
    public boolean favorite;
}
