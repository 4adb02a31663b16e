/*
 * Declares two callbacks, each handing the implementer a single int value.
 */
package com.letv.yiboxuetang.intface;

public interface CommentDelegate {
	
	public void likeDelegate(int likeNo);
	public void publishCommentDelegate(int commentNo);
	
}
