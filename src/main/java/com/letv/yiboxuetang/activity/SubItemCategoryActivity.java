/*
 * Shows a list of audio items for a category chosen by name and either plays them in place or
 * hands them to a player screen. On start, loadDataInit maps the intent's name to a catalog id
 * through the shared TabLessActivity category tree. It then fetches that id's album list and falls
 * back to its category list when the albums come back empty. Tapping a row plays it here, drills
 * into a child album, or opens a player activity with the whole list. prepare2play prepares each
 * MediaPlayer off the main thread and installs only the newest one; a polling thread then feeds
 * the position to a Handler that drives the seek bar and elapsed time.
 */
package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.SubCategoryListAdapter;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.CategoryItem2;
import com.letv.yiboxuetang.model.SubCategoryItem;
import com.letv.yiboxuetang.model.SubSubCategoryItem;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.DateUtils;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.droidparts.annotation.inject.InjectView;

/**
 * Keeps at most one installed player in mediaPlayer; every path that changes track goes through
 * prepare2play, which stops and releases it first.
 */
public class SubItemCategoryActivity extends BaseActivity implements
		View.OnClickListener {

	@InjectView(id = R.id.scroll_vieww)
	private ScrollView scroll_vieww;
	@InjectView(id = R.id.tv_cont)
	private TextView tv_cont;
	@InjectView(id = R.id.list_image)
	private ListView list_image;

	@InjectView(id = R.id.list_content)
	private ListView list_content;

	private SubCategoryListAdapter mSubCategoryListAdapter;
	/**
	 * Items currently shown and played, indexed by id_position. Each response replaces the
	 * reference; it stays null until a response parses to a list.
	 */
	private ArrayList<SubSubCategoryItem> listSubSubCategoryItem = null;
	private String mCatlogName;
    private boolean isUnRegister = true;
	@InjectView(click = true, id = R.id.play)
	private ImageButton play;
	@InjectView(click = true, id = R.id.replay)
	private ImageButton replay;
	@InjectView(click = true, id = R.id.prebtn)
	private ImageButton prebtn;
	@InjectView(click = true, id = R.id.nextbtn)
	private ImageButton nextbtn;

	@InjectView(id = R.id.seek)
	private SeekBar seekbar;
	@InjectView(id = R.id.usetime)
	private TextView usetime;

	@InjectView(id = R.id.endtime)
	private TextView endtime;

	private MediaPlayer mediaPlayer;
	 /**
	  * Set only by a user pause on the play button; while true, onResume leaves playback paused.
	  */
	 boolean isClickPause;
	/**
	 * Playback position in milliseconds, saved on pause and sought back to before resuming.
	 */
	private int currentMP4Position;
	/**
	 * Latest position in milliseconds, written by the progress thread and read by the handler for
	 * message 5.
	 */
	int playtime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subcategory);
        // playnow asks for a random item to start as soon as the first list arrives; youerdanci
        // picks which player activity a tap opens.
        playnow = getIntent().getBooleanExtra("playnow", false);
		youerdanci = getIntent().getBooleanExtra("youerdanci", false);

		list_content = (ListView) this.findViewById(R.id.list_content);
		loadDataInit();

		list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				// Ignores taps before the list arrives or beyond its end; position < size also
				// guarantees at least one item, so get(0) below is valid.
				if (listSubSubCategoryItem != null && position < listSubSubCategoryItem.size()) {
                    // When the title matches a fixed category name, the tapped item plays in this
                    // screen instead of opening another one.
                    if (getTitleStr().contains("儿童歌曲")){
						id_position = position;
						prepare2play();
                    }else {
                        // Only the first item's child list is checked, so the whole list is
                        // treated either as nested albums or as playable leaves.
                        if (listSubSubCategoryItem.get(0).child != null) {
                            int parentId = listSubSubCategoryItem.get(position).id;
                            final String name = listSubSubCategoryItem.get(position).name;
                            // Drills one level down: fetches the album list under the tapped
                            // item's id and shows it in this same screen, retitled with that
                            // item's name.
                            new CustomAsyncTask(SubItemCategoryActivity.this, new IAsyncTask() {

                                @Override
                                public ResponseResult doInbackground(final Activity currentActivity) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("p_id", parentId);
                                    ResponseResult response = HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/xueban/album", map,
                                            "GET");
                                    return response;
                                }

                                @Override
                                public void onRecieveData(final Activity currentActivity, ResponseResult response) {
                                    // The response is parsed first. The old list is replaced only
                                    // when parsing gives a list.
                                    ArrayList<SubSubCategoryItem> parsedList = null;
                                    try {
                                        // A parse failure is swallowed. The list already held
                                        // stays as it was, so the old items keep showing.
                                        parsedList = (ArrayList<SubSubCategoryItem>) JsonSerializer
                                                .getInstance().deserialize(response.data, ArrayList.class,
                                                        SubSubCategoryItem.class);
                                    } catch (Exception e) {
                                    }
                                    if (parsedList != null) {
                                        listSubSubCategoryItem = parsedList;
                                        if (mSubCategoryListAdapter == null) {

                                            mSubCategoryListAdapter = new SubCategoryListAdapter(
                                                    SubItemCategoryActivity.this, listSubSubCategoryItem);
                                        } else {
                                            mSubCategoryListAdapter.setmList(listSubSubCategoryItem);
                                        }
                                        if (list_content != null) {
                                            list_content.setAdapter(mSubCategoryListAdapter);
                                        }
                                        mSubCategoryListAdapter.notifyDataSetChanged();
                                        // The handler is created when the new name matches the
                                        // song category, so in-place playback has a handler to
                                        // update its progress display.
                                        setTitle(name);
                                        if (name.contains("儿童歌曲")){
                                            initHandler();
                                        }
                                    }
                                }
                            }).execute();
                        }else{
                            // Both branches pass the same extras (tapped id, full list, tapped
                            // index, switch flag and title) and differ only in the target
                            // activity.
                            if(youerdanci){
                                Intent intent = new Intent();
                                intent.putExtra("p_id", listSubSubCategoryItem.get(position).id);
                                intent.putExtra("listdata", listSubSubCategoryItem);
                                intent.putExtra("id_position", position);
                                intent.putExtra("hasplayswitch", hasplayswitch);
                                intent.setClass(SubItemCategoryActivity.this, PlayingYouerDanciActivity.class);
                                intent.putExtra("titleflag", getTitleStr());
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent();
                                intent.putExtra("p_id", listSubSubCategoryItem.get(position).id);
                                intent.putExtra("listdata", listSubSubCategoryItem);
                                intent.putExtra("id_position", position);
                                intent.putExtra("hasplayswitch", hasplayswitch);
                                intent.setClass(SubItemCategoryActivity.this, PlayingActivity.class);
                                intent.putExtra("titleflag", getTitleStr());
                                startActivity(intent);
                            }
                        }
                    }

				}

			}
		});
	}

	/**
	 * load data 加载数据
	 */
	private void loadDataInit() {
		final Intent intent = getIntent();
		if (intent != null) {
			// mId from the intent is only a starting value; the background lookup below overwrites
			// it with the resolved id, or 0 when nothing matches.
			hasplayswitch = intent.getBooleanExtra("hasplayswitch", false);
			mId = intent.getIntExtra("p_id", 0);
            String name = intent.getStringExtra("name");
            setTitle(name);
            // initHandler has to run before playback starts in this screen, since the progress
            // thread posts to the handler it creates.
            if (name.contains("儿童歌曲")){
				initHandler();
            }
			mCatlogName = name;

			// Loading runs in two stages: an album request for the id resolved from the name,
			// then, only when that yields no items, a category request for the same id.
			new CustomAsyncTask(SubItemCategoryActivity.this, new IAsyncTask() {
				@Override
				public ResponseResult doInbackground(final Activity currentActivity) {
                    // Resolves the catalog id from the shared category tree: each branch picks a
                    // top-level category by a fixed name fragment, then takes the first child
                    // whose name contains the passed name or a fixed child name. The id stays 0
                    // when the tree is empty, no branch matches, or no child matches.
                    int id = 0;
                    if(TabLessActivity.mCategoryItemInfo != null && !TabLessActivity.mCategoryItemInfo.isEmpty()){
                        // Branches are tested in order, so a name containing several of these
                        // fragments uses only the first one that matches.
                        if (name.contains("听我讲故事")){
                            for(CategoryItem2 categoryItem2 : TabLessActivity.mCategoryItemInfo){
                                if (categoryItem2.name.contains("神童早教")){
                                    if (categoryItem2.child != null && !categoryItem2.child.isEmpty()) {
                                        for(SubCategoryItem subCategoryItem : categoryItem2.child){
                                            if(subCategoryItem.name.contains(name)){
                                                id = subCategoryItem.id;
                                                break;
                                            }
                                        }
                                    }
                                    // The outer loop stops at the first matching top-level
                                    // category even when none of its children matched.
                                    break;
                                }
                            }
                        }else if (name.contains("国学早启蒙")){
                            for(CategoryItem2 categoryItem2 : TabLessActivity.mCategoryItemInfo){
                                if (categoryItem2.name.contains("神童早教")){
                                    if (categoryItem2.child != null && !categoryItem2.child.isEmpty()) {
                                        for(SubCategoryItem subCategoryItem : categoryItem2.child){
                                            if(subCategoryItem.name.contains(name)){
                                                id = subCategoryItem.id;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }else if (name.contains("幼儿学单词")){
                            for(CategoryItem2 categoryItem2 : TabLessActivity.mCategoryItemInfo){
                                if (categoryItem2.name.contains("智能百科")){
                                    if (categoryItem2.child != null && !categoryItem2.child.isEmpty()) {
                                        for(SubCategoryItem subCategoryItem : categoryItem2.child){
                                            if(subCategoryItem.name.contains("幼儿单词")){
                                                id = subCategoryItem.id;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }else if (name.contains("儿童歌谣")){
                            for(CategoryItem2 categoryItem2 : TabLessActivity.mCategoryItemInfo){
                                if (categoryItem2.name.contains("神童早教")){
                                    if (categoryItem2.child != null && !categoryItem2.child.isEmpty()) {
                                        for(SubCategoryItem subCategoryItem : categoryItem2.child){
                                            if(subCategoryItem.name.contains("陪我听童谣")){
                                                id = subCategoryItem.id;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }else if (name.contains("背唐诗")){
                            for(CategoryItem2 categoryItem2 : TabLessActivity.mCategoryItemInfo){
                                if (categoryItem2.name.contains("神童早教")){
                                    if (categoryItem2.child != null && !categoryItem2.child.isEmpty()) {
                                        for(SubCategoryItem subCategoryItem : categoryItem2.child){
                                            if(subCategoryItem.name.contains("一起背唐诗")){
                                                id = subCategoryItem.id;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }else if (name.contains("古诗欣赏")){
                            for(CategoryItem2 categoryItem2 : TabLessActivity.mCategoryItemInfo){
                                if (categoryItem2.name.contains("天才少年")){
                                    if (categoryItem2.child != null && !categoryItem2.child.isEmpty()) {
                                        for(SubCategoryItem subCategoryItem : categoryItem2.child){
                                            if(subCategoryItem.name.contains(name)){
                                                id = subCategoryItem.id;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }else if (name.contains("世界名著")){
                            for(CategoryItem2 categoryItem2 : TabLessActivity.mCategoryItemInfo){
                                if (categoryItem2.name.contains("天才少年")){
                                    if (categoryItem2.child != null && !categoryItem2.child.isEmpty()) {
                                        for(SubCategoryItem subCategoryItem : categoryItem2.child){
                                            if(subCategoryItem.name.contains(name)){
                                                id = subCategoryItem.id;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }else if (name.contains("成语典故")){
                            for(CategoryItem2 categoryItem2 : TabLessActivity.mCategoryItemInfo){
                                if (categoryItem2.name.contains("天才少年")){
                                    if (categoryItem2.child != null && !categoryItem2.child.isEmpty()) {
                                        for(SubCategoryItem subCategoryItem : categoryItem2.child){
                                            if(subCategoryItem.name.contains(name)){
                                                id = subCategoryItem.id;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }else if (name.contains("脑筋急转弯")){
                            for(CategoryItem2 categoryItem2 : TabLessActivity.mCategoryItemInfo){
                                if (categoryItem2.name.contains("天才少年")){
                                    if (categoryItem2.child != null && !categoryItem2.child.isEmpty()) {
                                        for(SubCategoryItem subCategoryItem : categoryItem2.child){
                                            if(subCategoryItem.name.contains(name)){
                                                id = subCategoryItem.id;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }else if (name.contains("右脑识字")){
                            for(CategoryItem2 categoryItem2 : TabLessActivity.mCategoryItemInfo){
                                if (categoryItem2.name.contains("智能百科")){
                                    if (categoryItem2.child != null && !categoryItem2.child.isEmpty()) {
                                        for(SubCategoryItem subCategoryItem : categoryItem2.child){
                                            if(subCategoryItem.name.contains(name)){
                                                id = subCategoryItem.id;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("p_id", id);
                    // Stored so the fallback category request can reuse the resolved id.
                    mId = id;
					ResponseResult response = HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/xueban/album", map,
							"GET");
					return response;
				}

				@Override
				public void onRecieveData(final Activity currentActivity, ResponseResult response) {
					// The old list is cleared before parsing; if parsing throws, the field keeps
					// that now-empty list, which leads to the fallback request below.
					if (listSubSubCategoryItem != null) {
						listSubSubCategoryItem.clear();
					}
					try {
						listSubSubCategoryItem = (ArrayList<SubSubCategoryItem>) JsonSerializer
								.getInstance().deserialize(response.data, ArrayList.class,
										SubSubCategoryItem.class);
					} catch (Exception e) {
					}
					if (listSubSubCategoryItem != null) {
						// The adapter is built on first use and later handed the new list; it is
						// reattached and refreshed in both cases.
						if (mSubCategoryListAdapter == null) {

							mSubCategoryListAdapter = new SubCategoryListAdapter(
									SubItemCategoryActivity.this, listSubSubCategoryItem);
						} else {
							mSubCategoryListAdapter.setmList(listSubSubCategoryItem);
						}
						if (list_content != null) {
							list_content.setAdapter(mSubCategoryListAdapter);
						}
						mSubCategoryListAdapter.notifyDataSetChanged();
					}
                    // Picks a random start when playnow was requested. Example: 5 items give max
                    // 4, nextInt(5) returns 0 to 4, so any item can be chosen.
                    if (playnow && listSubSubCategoryItem != null && !listSubSubCategoryItem.isEmpty()){
                        int max = listSubSubCategoryItem.size() - 1;
                        int min = 0;
                        Random random = new Random();
                        // random index in [min, max]
                        id_position = random.nextInt(max - min + 1) + min;
                        prepare2play();
                    }if (listSubSubCategoryItem == null || listSubSubCategoryItem.isEmpty()){
						// Fallback: lists the category under the same id in place of its album.
						new CustomAsyncTask(SubItemCategoryActivity.this, new IAsyncTask() {

							@Override
							public ResponseResult doInbackground(final Activity currentActivity) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("p_id", mId);
								ResponseResult response = HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/xueban/category", map,
										"GET");
								return response;
							}

							@Override
							public void onRecieveData(final Activity currentActivity, ResponseResult response) {
								if (listSubSubCategoryItem != null) {
									listSubSubCategoryItem.clear();
								}
								try {
									listSubSubCategoryItem = (ArrayList<SubSubCategoryItem>) JsonSerializer
											.getInstance().deserialize(response.data, ArrayList.class,
													SubSubCategoryItem.class);
								} catch (Exception e) {
								}
								if (listSubSubCategoryItem != null) {
									ArrayList<SubSubCategoryItem> tmplistSubSubCategoryItem = new ArrayList<SubSubCategoryItem>();
									for (SubSubCategoryItem subSubCategoryItem : listSubSubCategoryItem) {
										// Items whose name contains a fixed fragment are dropped;
										// an item whose name fails Tools.isNotEmpty is kept.
										if (Tools.isNotEmpty(subSubCategoryItem.name) && subSubCategoryItem.name.contains("识字")) {
											tmplistSubSubCategoryItem.add(subSubCategoryItem);
										}
									}
									// Matches are collected first and removed afterwards, because
									// removing inside the for-each loop would throw
									// ConcurrentModificationException.
									listSubSubCategoryItem.removeAll(tmplistSubSubCategoryItem);
									if (mSubCategoryListAdapter == null) {

										mSubCategoryListAdapter = new SubCategoryListAdapter(
												SubItemCategoryActivity.this, listSubSubCategoryItem);
									} else {
										mSubCategoryListAdapter.setmList(listSubSubCategoryItem);
									}
									if (list_content != null) {
										list_content.setAdapter(mSubCategoryListAdapter);
									}
									mSubCategoryListAdapter.notifyDataSetChanged();
								}
							}
						}).execute();
					}
				}
			}).execute();
		}
	}

	private boolean playnow;
    private boolean youerdanci;
	/**
	 * Counts prepare2play calls. Each background prepare keeps its own number and only the latest
	 * may install its player; onDestroy also bumps it to cancel a pending one.
	 */
	private int prepareGeneration;
	private void prepare2play() {
		// Example: two quick taps take generations 1 and 2; if the first finishes later, it sees 2
		// != 1 and releases its player instead of starting it.
		final int generation = ++prepareGeneration;
		// Clearing mediaPlayer here also ends the progress thread bound to the old player, since
		// that thread loops only while mediaPlayer still refers to it.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		new AsyncTask<Void, Void, Void>() {
			private MediaPlayer player;

			@Override
			protected Void doInBackground(Void... params) {
				// The player is built and prepared on a background thread because prepare() blocks
				// until the source is ready. A failure is logged and the player released.
				// onPostExecute still runs and starts the player only if it is still the latest.
				player = new MediaPlayer();

				try {
					player
							.setDataSource(listSubSubCategoryItem.get(id_position).voice);
					player.prepare();
                    // The listener is attached only after prepare succeeds, so a player that
                    // failed to prepare gets none.
                    player
                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    if (mediaPlayer != null) {
                                        play.setImageResource(R.drawable.xueban_play_start);
                                        // With repeat on, the item is not advanced; only the play
                                        // icon switches back.
                                        if(!replayon) {
                                            id_position++;
                                            // The index wraps to 0 when it reaches size, so the
                                            // last item is followed by the first.
                                            if (id_position >= listSubSubCategoryItem.size()) {
                                                id_position = 0;
                                            }
                                            if (id_position < listSubSubCategoryItem.size()) {
                                                prepare2play();
                                            }
                                        }
                                    }
                                }
                            });
				} catch (Exception e) {
					e.printStackTrace();
					player.release();
					player = null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Stale request: a newer prepare2play call or onDestroy has run since this one
				// started, so its player is dropped.
				if (generation != prepareGeneration) {
					if (player != null) {
						player.release();
					}
					return;
				}
				// player is null here when preparing failed, and the check below then starts
				// nothing.
				mediaPlayer = player;
				play.setImageResource(R.drawable.xueban_play_stop);

				if (Tools.isNotEmpty(mediaPlayer)) {
					mediaPlayer.start();
					// The seek bar and end time work in whole seconds, so the duration in
					// milliseconds is divided by 1000; for example, 185400 ms gives a max of 185.
					seekbar.setMax(mediaPlayer.getDuration()/1000);
					endtime.setText(DateUtils
							.getTime(mediaPlayer.getDuration()/1000));
					// Each successful prepare starts a new progress thread. A thread ends when
					// mediaPlayer no longer refers to its player.
					new Thread(new UIUpdateThread()).start();
				}
			}
		}.execute((Void[]) null);
	}

	/**
	 * Catalog id for this screen, replaced by the resolved id during the background lookup.
	 */
	int mId = 0;
	private boolean hasplayswitch;
    /**
     * Repeat flag: sets looping on the current player and stops auto-advance on completion.
     */
    boolean replayon = false;
	/**
	 * Play toggles pause and resume on the current player; previous and next move id_position with
	 * wrap-around and restart playback; replay toggles repeat.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					// Saved so onResume and the next play tap resume from here.
					currentMP4Position = mediaPlayer.getCurrentPosition();
					isClickPause = true;
					play.setImageResource(R.drawable.xueban_play_start);
				} else {
					// Seeks back to the saved position before starting; clearing isClickPause lets
					// onResume resume again after the screen returns.
					mediaPlayer.seekTo(currentMP4Position);
					mediaPlayer.start();
					isClickPause = false;
					play.setImageResource(R.drawable.xueban_play_stop);
				}
			}
			break;
		case R.id.prebtn:
            // Example: at index 0 with 4 items, previous goes to -1 and wraps to 3; with an empty
            // list it ends at 0 and the size check below skips playback.
            id_position--;
            if (id_position < 0){
                id_position = listSubSubCategoryItem.size()-1;
                if (id_position < 0){
                    id_position = 0;
                }
            }
            // Skips playback when the list is empty, since index 0 is not below a size of 0.
            if (id_position < listSubSubCategoryItem.size()){
                prepare2play();
            }
			break;
		case R.id.nextbtn:
			id_position++;
            // Same wrap rule as on completion: reaching size wraps to 0.
            if (id_position >= listSubSubCategoryItem.size()){
                id_position = 0;
            }
            // Same empty-list guard as for previous.
            if (id_position < listSubSubCategoryItem.size()){
                prepare2play();
            }
			break;
		case R.id.replay:
			// Toggling changes looping only on the player installed now; players built later by
			// prepare2play do not get looping set, but auto-advance stays off while the flag is
			// true.
			replayon = !replayon;
			if (replayon){
                if (mediaPlayer != null) {
                    mediaPlayer.setLooping(true);
                }
				replay.setImageResource(R.drawable.xueban_play_replay_off);
            }else{
                if (mediaPlayer != null) {
                    mediaPlayer.setLooping(false);
                }
				replay.setImageResource(R.drawable.xueban_play_replay_on);
            }
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bumped so a prepare still in progress sees a stale generation and releases its own
		// player in onPostExecute.
		prepareGeneration++;

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private boolean isEnable;
	@Override
	public void onPause() {
		super.onPause();
		isEnable = false;
		// Saves the position so onResume can seek back to it.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			currentMP4Position = mediaPlayer.getCurrentPosition();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		 // A pause by the user survives leaving and returning; otherwise a player that is not
		 // playing restarts from the saved position.
		 if (isClickPause) {

		 } else {
			 if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(currentMP4Position);
			mediaPlayer.start();
			isClickPause = false;
			 }
		}
	}

	/**
	 * Index into listSubSubCategoryItem of the item to play, moved by taps, the controls and
	 * completion.
	 */
	int id_position;
	/**
	 * Progress poller tied to the player installed when it was created, so a poller from an
	 * earlier track stops once prepare2play replaces or clears mediaPlayer.
	 */
	private class UIUpdateThread implements Runnable {
		long time = 500L;
		/**
		 * Captured at construction; onPostExecute creates this runnable right after assigning
		 * mediaPlayer, so it holds the new player.
		 */
		private final MediaPlayer player = mediaPlayer;

		@Override
		public void run() {
			// Polls the position every 500 ms while the player is playing. The loop ends when
			// mediaPlayer no longer refers to this thread's player.
			while (player != null && mediaPlayer == player) {
				try {
					// The position is sampled and posted, and the loop sleeps, only while the
					// player is playing.
					if (player.isPlaying()) {
						playtime = player.getCurrentPosition();
						// Message 5 is the only one the handler acts on.
						handler.sendEmptyMessage(5);
						try {
							Thread.sleep(time);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (IllegalStateException ise) {
					// Calling a released player throws IllegalStateException. This ends the loop
					// without touching the field.
					break;
				}
			}
		}
	}
	private void initHandler() {
		// new Handler() binds to the looper of the calling thread, so handleMessage runs on that
		// thread, and view updates there are valid when it is the main thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
						case 5:
							// playtime is in milliseconds and the seek bar max was set in seconds,
							// so both values are divided by 1000; 75300 ms shows as 75 seconds.
							usetime.setText(DateUtils.getTime(playtime/1000));
							seekbar.setProgress(playtime/1000);
							break;
						default:
							break;
					}
				}
			}
		};
	}

}
