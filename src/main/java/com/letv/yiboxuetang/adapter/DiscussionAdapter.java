/*
 * Flattens a reply tree into one list at construction, depth first, and records on each reply the
 * member it answers. Each reply is then shown as a single text row. Tapping a row passes that
 * reply's id to the CommentDelegate, if one is set. The tree is read only once, so later changes
 * to it are not seen.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.letv.yiboxuetang.intface.CommentDelegate;
import com.letv.yiboxuetang.model.ChildrenDiscussionItem;
import com.letv.yiboxuetang.model.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies under one comment, nested replies included, each as "name 回复 name: text"; a tap on
 * a reply answers it.
 */
public class DiscussionAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ChildrenDiscussionItem> mReplies = new ArrayList<ChildrenDiscussionItem>();
    private CommentDelegate mCommentDelegate;

    /**
     * commenter becomes the member that each top-level reply answers.
     */
    public DiscussionAdapter(Context context, List<ChildrenDiscussionItem> replies, Member commenter) {
        mContext = context;
        add(replies, commenter);
    }

    /**
     * Works pre-order, so a reply comes before all of its descendants and they come before its
     * next sibling. Example: A with child B, then sibling C, gives A, B, C, and B's parentMember
     * is A's member. A null list ends the branch. This sets parentMember on the caller's own
     * items.
     */
    private void add(List<ChildrenDiscussionItem> replies, Member parent) {
        if (replies == null) {
            return;
        }
        for (ChildrenDiscussionItem reply : replies) {
            reply.parentMember = parent;
            mReplies.add(reply);
            add(reply.children_comments, reply.member);
        }
    }

    public void setCommentDelegate(CommentDelegate delegate) {
        mCommentDelegate = delegate;
    }

    @Override
    public int getCount() {
        return mReplies.size();
    }

    @Override
    public Object getItem(int position) {
        return mReplies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; otherwise a new one is made.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        final ChildrenDiscussionItem reply = mReplies.get(position);
        row.setPadding(8, 8, 8, 8);
        row.setText(name(reply.member) + " 回复 " + name(reply.parentMember) + ": " + reply.comment);
        // A new listener on each bind captures this row's reply, so a recycled row never answers
        // the reply it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCommentDelegate != null) {
                    mCommentDelegate.publishCommentDelegate(reply.id);
                }
            }
        });
        return row;
    }

    private static String name(Member member) {
        // A null member or nickname gives an empty string, so such a row reads " 回复 : " followed
        // by the text.
        return member == null || member.nickname == null ? "" : member.nickname;
    }
}
