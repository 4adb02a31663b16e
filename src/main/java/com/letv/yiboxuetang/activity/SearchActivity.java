package com.letv.yiboxuetang.activity;

/**
 * The search screen RecentPlayActivity opens: SearchActivity2, reading the same "type" extra.
 */
public class SearchActivity extends SearchActivity2 {
}
