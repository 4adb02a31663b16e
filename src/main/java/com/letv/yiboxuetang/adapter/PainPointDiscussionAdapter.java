/*
 * Builds one list row per discussion comment, showing the avatar, nickname, time, text, like count
 * and like state, with a nested list of child replies. Each row is inflated once for its position,
 * stored in mSpArray, and returned as is on later calls, so convertView is never used. Reply and
 * like taps pass the comment id to the CommentDelegate given through setCommentDelegate. That
 * field is read when a tap happens, but the nested DiscussionAdapter gets whatever delegate is set
 * when its row is first built, so the delegate should be set before rows are built.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.intface.CommentDelegate;
import com.letv.yiboxuetang.model.PainPointDiscussionItem;
import com.letv.yiboxuetang.util.CircleTransform;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.ListViewForScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PainPointDiscussionAdapter extends BaseAdapter{
	private final Context mContext;
	private final ArrayList<PainPointDiscussionItem> mPainPointDiscussionList;
	private final LayoutInflater mInflater;
	// Inflated item views kept per position; they are not recycled
	private final SparseArray<View> mSpArray;
	
	/**
	 * Stays null until setCommentDelegate is called, and reply and like taps do nothing while it
	 * is null.
	 */
	private CommentDelegate mCommentDelegate = null;
	
	public PainPointDiscussionAdapter(Context context,
			ArrayList<PainPointDiscussionItem> painpointDiscussionList){
		mContext = context;
		mPainPointDiscussionList = painpointDiscussionList;
		mInflater = LayoutInflater.from(mContext);
		mSpArray = new SparseArray<View>();
	}
	@Override
	public int getCount() {
		if(mPainPointDiscussionList != null){
			return mPainPointDiscussionList.size();
		} else {
			return 0;
		}
	}

	@Override
	public PainPointDiscussionItem getItem(int position) {
		if(mPainPointDiscussionList != null){
			return mPainPointDiscussionList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A stored view means this position was already built, so its data is not bound again;
		// changes to the item after that do not show in the row.
		View view = mSpArray.get(position);
		ViewHolder tag;
		
		if (view == null) {
			// getCount returns 0 for a null list, so getView is only called when the list exists.
			final PainPointDiscussionItem ppdi = mPainPointDiscussionList.get(position);
			tag = new ViewHolder();
			view = mInflater.inflate(R.layout.painpoint_discussion_item,
					null);

			tag.avatarImg = (ImageView) view
					.findViewById(R.id.dis_avatar_img);

			// The avatar is loaded only when Tools.isNotEmpty accepts the URL; otherwise the image
			// view keeps what the layout gives it. The same default drawable is shown while
			// loading and on failure, and CircleTransform crops the loaded image.
			if(Tools.isNotEmpty(ppdi.member.avatar))
			Picasso.with(mContext)
					.load(ppdi.member.avatar)
					.placeholder(
							mContext.getResources().getDrawable(
									R.drawable.default_discussion_avatar))
					.error(mContext.getResources().getDrawable(R.drawable.default_discussion_avatar))
					.transform(new CircleTransform())
					.into(tag.avatarImg);
			
			tag.nameTv = (TextView) view.findViewById(R.id.comment_user_name_tv);
			tag.nameTv.setText(ppdi.member.nickname);
			
			tag.timestampTv = (TextView) view.findViewById(R.id.timestamp_tv);
			tag.timestampTv.setText(ppdi.created_at);

			tag.contentTv = (TextView) view.findViewById(R.id.comment_content);
			tag.contentTv.setText(ppdi.comment);
			
			tag.replyImg = (ImageView) view.findViewById(R.id.reply_img);
			// The listener captures ppdi, so a tap always reports the id of the comment this row
			// was built for.
			tag.replyImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(mCommentDelegate != null){
						mCommentDelegate.publishCommentDelegate(ppdi.id);
					}
				}
			});
			tag.numberTv = (TextView) view.findViewById(R.id.like_num_tv);
			tag.numberTv.setText(String.valueOf(ppdi.like));
			
			tag.likeImg = (ImageView) view.findViewById(R.id.like_comment_img);
			// The like icon shows the state at build time only, because the row is never bound
			// again.
			if(ppdi.if_like){
				tag.likeImg.setImageResource(R.drawable.like_yellow);
			} else {
				tag.likeImg.setImageResource(R.drawable.like_icon);
			}
			tag.likeImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(mCommentDelegate != null){
						mCommentDelegate.likeDelegate(ppdi.id);
					}
				}
			});
			
			tag.replyLv = (ListViewForScrollView) view.findViewById(R.id.comment_lv);
			tag.replyLayout = (RelativeLayout) view.findViewById(R.id.reply_list_layout);
			// A row with no child comments hides the whole reply layout instead of showing an
			// empty nested list.
			if(Tools.isNotEmpty(ppdi.children_comments) && ppdi.children_comments.size() != 0){
				// The nested adapter gets the parent comment's member as well as the replies.
				DiscussionAdapter discussionAdapter = new DiscussionAdapter(mContext, 
						ppdi.children_comments, ppdi.member);
				discussionAdapter.setCommentDelegate(mCommentDelegate);
				tag.replyLv.setAdapter(discussionAdapter);
			} else {
				tag.replyLayout.setVisibility(View.GONE);
			}
			// This runs on both branches, after any adapter is set, so the nested list's height is
			// measured from the rows it holds.
			Tools.setListViewHeightBasedOnChildren(tag.replyLv);
			
			// The holder is kept as the view's tag, so it can be read back when the stored view is
			// returned.
			view.setTag(tag);
			mSpArray.put(position, view);
		} else {
			tag = (ViewHolder) view.getTag();
		}
		return view;
	}
	
	/**
	 * References to a row's child views, found once when the row is inflated.
	 */
	private class ViewHolder {
		ImageView avatarImg;
		TextView nameTv;
		TextView contentTv;
		ImageView replyImg;
		TextView numberTv;
		ImageView likeImg;
		TextView timestampTv;
		ListViewForScrollView replyLv;
		RelativeLayout replyLayout;
	}
	
    /**
     * Can be called after rows exist: their reply and like taps use the new delegate, but nested
     * reply adapters already built keep the old one.
     */
    public void setCommentDelegate(final CommentDelegate commentDelegate){
    	this.mCommentDelegate = commentDelegate;
    }
}
