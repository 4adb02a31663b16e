package com.letv.yiboxuetang.model;

/**
 * A chat party, known by its user name.
 */
public class LeContact {

    public final String username;

    public LeContact(String username) {
        this.username = username;
    }
}
