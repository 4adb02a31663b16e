package com.letv.yiboxuetang.activity;

/**
 * The album → episode list that RadioCategoryGridViewAdapter opens in add-habit mode: CustomExpandListActivity with
 * the same "categoryitem" extra.
 */
public class ExpandListActivity extends CustomExpandListActivity {
}
