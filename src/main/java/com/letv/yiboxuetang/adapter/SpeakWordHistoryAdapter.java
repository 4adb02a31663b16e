/*
 * Feeds an AdapterView with speak history rows built from a List of SpeakForYouItem. getView
 * inflates a layout chosen by the item's type and poster, stores a ViewHolder as its tag and
 * caches the row view by position in a SparseArray, so later calls for that position reuse it and
 * ignore convertView. Each call then binds avatar, cover, caption, send-state widgets and the
 * timestamp, which depends on the previous item. Avatar image addresses are read once, in the
 * constructor, from shared preferences.
 */
package com.letv.yiboxuetang.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.enums.PosterType;
import com.letv.yiboxuetang.event.OnMediaResendEvent;
import com.letv.yiboxuetang.util.CircleTransform;
import com.letv.yiboxuetang.util.CommonUtil;
import com.letv.yiboxuetang.util.DateUtils;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.SquareLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SpeakWordHistoryAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final List<SpeakForYouItem> wordList;
	/**
	 * Row views keyed by list position; no entry is ever removed, so a position keeps the view
	 * first built for it.
	 */
	private final SparseArray<View> mSArray;
	private final Activity mContext;
	/**
	 * Read once at construction, so preference changes made afterwards do not reach this adapter;
	 * Tools.isNotEmpty gates their use in getView.
	 */
	private final Uri BabyUri;
	private final Uri ParentUri;
	
	public SpeakWordHistoryAdapter(Activity context,List<SpeakForYouItem> list){
		this.mContext = context;
		// The list is kept by reference, so getCount and getView see later changes to it.
		this.wordList = list;
		this.mInflater = LayoutInflater.from(mContext);
		this.mSArray = new SparseArray <View>();
		SharedPreferences sharedPre = mContext.getSharedPreferences("com.letv.xiaoxiaoban.user",Activity.MODE_PRIVATE);
		this.BabyUri = Uri.parse(sharedPre.getString("baby_image", ""));//宝宝
		this.ParentUri = Uri.parse(sharedPre.getString("parent_image", ""));//家长
	}
	
	@Override
	public int getCount() {
		return wordList.size();
	}

	@Override
	public Object getItem(int position) {
		return wordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids do not follow items across inserts or
		// removals.
		return position;
	}
	
	/**
	 * Widgets found once per inflated row; fields a layout lacks stay null, which is why the
	 * binding code checks speakLayout, contentTV, unreadImg and avatarImg.
	 */
	private class ViewHolder{
		SquareLayout speakLayout;//整个内容view
		TextView timeLengthTv;
		TextView timestampTv;
		ImageView avatarImg;
		ImageView coverImg;
		ImageView unreadImg;
		ProgressBar pBar;
		TextView contentTV;
		ImageView errorIconImg;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cached view for this position wins over convertView; a fresh ViewHolder is made on
		// each call but is replaced by the stored tag when the cache hits.
		View mView = mSArray.get(position);
		final SpeakForYouItem speakForYouItem = (SpeakForYouItem) wordList.get(position);
		ViewHolder viewHolder = new ViewHolder();
		if(mView==null){
			switch (speakForYouItem.SFYType) {
			case TEXT:
				// The Turing text layout skips the speakLayout lookup, so its holder keeps
				// speakLayout null; the other text layout fills it.
				if(speakForYouItem.posterType.equals(PosterType.Turing)){
					mView = mInflater.inflate(R.layout.turing_speak_history_list_item, null);
				}else{
					mView = mInflater.inflate(R.layout.speak_history_list_item, null);
					viewHolder.speakLayout = (SquareLayout)mView.findViewById(R.id.speak_slayout);
				}
				viewHolder.timestampTv = (TextView)mView.findViewById(R.id.timestamp);
				viewHolder.avatarImg = (ImageView)mView.findViewById(R.id.avatar_img);
				viewHolder.contentTV = (TextView)mView.findViewById(R.id.record_tv);
				viewHolder.coverImg = (ImageView)mView.findViewById(R.id.story_img);
				viewHolder.errorIconImg = (ImageView) mView.findViewById(R.id.send_error_img);
				viewHolder.pBar = (ProgressBar)mView.findViewById(R.id.sending_progressbar);
				break;
			case VIDEO:
				mView = mInflater.inflate(R.layout.speak_history_list_item, null);
				viewHolder.timestampTv = (TextView)mView.findViewById(R.id.timestamp);
				viewHolder.speakLayout = (SquareLayout)mView.findViewById(R.id.speak_slayout);
				viewHolder.avatarImg = (ImageView)mView.findViewById(R.id.avatar_img);
				viewHolder.contentTV = (TextView)mView.findViewById(R.id.record_tv);
				viewHolder.coverImg = (ImageView)mView.findViewById(R.id.story_img);
				viewHolder.errorIconImg = (ImageView) mView.findViewById(R.id.send_error_img);
				viewHolder.pBar = (ProgressBar)mView.findViewById(R.id.sending_progressbar);
				break;
			case VOICE:
				// Voice rows use different view ids for the same roles and have no content text,
				// so contentTV stays null.
				mView = mInflater.inflate(R.layout.row_received_voice, null);
				viewHolder.timestampTv = (TextView)mView.findViewById(R.id.timestamp);
				viewHolder.avatarImg = (ImageView)mView.findViewById(R.id.iv_userhead);
				viewHolder.coverImg = (ImageView)mView.findViewById(R.id.iv_voice);
				viewHolder.pBar = (ProgressBar)mView.findViewById(R.id.pb_receiving);
				viewHolder.errorIconImg = (ImageView)mView.findViewById(R.id.imageview_rereceiving);
				viewHolder.timeLengthTv = (TextView)mView.findViewById(R.id.tv_length);
				viewHolder.unreadImg = (ImageView)mView.findViewById(R.id.iv_unread_voice);
				break;
			default:
				break;
			}
			// Tagging before caching lets the else branch recover the holder on the next call for
			// this position.
			mView.setTag(viewHolder);
			mSArray.put(position, mView);
		}else{
			viewHolder = (ViewHolder)mView.getTag();
		}
		
		switch (speakForYouItem.SFYType) {
		case TEXT:
			// Both branches act alike: non-Turing text hides the square media area and loads the
			// parent avatar as a circle, while Turing text shows the app icon.
			if(viewHolder.speakLayout!=null){
				if(!speakForYouItem.posterType.equals(PosterType.Turing)){
					viewHolder.speakLayout.setVisibility(View.GONE);
					if(Tools.isNotEmpty(ParentUri)){
						Picasso.with(mContext)
						.load(ParentUri)
						.error(mContext.getResources().getDrawable(R.drawable.default_discussion_avatar))
		    			.transform(new CircleTransform())
		    			.into(viewHolder.avatarImg);
					}
				}else{
					viewHolder.avatarImg.setImageResource(R.drawable.icon);
				}
			}else{
				if(!speakForYouItem.posterType.equals(PosterType.Turing)){
					if(viewHolder.speakLayout!=null){
						viewHolder.speakLayout.setVisibility(View.GONE);
					}
					if(Tools.isNotEmpty(ParentUri)){
						Picasso.with(mContext)
						.load(ParentUri)
						.error(mContext.getResources().getDrawable(R.drawable.default_discussion_avatar))
		    			.transform(new CircleTransform())
		    			.into(viewHolder.avatarImg);
					}
				}else{
					viewHolder.avatarImg.setImageResource(R.drawable.icon);
				}
			}
			break;
		case VIDEO:
			if(viewHolder.speakLayout!=null){
				viewHolder.speakLayout.setVisibility(View.VISIBLE);
			}
			// The cover loads from Src, scaled to fill the view, with default_cover shown while
			// loading and on error; an empty Src leaves whatever image the view already had.
			if(Tools.isNotEmpty(speakForYouItem.Src)){
				Picasso.with(mContext)
    			.load(speakForYouItem.Src)
    			.fit()
    			.centerCrop()
    			.placeholder(mContext.getResources().getDrawable(R.drawable.default_cover))
    			.error(mContext.getResources().getDrawable(R.drawable.default_cover))
    			.into(viewHolder.coverImg);
			}
			switch (speakForYouItem.posterType) {
			case Parent:
				if(Tools.isNotEmpty(ParentUri)){
					Picasso.with(mContext)
					.load(ParentUri)
					.error(mContext.getResources().getDrawable(R.drawable.default_discussion_avatar))
	    			.transform(new CircleTransform())
	    			.into(viewHolder.avatarImg);
				}
				break;
			case Turing:
				if(viewHolder.avatarImg != null){
					viewHolder.avatarImg.setImageResource(R.drawable.icon);
				}
				break;
			default:
				break;
			}
			break;
		case VOICE:
			// Length is shown with a trailing double quote, so a length of "12" reads 12".
			if(Tools.isNotEmpty(speakForYouItem.length) && Tools.isNotEmpty(viewHolder.timeLengthTv)){
				viewHolder.timeLengthTv.setText(String.format("%s\"", speakForYouItem.length));
			}
        	// Only items with hasRead equal to 1 hide the unread dot; the play listener is
        	// attached only when the layout has that dot view.
        	if(viewHolder.unreadImg!=null){
        		if(speakForYouItem.hasRead==1){
        			viewHolder.unreadImg.setVisibility(View.GONE);
        		}else{
        			viewHolder.unreadImg.setVisibility(View.VISIBLE);
        		}
        		viewHolder.coverImg.setOnClickListener(new VoicePlayClickListener(speakForYouItem, this, viewHolder.errorIconImg, viewHolder.coverImg, mContext, viewHolder.pBar,viewHolder.unreadImg));
			}
			if(speakForYouItem.posterType.equals(PosterType.Turing)){
				if(viewHolder.avatarImg != null){
					viewHolder.avatarImg.setImageResource(R.drawable.icon);
				}
			}else{
				// Voice from any poster other than Turing uses the baby avatar, not the parent one
				// used for text and video.
				if(Tools.isNotEmpty(BabyUri)){
					Picasso.with(mContext)
					.load(BabyUri)
					.error(mContext.getResources().getDrawable(R.drawable.default_discussion_avatar))
	    			.transform(new CircleTransform())
	    			.into(viewHolder.avatarImg);
				}
			}
			break;
		default:
			break;
		}
		
		if(viewHolder.contentTV != null){
			viewHolder.contentTV.setText(speakForYouItem.Caption);
			// A long press copies the caption to the clipboard, shows a short toast and returns
			// true to consume the event.
			viewHolder.contentTV.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ClipboardManager cm = (ClipboardManager)mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
					cm.setText(speakForYouItem.Caption);
					CommonUtil.showToask(mContext, "文字已复制到剪贴板~");
					return true;
				}
			});
		}
		// Tapping the error icon asks for a resend by posting OnMediaResendEvent with this item on
		// the default EventBus.
		viewHolder.errorIconImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new OnMediaResendEvent(speakForYouItem));
			}
		});
		
		// Maps send state to the spinner and error icon; SENDING only shows the spinner and leaves
		// the error icon as it was.
		switch (speakForYouItem.State) {
		case NONE:
			viewHolder.errorIconImg.setVisibility(View.GONE);
			viewHolder.pBar.setVisibility(View.GONE);
			break;
		case FAILED:
			viewHolder.errorIconImg.setVisibility(View.VISIBLE);
			viewHolder.pBar.setVisibility(View.GONE);
			break;
		case SUCCESS:
			viewHolder.errorIconImg.setVisibility(View.GONE);
			viewHolder.pBar.setVisibility(View.GONE);
			break;
		case SENDING:
			viewHolder.pBar.setVisibility(View.VISIBLE);
			break;
		default:
			viewHolder.errorIconImg.setVisibility(View.GONE);
			viewHolder.pBar.setVisibility(View.GONE);
			break;
		}
		
		// The first row always shows its time; later rows hide it when DateUtils.isCloseEnough
		// says this item's createAt is near the previous item's, so a run of close messages shares
		// one header.
		if(position==0){
        	viewHolder.timestampTv.setText(DateUtils.convert2ShortFormat(speakForYouItem.createAt));
        	viewHolder.timestampTv.setVisibility(View.VISIBLE);
        }else{
        	SpeakForYouItem preSpeakForYouItem = wordList.get(position-1);
        	if(DateUtils.isCloseEnough(speakForYouItem.createAt, preSpeakForYouItem.createAt)){
        		viewHolder.timestampTv.setVisibility(View.GONE);
        	}else{
        		viewHolder.timestampTv.setText(DateUtils.convert2ShortFormat(speakForYouItem.createAt));
            	viewHolder.timestampTv.setVisibility(View.VISIBLE);
        	}
        }
		return mView;
	}

}
