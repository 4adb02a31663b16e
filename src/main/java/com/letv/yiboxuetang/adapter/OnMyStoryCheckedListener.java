package com.letv.yiboxuetang.adapter;

/**
 * Called when stories are checked or unchecked. All affected ids arrive in one string.
 */
public interface OnMyStoryCheckedListener {
    /**
     * 故事选择取消或选择
     *
     * @param action   行为
     * @param storyIds 故事ID
     */
    void onMyStoryChecked(int action, String storyIds);
}
