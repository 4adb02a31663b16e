/*
 * Shows one shared dub or story recording: its author, cover, like and play counts, and its
 * comment list. The item comes from the intent, either a "rank_map" hot-dynamic item or a
 * "recentplayitem" playback record, and every later request reads IDs from whichever one was set.
 * Tapping play downloads the MP4 to external storage on a worker thread, which reports progress
 * through the handler. Once the file exists, playback is handed to a SurfaceView callback. Video
 * and an optional separate audio track play in two MediaPlayers, a polling thread drives the seek
 * bar, and onPause cancels unfinished downloads and pauses both players.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.CommentAdapter;
import com.letv.yiboxuetang.enums.DownloadState;
import com.letv.yiboxuetang.enums.MediaState;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.CarlaClassicVo;
import com.letv.yiboxuetang.model.CommentItem;
import com.letv.yiboxuetang.model.LeHotDynamicItem;
import com.letv.yiboxuetang.model.LePlaybackRecordItem;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.rx.util.async.Async;
import com.letv.yiboxuetang.util.CommonUtil;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.DateUtils;
import com.letv.yiboxuetang.util.FileUtils;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.RoundImageView;
import com.letv.yiboxuetang.widget.CustomCommonDialog;
import com.letv.yiboxuetang.widget.progressbar.DonutProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * The activity is both the click listener for the injected buttons and the SurfaceHolder callback
 * that starts video once play() attaches it to the surface. The injected views marked click = true
 * route their taps to onClick.
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak","InflateParams" })
public class ShareStoryDetailInfoActivity extends BaseActivity implements OnClickListener,SurfaceHolder.Callback {

	@InjectView(id = R.id.sv_video)
	private SurfaceView sv_video;

	@InjectView(id=R.id.usetime)
	private TextView   usetime;
	@InjectView(id=R.id.seek)
	private SeekBar    seekBar;
	@InjectView(id=R.id.endtime)
	private TextView   endtime;

	@InjectView(click = true, id=R.id.back)
	private ImageButton back;
	@InjectView(id=R.id.download_progress)
	private DonutProgress donutProgress;
	@InjectView(id=R.id.shareimgs)
	private ImageView shareimg;
	@InjectView(id=R.id.commentlist)
	private ListView listView;
	@InjectView(id=R.id.headicon)
	private RoundImageView headicon;
	@InjectView(id=R.id.editor)
	private TextView editor;
	@InjectView(id=R.id.releasetime)
	private TextView releasetime;
	@InjectView(click=true,id=R.id.tv_share)
	private TextView tv_share;
	@InjectView(click=true,id=R.id.playbtn)
	private Button playbtn;
	@InjectView(click=true,id=R.id.tellone)
	private Button tellone;
	@InjectView(click=true,id=R.id.writecomment)
	private Button writecomment;
	@InjectView(click=true,id=R.id.pushto)
	private Button pushto;
	@InjectView(id=R.id.playtimes)
	private TextView playtimes;
	@InjectView(id=R.id.commentnums)
	private TextView commentnums;
	@InjectView(click=true,id=R.id.zannums)
	private TextView zannums;
	@InjectView(click=true,id=R.id.toplays)
	private RelativeLayout shareplaylayout;
	
	// Acquired in onResume and released in onPause, but only when non-null.
	private PowerManager.WakeLock mWakeLock;
	// Written by the play-button dialogs and interrupted by onPause while mDownloadState is Begin
	// or Downloading.
	private Thread mDownloadingThread; // 下载线程
	private Thread mUIUpdateThread; // UI更新的线程
	private String filePath;
	// Starts as Downloaded, becomes Playing once surfaceCreated starts the player, and flips
	// between Playing and Pause in onClick. Only Playing and Pause are checked when toggling.
	private MediaState mMediaState = MediaState.Downloaded;
	// Moved to Begin, Downloading and Finished only by handler messages 0, 1 and 2, so it lags the
	// worker thread by one message.
	private DownloadState mDownloadState = DownloadState.None;
	private LeUser mLeUser;
	private LePlaybackRecordItem mLePlaybackRecordItem;
	// Owned by this screen and handed to CommentAdapter, so getComments refills this same list
	// instead of replacing it.
	private ArrayList<CommentItem> mList;
	private CommentAdapter adapter;
	// Saved positions in milliseconds, taken on pause and passed to seekTo on resume or when the
	// surface is rebuilt.
	private int currentMP4Position;
	private int currentMP3Position;
	// Filled from the HTTP content length and the running byte count, and read by handler message
	// 1 to compute percent.
	private int fileSize; // 文件大小
	private int downloadSize; // 当前下载大小
	// Current video position in ms, written by UIUpdateThread and shown by handler message 5.
	private int playtime;
	private int playnums;
	private int zans;
	// Sent as the "uid" parameter to the device-play request unless it is -1. It is filled from
	// the item id, not the member id.
	private int uid;
	private String userComments;
	private Subscription mSubscription;
	// The dub or entity ID used for likes and for pushing playback to the device.
	private int  idStory;
	private DisplayImageOptions options;
	private String avatar;
	private String username;
	private String video_url;
	private String mp3_url;
	private String cover;
	// Set once the mobile-data warning has been shown, so later downloads skip it. Cancelling the
	// warning clears it.
	private boolean trafficWarning;
	private LeHotDynamicItem mDetailInfoItem = null;
	private URL downloadurl = null;
	private MediaPlayer mp4Player;
	private MediaPlayer mp3Player;
	private SurfaceHolder  surfaceHolder;
	// True only after a pause saved positions. play() then resumes from them instead of creating
	// new players.
	boolean isPause;// 是否处于暂停状态

	// The order matters: initialize() reads the intent item that getComments() needs for its
	// foreign_id, and initHandler() must run before any download can post progress.
	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareitemdetail);
		hideTitleView();
		initialize();
		initListener();
		initHandler();
		getComments();
		setVideoHeight();
	}
	
	// Asks the server to play this item on the user's device, with a GET to the device op
	// endpoint. op is "book" only when the item's catalog is "book" ignoring case, and "dub"
	// otherwise, including when the catalog is empty.
	private void playvideo(final int sid) {
		new CustomAsyncTask(ShareStoryDetailInfoActivity.this, new IAsyncTask() {  
			@Override
			public ResponseResult doInbackground(Activity mContext) {
				HashMap map = new HashMap();
				map.put("sno", mGlobalLeUser.sno);
				map.put("act", "play");
				// The "im" mode is added for every marker value except 2.
				if(LeConfig.marker!=2){
					map.put("mode", "im");
				}
				if(mDetailInfoItem != null){
					if(Tools.isNotEmpty(mDetailInfoItem.catalog)){
						 if(mDetailInfoItem.catalog.equalsIgnoreCase("book")){
							 map.put("op", "book");
						 }
						 else{
							 map.put("op", "dub");
						 }
					}else{
						 map.put("op", "dub"); 
					}
				}else{
						// This branch assumes that fromRecentPlay set mLePlaybackRecordItem,
						// because rank_map was absent.
						if(Tools.isNotEmpty(mLePlaybackRecordItem.catalog) && mLePlaybackRecordItem.catalog.equalsIgnoreCase("book") ){
							map.put("op", "book");
						}else{
							map.put("op", "dub");
						}
				}
				map.put("ptype", String.valueOf(LeConfig.PlayMode));
				if(sid!=-1){
					map.put("id", String.valueOf(sid));
				}
				if(uid!=-1){
					map.put("uid", String.valueOf(uid));
				}
				map.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/device/op", map, "GET");
			}
			@Override
			public void onRecieveData(Activity mContext, ResponseResult result) {
				if (result.isSuccess()) {
					toastShow("已推送到设备播放");
				} else {
					// A failed push marks the device as disconnected in the shared config, not
					// just in this screen.
					LeConfig.isDeviceConnect = false;
					toastShow("设备不在线");
				}
			}
		}).execute();
	}
	// Posts a like for idStory. The argument is not used in the request.
	private void zanvideo(final int i) {
		new CustomAsyncTask(ShareStoryDetailInfoActivity.this, new IAsyncTask() {  
			@Override
			public ResponseResult doInbackground(Activity mContext) {

				HashMap map = new HashMap();
				map.put("sno", mGlobalLeUser.sno);
				map.put("dub_id", idStory);
				map.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/dub/like", map , "POST");
			}
			@Override
			public void onRecieveData(Activity mContext, ResponseResult result) {
				if (result.isSuccess()) {
					// The on-screen count goes up only when the server reply lacks its
					// already-liked text and the item came from rank_map. Playback-record items
					// never update the count locally.
					if(!result.data.contains("已经点过赞了") && mDetailInfoItem != null){
						mDetailInfoItem.like=mDetailInfoItem.like+1;
						zannums.setText(mDetailInfoItem.like+"");
					}
				} 
				 // Any non-empty server reply is toasted, whether it reports success or failure.
				 if(Tools.isNotNullStr(result.data)){
						toastShow(result.data);
				}
			}
		}).execute();	
	}
	
	// Only the end of a drag acts. Seeking on every progress change would flood the players with
	// seeks while the thumb moves.
	private class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// progress is in seconds, players expect milliseconds
			if(mp3Player!=null){
				// For example, releasing the thumb at 42 seeks both players to 42000 ms, which
				// keeps the separate audio track aligned with the video.
				mp3Player.seekTo(seekBar.getProgress() * 1000);
			}
			if(mp4Player!=null){
				mp4Player.seekTo(seekBar.getProgress() * 1000);
			}
			// If a player is already running, it is sought again and started, so a drag during
			// playback continues from the new point.
			if (mp3Player != null && mp3Player.isPlaying()) {
			      mp3Player.seekTo(seekBar.getProgress() * 1000 );
				  mp3Player.start();
			}
			if(mp4Player != null && mp4Player.isPlaying()){
				mp4Player.seekTo(seekBar.getProgress() * 1000 );
				mp4Player.start();
			}

		}

	};
	
	/**
	 * 初始化View
	 */
	private void initialize() {
		// Touch darkening gives visual press feedback on the two action buttons.
		tellone.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
		pushto.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
		// RGB_565 halves bitmap memory compared with ARGB_8888, and the memory cache avoids
		// decoding the avatar and cover again.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		mLeUser = ((LeXiaoXiaoBanApp) getApplication()).getUser_2();
		mList = new ArrayList<CommentItem>();
		// The rank_map item takes priority. Only when it is absent does the screen fall back to
		// the recent-play record.
		if(getIntent().getSerializableExtra("rank_map") != null){
			mDetailInfoItem = (LeHotDynamicItem) getIntent().getSerializableExtra("rank_map");
			if(Tools.isNotEmpty(mDetailInfoItem)){
				if(mDetailInfoItem.member_id != null){
					uid=(mDetailInfoItem.id);
				}
				if(mDetailInfoItem.member_avatar != null){
					avatar=(mDetailInfoItem.member_avatar);  
				}
				if(mDetailInfoItem.created_at!=null){
					releasetime.setText(getElapseTime(mDetailInfoItem.created_at));
				}else{
					releasetime.setText("");
				}
				if(Tools.isNotEmpty(mDetailInfoItem.dub_cover)){
					cover=mDetailInfoItem.dub_cover;
				}
			}
			// idStory is taken from the item id here but from entity_id on the recent-play path.
			idStory=mDetailInfoItem.id;
			if(mDetailInfoItem.member_nickname != null){
				username=(mDetailInfoItem.member_nickname);
			}
			   playnums=mDetailInfoItem.play_count;
			// Example: merge_av "a/b.mp4" gives HOST_RESOURCE + "a/b.mp4" as one merged stream.
			// With no merged file, or one ending in "avi", the story template becomes the video
			// and av becomes a separate audio track. If the template is empty, av is played as the
			// video with no extra audio.
			if(Tools.isNotEmpty(mDetailInfoItem.merge_av) && !mDetailInfoItem.merge_av.endsWith("avi")){
				    	video_url = HttpUtils.HOST_RESOURCE + mDetailInfoItem.merge_av;
			}else{
				    	video_url = mDetailInfoItem.story_template;
					    if(Tools.isEmpty(video_url)){
					    	video_url = mDetailInfoItem.av;
					    }else{
					    	mp3_url = mDetailInfoItem.av;
					    }
			}
			ImageLoader.getInstance().displayImage(avatar, headicon,options);
			ImageLoader.getInstance().displayImage(cover, shareimg,options);
			editor.setText(username);
			// Already-followed authors get the followed icon and no click handler, so the follow
			// request can only be sent for authors not yet followed.
			if(mDetailInfoItem.following){
				Drawable leftDrawable = getResources().getDrawable(R.drawable.focused_icon);
				editor.setCompoundDrawablesWithIntrinsicBounds(null, null,leftDrawable, null);
			}else{
				editor.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						 // The follow request runs off the main thread. The filter drops null or
						 // failed results, and the subscriber does nothing with success, so the
						 // screen gives no feedback after following.
						 Async.start(new Func0<ResponseResult>() {
							 @Override
							 public ResponseResult call() {
								 LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
								 // Falls back to the user saved on disk when the app-level user is
								 // null.
								 if(user == null) {
									 user = Tools.restoreLeUser();
								 }
								 HashMap map = new HashMap();
								 map.put("key", "YOUR_API_KEY");
								 map.put("sno", user.sno);
								 map.put("following_id", mDetailInfoItem.member_id);
								 return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/follow", map, "POST");
							 }

						 })
						         .filter(new Func1<ResponseResult, Boolean>() {
									 @Override
									 public Boolean call(ResponseResult responseResult) {
										 return responseResult != null && Tools.isNotEmpty(responseResult) && responseResult.isSuccess();
									 }
								 })
					             .doOnCompleted(new Action0() {
					         		@Override
					         		public void call() {
					         		}
					         	})
					         	.subscribe(new Action1<ResponseResult>() {
					         		@Override
					         		public void call(ResponseResult result) {
					         					  
					         		}
					         	});
					}
				});
			}
			// Removes the follow icon when the author's member_id equals the current user's id.
			if(Tools.isNotEmpty(mDetailInfoItem.member_id) && mDetailInfoItem.member_id.equals(mLeUser.id)){
				editor.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			zannums.setText(""+mDetailInfoItem.like);
			playtimes.setText("播放"+playnums+"次");
			   
			// The path that the play button checks with File.exists(). It must match the directory
			// and name that downloadFile later writes.
			filePath = Environment.getExternalStorageDirectory() + "/xiaoxiaoban/dub/"+mDetailInfoItem.dub_name+".mp4";
		}else{
			 fromRecentPlay();
	 	}
	}
	
	// Fills the screen from a playback record. avatar and username are not set on this path, so
	// the loader and text view get whatever those fields already hold.
	private void fromRecentPlay() {
	   if(getIntent().getSerializableExtra("recentplayitem")!=null){
		   mLePlaybackRecordItem=(LePlaybackRecordItem) getIntent().getSerializableExtra("recentplayitem");
		   // A catalog holding "story" plays the template and one holding "book" plays av. Any
		   // other catalog leaves video_url unset, and downloadFile then returns -1 for the empty
		   // URL.
		   if(mLePlaybackRecordItem.catalog.contains("story")){
				video_url=mLePlaybackRecordItem.story_template;
			}else if(mLePlaybackRecordItem.catalog.contains("book")){
				video_url = mLePlaybackRecordItem.av;
			}
		   if(Tools.isNotEmpty(mLePlaybackRecordItem)){
         	  if(mLePlaybackRecordItem.created_at!=null){
					releasetime.setText(getElapseTime(mLePlaybackRecordItem.created_at));
				}else{
					releasetime.setText("");
				}
				if(Tools.isNotEmpty(mLePlaybackRecordItem.cover)){
					cover=mLePlaybackRecordItem.cover;
				}
		     }
		   idStory=mLePlaybackRecordItem.entity_id;
		    
		   ImageLoader.getInstance().displayImage(avatar, headicon,options);
		   ImageLoader.getInstance().displayImage(cover, shareimg,options);
		   editor.setText(username);
		
		   filePath = Environment.getExternalStorageDirectory() + "/xiaoxiaoban/dub/"+mLePlaybackRecordItem.name+".mp4";
	   }
	}
   
	// Formats the time since a "yyyy-MM-dd HH:mm:ss" timestamp as a relative label. The variable
	// named minutes holds whole elapsed seconds, and each later variable divides the one before
	// it. Example: 150 s gives 150 to minutes and 2 to seconds, so the minutes label shows 2. 7200
	// s shows 2 hours. A parse failure returns null.
	private String getElapseTime(String createdtime) {
		String leixin = null;
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sd.parse(createdtime);
			long minutes = (new Date().getTime() - date.getTime()) / 1000;
			long seconds = minutes / 60;
			long hours = seconds / 60;
			long days = hours / 24;
			if (minutes < 60) {
				leixin = minutes + "秒前";  
			} else if(minutes < 3600) {
				leixin = seconds + "分钟前";
			}else if(minutes >= 3600 && minutes < 86400){
				leixin = hours + "小时前";
			}else{
				leixin = days + "天前";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return leixin;
	}
    // Posts userComments under the "album" category, then reloads the list with getComments() on
    // success so the new comment appears along with the server's ordering. The loading indicator
    // is dismissed in either case.
    private void addComments() {
		showloading("");
		new CustomAsyncTask(ShareStoryDetailInfoActivity.this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity mContext) {
				HashMap map = new HashMap();
				map.put("sno", mLeUser.sno);
				map.put("category", "album");
				map.put("comment",userComments);
				if(mDetailInfoItem!=null){
					map.put("foreign_id", mDetailInfoItem.id);
				}else{
					map.put("foreign_id", mLePlaybackRecordItem.entity_id);
				}
				map.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/member/comment", map, "POST");
			}

			@Override
			public void onRecieveData(Activity mContext, ResponseResult result) {
				dismissLoading();
				if (result.isSuccess()) {
					toastShow("发表成功");
					getComments();
				} else {
					toastShow(result.data);
				}
			}
		}).execute();
	}
    
    // The adapter is created once around mList. Later calls only notify it, because getComments
    // mutates that same list in place.
    private void setCommentAdapter() {
		if (adapter == null) {
			adapter = new CommentAdapter(this,mList);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		if(mList!=null){
			commentnums.setText("共"+mList.size()+"条评论");
		}else{
			commentnums.setText("共0条评论");
		}
	}
    
    // Loads the comments for the current item and rebuilds mList from the "data" array in the
    // reply. If neither item is set, the request goes out without a foreign_id.
    private void getComments() {
    	new CustomAsyncTask(ShareStoryDetailInfoActivity.this,new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity mContext) {
			   	HashMap map = new HashMap();
				map.put("sno", mLeUser.sno);
				map.put("category", "album");
				if(Tools.isNotEmpty(mDetailInfoItem)){
				    map.put("foreign_id", mDetailInfoItem.id );
				}else if(Tools.isNotEmpty(mLePlaybackRecordItem)){
					map.put("foreign_id", mLePlaybackRecordItem.entity_id);
				}
				map.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/member/comment", map,"GET");
			}

			@Override
			public void onRecieveData(Activity mContext,ResponseResult result) {
				if(result.isSuccess()){
				    try {
					    JSONObject jobj = new JSONObject (result.data);
					    String arrayJson = jobj.optString("data");
						JSONArray jsonArray = new JSONArray(arrayJson);
						// The list is cleared before refilling so that a reload after posting does
						// not duplicate entries.
						if(mList.size()>0){
							mList.clear();
						}
						for(int i = 0;i < jsonArray.length();i++){
							JSONObject jobj1 =(JSONObject) jsonArray.opt(i);
							if(Tools.isNotEmpty(jobj1.toString())){  
								CommentItem item=JsonSerializer.getInstance().deserialize(jobj1.toString(), CommentItem.class);
								mList.add(item);
							}
						}
						setCommentAdapter();
					}catch(Exception e){ setCommentAdapter(); }
				}else{
					toastShow(result.data);
				}
			}
		}).execute();
	}

	// Builds a centered, full-size container holding the given drawable, inserts it into the
	// list's parent and registers it as the list's empty view. The argument is used as a drawable
	// resource ID.
	private void initEmptyView(int stringid) {
	    LinearLayout emptyView =  new LinearLayout(this);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setLayoutParams(layoutParams);
        
        LayoutParams imgParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(imgParams);
        imageView.setScaleType(ScaleType.CENTER_INSIDE);
        imageView.setImageResource(stringid);
        emptyView.addView(imageView);
        ViewGroup viewGroup = (ViewGroup) listView.getParent();
		viewGroup.addView(emptyView, layoutParams);
        listView.setEmptyView(emptyView);
      
	}

	// After a pause, both players resume from their saved positions. On first play, when no video
	// player exists, the button is hidden, the SurfaceView is shown and this activity is
	// registered as its callback. surfaceCreated then builds the players and starts playback.
	private void play() {
    	if(isPause) {
    		if(Tools.isNotEmpty(mp3_url)&&mp3Player!=null){
    			mp3Player.seekTo(currentMP3Position);  
    			mp3Player.start();  
    		}
    		if(mp4Player!=null){
    			mp4Player.seekTo(currentMP4Position);
    			mp4Player.start();
    		}
    		isPause = false;
    	}else{
    		// While a video player exists and no pause is recorded, the call only logs and does
    		// nothing else.
    		if(mp4Player!=null)
    		{
    		    if(mp4Player.isPlaying()){
    			    System.out.println("视频处于播放状态");
    		    }
    		}else{
    			playbtn.setVisibility(View.GONE);
    	        sv_video.setVisibility(View.VISIBLE);
    			surfaceHolder = sv_video.getHolder();
    			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    			surfaceHolder.addCallback(this);
    		}
    	}
	}
	// Cancels the subscription, clears the pending handler messages and releases both players so
	// that native media resources are not held after the screen is gone.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSubscription != null) {
			mSubscription.unsubscribe();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (mp4Player != null) {
			mp4Player.release();
			mp4Player = null;
		}
		if (mp3Player != null) {
			mp3Player.release();
			mp3Player = null;
		}
	}
	
    private void initListener(){
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
	}
    private void initHandler() {
		// Every UI change from the download and progress threads goes through these messages,
		// because only the main thread may touch views. Messages are ignored if the main thread is
		// interrupted.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					// Message 0: the download has started. The cover is made fully transparent so
					// that it fades back in as the percent rises.
					case 0:
						donutProgress.setMax(100);
						donutProgress.setVisibility(View.VISIBLE);
						playbtn.setVisibility(View.GONE);
						shareimg.setAlpha(0);
						mDownloadState = DownloadState.Begin;
						break;
					case 1:
						// Example: 1048576 of 4194304 bytes gives 25 percent and a cover alpha of
						// 25*255/100 = 63.
						int progress = (int) (((double) downloadSize / fileSize) * 100);
						donutProgress.setProgress(progress);
						shareimg.setAlpha((int) (progress * 255 / 100.0));
						mDownloadState = DownloadState.Downloading;
						break;
					case 2:
						mDownloadState = DownloadState.Finished;
						toastShow("下载完毕，再次点击【开始】播放");
						donutProgress.setVisibility(View.GONE);
						playbtn.setVisibility(View.VISIBLE);
						mMediaState = MediaState.Downloaded;
					break; 
					case 5:
						// Message 5 carries no data. It reads the playtime field and shows it in
						// seconds on both the label and the seek bar.
						usetime.setText(DateUtils.getTime(playtime / 1000));
						seekBar.setProgress(playtime/1000);
						break;
					case 10:
						toastShow("下载失败，请检查磁盘空间或者网络"); 
						donutProgress.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				}
			};
		};
	};
   
    // Runs on a worker thread and reports progress to the handler with messages 0 (start), 1
    // (progress) and 2 (done). Returns -1 for an empty URL, a name that resolves outside the base
    // directory, any failure while writing, or a download stopped by onPause. Returns 1 if the
    // file already exists, and 0 after a full download.
    public int downloadFile(String url, String path, String filename) throws IOException {
    	if(Tools.isEmpty(url)){
    		return -1;
    	}
    	// The name is joined to the base directory and its canonical form is checked, so a dub
    	// name such as "../x" cannot make the download write outside xiaoxiaoban/dub.
    	File baseDir = new File(Environment.getExternalStorageDirectory(), path);
    	if (!isInsideDir(baseDir, new File(baseDir, filename))) {
    		return -1;
    	}
        // The URL is used as given, so query strings and already-encoded characters stay intact.
        downloadurl = new URL(url);
        // The connection is opened before the existing-file check, so even an early return of 1
        // passes through the finally block that disconnects it.
        HttpURLConnection conn = (HttpURLConnection) downloadurl.openConnection();
        InputStream inputStream = conn.getInputStream();
        OutputStream outputStream = null;
        try {
            FileUtils fileUtils = new FileUtils();
            if (fileUtils.isFileExist(path + filename)) {
                return 1;
            } else {
                if (!fileUtils.isFileExist(path)) {
                    fileUtils.createSDDir(path);
                }
                File resultFile = fileUtils.createSDFile(path + filename);
                outputStream = new FileOutputStream(resultFile);
                // The content length is read before message 0 so that the first progress message
                // divides by the real size.
                fileSize = conn.getContentLength();
                handler.sendEmptyMessage(0);
                // Data is copied in 4 KB chunks, and one progress message is posted per chunk.
                byte[] buffer = new byte[4096];
                int len = 0;
                downloadSize = 0; // 当前下载大小，每次都变化
                while ((len = inputStream.read(buffer)) != -1) {
                    // onPause interrupts the thread and deletes the file: the download stops unfinished.
                    if (Thread.currentThread().isInterrupted()) {
                        return -1;
                    }
                    outputStream.write(buffer, 0, len);
                    downloadSize += len;
                    System.out.println("=======downloadSize====="+downloadSize);
                    handler.sendEmptyMessage(1);
                }
                // Message 2 is sent only after the whole body has been written and flushed.
                outputStream.flush();
                handler.sendEmptyMessage(2);
                if (resultFile == null) {
                    return -1;
                }
                inputStream.close();
                outputStream.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            Tools.closeQuietly(outputStream);
            Tools.closeQuietly(inputStream);
            conn.disconnect();
        }
        return 0;
    }

    // Compares canonical paths so that "..", "." and links are resolved first. The trailing
    // separator stops a sibling such as "dub2" from matching the directory "dub". If the paths
    // cannot be resolved, the result is false.
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }
	
    /**
	 * UI更新——更新播放时间等
	 *
	 */
	private class UIUpdateThread implements Runnable {
		/**
		 * Polling interval in milliseconds, so the seek bar updates about twice a second.
		 */
		long time = 500;

		public UIUpdateThread() {
		}	
		@Override
		public void run() {
			 // The loop ends as soon as the video is paused, stops or is released to null. Each
			 // resume therefore starts a new thread of this class.
			 while (mp4Player!=null && mp4Player.isPlaying()) {
				 playtime = mp4Player.getCurrentPosition();
				 handler.sendEmptyMessage(5);
				 try {
					 Thread.sleep(time);
				 } catch (InterruptedException e) {
					 e.printStackTrace();
				 }
			 }
		}	
	}
	
	// Fetches the story by ID on a background task, deserializes it into a CarlaClassicVo and
	// opens RecordActivity with it under "carlaclassic". The new-task flag is added because the
	// context is only typed as a Context. A failed request opens nothing.
	private void toRecordActivity(final Context context, final int idStory){
		new AsyncTask<Void, Void, ResponseResult>(){
			protected ResponseResult doInBackground(Void... arg0) {
				LeUser leUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
				 if(leUser == null) {
					 leUser = Tools.restoreLeUser();
				 }
				HashMap pars = new HashMap();
				pars.put("sno", leUser.sno);
				pars.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/catalog/story" + "/" + idStory, pars, "GET");
			}
			
			protected void onPostExecute(ResponseResult result) {
				if(Tools.isNotEmpty(result) && result.isSuccess()){
					CarlaClassicVo carlaClassicVo=JsonSerializer.getInstance().deserialize(result.data, CarlaClassicVo.class);
					Intent intent = new Intent();
					Bundle bd=new Bundle();
					bd.putSerializable("carlaclassic",carlaClassicVo);
					intent.putExtras(bd);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(context, RecordActivity.class);
					context.startActivity(intent);
				}
				
			};
		}.execute();
	}
	// Routes the taps of every injected view marked click = true.
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_share:
			toastShow("敬请期待!");
			break;
		case R.id.toplays:
			// The cover area toggles pause and resume only after the video surface is visible,
			// that is, after playback has begun.
			if(sv_video.isShown()){
			    if (mMediaState.equals(MediaState.Playing)) { // 播放->暂停
				          mMediaState = MediaState.Pause;
				          playbtn.setVisibility(View.VISIBLE); 
				          if(mp4Player != null && mp4Player.isPlaying()){
				        	  mp4Player.pause();
				        	  currentMP4Position = mp4Player.getCurrentPosition();
				        	  isPause = true;
				          }
				          if(mp3Player != null && mp3Player.isPlaying()){
				        	  mp3Player.pause();
				        	  currentMP3Position = mp3Player.getCurrentPosition();
				          }
			      } else if (mMediaState.equals(MediaState.Pause)) { // 暂停->播放
				          mMediaState = MediaState.Playing;
				          playbtn.setVisibility(View.GONE); 
				          if(Tools.isNotEmpty(mp3_url)&&mp3Player!=null){
				              mp3Player.start();
				          }
				          if(mp4Player != null){
				              mp4Player.start();
				              new Thread(new UIUpdateThread()).start();
				          }
			     }
			}
			   break;
		case R.id.playbtn:
			// If the target file is missing, the user is asked to download it first. Otherwise the
			// tap resumes playback or starts it.
			File file=new File(filePath);
		    if (!file.exists()) {
				CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(ShareStoryDetailInfoActivity.this).setTitle("提示").setMessage("还没下载该故事，是否现在开始下载？").setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The mobile-data warning is shown at most once until cancelled. Posting
						// it through the handler shows it on the main thread after the first
						// dialog closes.
						if (!trafficWarning && !Tools.isWifiConnected(ShareStoryDetailInfoActivity.this) && handler != null) {
							trafficWarning = true;
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (ShareStoryDetailInfoActivity.this.isFinishing()) return;
									CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(ShareStoryDetailInfoActivity.this)
									.setTitle("温馨提示").setMessage("您当前使用移动网络，继续下载将产生流量费用，敬请留意")
									.setNegativeButton("继续下载", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											 // This path names the file from whichever item the
											 // screen was opened with.
											 mDownloadingThread = new Thread() {
												@Override
												public void run() {
													try {
														if(Tools.isNotEmpty(mDetailInfoItem)){
															downloadFile(video_url, "xiaoxiaoban/dub/", mDetailInfoItem.dub_name+".mp4");
														}else if(Tools.isNotEmpty(mLePlaybackRecordItem)) {
															downloadFile(video_url, "xiaoxiaoban/dub/", mLePlaybackRecordItem.name+".mp4");
														}
													} catch (IOException e) {
														e.printStackTrace();
													}
												}
											};
											mDownloadingThread.start();
										}
								    }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											trafficWarning = false;
											dialog.dismiss();
								    }});
								    if (!ShareStoryDetailInfoActivity.this.isFinishing()) {
									    builder.create().show();
								    }
								};	
							});
						} else {
							 // On Wi-Fi, or once the warning was already accepted, the download
							 // starts at once. A -1 result, for an empty URL, a rejected name, a
							 // write failure or an interruption, shows the failure toast.
							 mDownloadingThread = new Thread() {
								@Override
								public void run() {
									try {
										int flag = 0;
										if(Tools.isNotEmpty(mDetailInfoItem)){
											flag=downloadFile(video_url, "xiaoxiaoban/dub/", mDetailInfoItem.dub_name+".mp4");
									    }else if(Tools.isNotEmpty(mLePlaybackRecordItem)) {
									    	   flag=downloadFile(video_url, "xiaoxiaoban/dub/", mLePlaybackRecordItem.name+".mp4");
									    }
										if(flag == -1){
											toastShow("下载失败!");
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							};
							mDownloadingThread.start();
			                dialog.dismiss();
						}
					}
			 });
			 if (!isFinishing()) {
				 builder.create().show();
			 }
		  }else{
		   // A paused state resumes both players without rebuilding them. Any other state goes
		   // through play(), which may attach the surface for first playback.
		   if(mMediaState == MediaState.Pause){
		        mMediaState = MediaState.Playing;
		        playbtn.setVisibility(View.GONE);
		        if(Tools.isNotEmpty(mp3_url)&&mp3Player!=null){
		        	mp3Player.start();    
			    }
		        if(mp4Player!=null){
		        	mp4Player.start();
		        	new Thread(new UIUpdateThread()).start();
		        }
		    }else{
		    	play();
		    }
		  }
		    break; 
		case R.id.zannums:
			zanvideo(idStory);
			break;
		case R.id.tellone:
			  if(mDetailInfoItem!=null){
  				    // The recording screen opens only for items whose catalog is empty or not
  				    // "book", so book items ignore this tap.
  				    if(!Tools.isNotEmpty(mDetailInfoItem.catalog) || (!mDetailInfoItem.catalog.equalsIgnoreCase("book"))){
  				    	toRecordActivity(this,mDetailInfoItem.entity_id);
  				    }
  			        } else if (mLePlaybackRecordItem != null) {
  			    	if(!Tools.isNotEmpty(mLePlaybackRecordItem.catalog) || (!mLePlaybackRecordItem.catalog.equalsIgnoreCase("book"))){
  			    		toRecordActivity(this,mLePlaybackRecordItem.entity_id);
  			    	}
  				  }
			break;	
		case R.id.pushto:
			playvideo(idStory);
			break;
		case R.id.writecomment:
			View v=LayoutInflater.from(this).inflate(R.layout.writecommentdialog, null);
			final EditText editText=(EditText) v.findViewById(R.id.comments);
			CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(ShareStoryDetailInfoActivity.this)
			.setContentView(v)
			.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			}).setPositiveButton("发表", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Blank or whitespace-only input keeps the dialog open with a hint. Otherwise
					// the raw text, not the trimmed text, is sent.
					if(TextUtils.isEmpty(editText.getText().toString().trim())){
						toastShow("请填写评论后再发表");			
					}else{
						userComments=editText.getText().toString();
						addComments();
						dialog.dismiss();
					}
				}
		   });
		   if (!isFinishing()) {
			  builder.create().show();
		   }
			break;
		default:
			break;
		}
	
	}
	
	
	// The analytics agent is given each resume and pause of this screen, and the wake lock is held
	// only while the screen is in the foreground.
	@Override  
	public void onResume(){  
			super.onResume();  
			MobclickAgent.onResume(this);  
	        if (mWakeLock != null) {
			     mWakeLock.acquire();
		    }
	}

	@Override  
	public void onPause(){ 
		super.onPause(); 
		MobclickAgent.onPause(this); 
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		if (mDownloadState.equals(DownloadState.Begin) || mDownloadState.equals(DownloadState.Downloading)) { // 如果没下载完就取消下载，删除文件
			// The thread stops at its next read. The file is deleted below, and the play button
			// comes back so that the download can be started again.
			mDownloadingThread.interrupt();
			donutProgress.setVisibility(View.GONE);
			playbtn.setVisibility(View.VISIBLE);
			String click="";
			if(mDetailInfoItem!=null){
				click=mDetailInfoItem.dub_name;
			}else{
				click=mLePlaybackRecordItem.name;
			}
			String filePath = Environment.getExternalStorageDirectory() + "/xiaoxiaoban/dub/"+click+".mp4";
			File file = new File(filePath);
			// The file is deleted only if it lies inside the dub directory, with the same
			// canonical-path check that downloadFile uses on the name.
			if (file.exists() && isInsideDir(new File(Environment.getExternalStorageDirectory(), "xiaoxiaoban/dub"), file)) {
				file.delete();
			}
		}
		// Positions are saved and isPause is set so that play() or a surface rebuild can resume at
		// the same point.
		if (mp4Player != null && mp4Player.isPlaying()) {
			mp4Player.pause();
			currentMP4Position = mp4Player.getCurrentPosition();
			isPause = true;
		}
		if (mp3Player != null && mp3Player.isPlaying()) {
			mp3Player.pause();
			currentMP3Position = mp3Player.getCurrentPosition();
		}  
	}		

	/**
	 * 设置视频高度
	 */
	private void setVideoHeight() {
		// The playback area is 4:3 by screen width. For example, width 1080 gives height 810, and
		// the seek bar is placed 10 dp above the bottom of that area.
		int height = getResources().getDisplayMetrics().widthPixels * 3 / 4;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, height);
		shareplaylayout.setLayoutParams(layoutParams);
	
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)seekBar.getLayoutParams();
		lp.topMargin = height - Tools.getPixelByDip(this, 10);
		seekBar.setLayoutParams(lp);
	
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i("通知", "surfaceHolder被改变了");
	}

	// Called after play() registers this callback. The players are built and prepared on a
	// background task, because prepare() blocks while it reads the file or the URL.
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		Log.i("通知", "surfaceHolder被create了");
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected  Void doInBackground(Void... arg0) {
				// A player left from an earlier surface is released before it is replaced, so two
				// native players never hold the same display.
				if (mp4Player != null) {
					mp4Player.release();
				}
				mp4Player = new MediaPlayer();
				mp4Player.setDisplay(surfaceHolder);//设置显示视频显示在SurfaceView上
				// On completion or error the player releases itself and nulls the field. This ends
				// UIUpdateThread's loop, and the next play tap goes down the first-play branch.
				mp4Player.setOnCompletionListener(new OnCompletionListener() {  
					@Override
					public void onCompletion(MediaPlayer mp) {
						if(mp4Player!=null){
							mp4Player.release();
							mp4Player = null;
						}
	                }  
		        });
				mp4Player.setOnErrorListener(new OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int arg0, int arg1) {
						if(mp4Player!=null){
							mp4Player.release();
							mp4Player = null;
						}
						return false;
					}
				});
				// Records whether the video was prepared. A later failure in the audio track then
				// leaves the running video player in place.
				boolean prepared = false;
				try{
					mp4Player.setDataSource(filePath);
					mp4Player.prepare();
					prepared = true;
					mp4Player.seekTo(currentMP4Position);
					mp4Player.start();
					// Any earlier audio player is released before a new one is made for the
					// current track.
					if (mp3Player != null) {
						mp3Player.release();
						mp3Player = null;
					}
					isPause = false;
			        // The separate audio track exists only when initialize chose a story template
			        // as the video. It follows the video's start and saved position.
			        if(Tools.isNotEmpty(mp3_url)){
						mp3Player = new MediaPlayer();
						mp3Player.setOnCompletionListener(new OnCompletionListener() {  
							@Override
							public void onCompletion(MediaPlayer mp) {
								if(mp3Player!=null){
									mp3Player.release();
									mp3Player = null;
								}
			                }  
				        });
						mp3Player.setOnErrorListener(new OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int arg0, int arg1) {
								if(mp3Player!=null){
									mp3Player.release();
									mp3Player = null;
								}
								return false;
							}
						});
						mp3Player.setDataSource(mp3_url);
						mp3Player.prepare();
						mp3Player.seekTo(currentMP3Position);
						mp3Player.start();
			        }  
					 mMediaState = MediaState.Playing;
					 
				}catch(Exception e){
					e.printStackTrace();
					if (!prepared && mp4Player != null) {
						mp4Player.release();
						mp4Player = null;
					}
				}
				return null;
			}
			protected void onPreExecute() {
				playbtn.setVisibility(View.GONE);
			};
		
		    // Runs on the main thread. With a live player, the seek bar's range is set in seconds,
		    // for example 185000 ms gives 185, and polling starts. Without one, the play button
		    // comes back and the surface is hidden.
		    protected void onPostExecute(Void result) {
				if(Tools.isNotEmpty(mp4Player)){
					seekBar.setMax((int) mp4Player.getDuration() / 1000);
				    endtime.setText(" / " + DateUtils.getTime(mp4Player.getDuration() / 1000));
					new Thread(new UIUpdateThread()).start();
				}else{
					playbtn.setVisibility(View.VISIBLE);
					sv_video.setVisibility(View.GONE);
				}
			};
	    }.execute((Void[])null);
		
	}

	// Stops both players when the surface goes away, because the video player can no longer draw
	// to it.
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("通知", "surfaceHolder被销毁了");
		if(mp4Player!=null&&mp4Player.isPlaying()){
			mp4Player.stop();
		}
		if(mp3Player!= null &&  mp3Player.isPlaying()){
			mp3Player.stop();
		}
	}
}
