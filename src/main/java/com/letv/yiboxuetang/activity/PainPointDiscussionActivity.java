/*
 * Shows one habit topic passed in through the launching intent (image, name, participant count,
 * descriptions, join state) together with its server-side comment list, and lets the user join or
 * leave the habit, like comments, and post comments or replies. onCreate reads the intent, builds
 * the bottom comment dialog and starts the first comment fetch. Every network call goes through
 * CustomAsyncTask, with the request built in doInbackground and the result handled in
 * onRecieveData. Liking or posting both trigger a fresh fetch, which rebuilds the list adapter.
 * Toggling the join button edits the shared selected-habit list and uploads all of it; leaving the
 * screen reports RESULT_OK only when the join state differs from the one it opened with.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.PainPointDiscussionAdapter;
import com.letv.yiboxuetang.intface.CommentDelegate;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.PainPointDiscussionItem;
import com.letv.yiboxuetang.model.PainPointDiscussionItemWrapper;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.ListViewForScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;

public class PainPointDiscussionActivity extends BaseActivity implements OnClickListener
{
	private final static String TAG = PainPointDiscussionActivity.class.getSimpleName();
	
	@InjectView(id = R.id.discussion_back_btn, click = false)
	private ImageButton mDisBackIb;
	@InjectView(id = R.id.painpoint_img, click = false)
	private ImageView mBackImg;
	@InjectView(id = R.id.pain_name_tv, click = false)
	private TextView mNameTv;
	@InjectView(id = R.id.pain_desc_tv, click = false)
	private TextView mDesTv;
	@InjectView(id = R.id.detail_content_tv, click = false)
	private TextView mPainDetailTv;
	@InjectView(id = R.id.participate_number_tv, click = false)
	private TextView mParticipateTv;
	@InjectView(id = R.id.join_btn, click = true)
	private Button mJoinBtn;
	@InjectView(id = R.id.discussion_content_lv, click = false)
	private ListViewForScrollView mDiscussionListView;
	@InjectView(id = R.id.edit_img, click = true)
	private ImageView mAddCommentImg;
	
	/**
	 * Selected habit ids handed over in the "selected_list" extra; checkJoinState edits it in
	 * place and uploadPainPointList sends its full contents.
	 */
	private ArrayList<Integer> mSelectedList;
	
	/**
	 * Created in setupDialog during onCreate, before the handler or openCodeInputDialog can read
	 * its fields.
	 */
	private DialogHolder dialogHolder;
	
	private ArrayList<PainPointDiscussionItem> mDiscussionItemList;
	private PainPointDiscussionAdapter mPpdAdapter;
	private PainPointDiscussionItemWrapper mPPDIW;
	
	private View mFooterView;	// 底部占位视图
	
	/**
	 * Parent id sent with a new comment: 0 when the dialog is opened from the edit icon, or the
	 * comment id supplied by the adapter's reply callback.
	 */
	private int mPID = 0;
	/**
	 * Stays -1 when the intent has no "habit_id"; in that case the dialog closes without
	 * publishing.
	 */
	private int mHabitId = -1;
	/**
	 * mSelected is the current join state and lastSelect the state at launch; comparing them
	 * decides whether a result is set on exit.
	 */
	private boolean mSelected = false;
	private boolean lastSelect = false;
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			// What 0 focuses the comment box and opens the keyboard; any other value closes it.
			if (msg.what == 0)
			{
				dialogHolder.editText.requestFocus();
				openInputMethod(dialogHolder.editText);
			}
			else
			{
				closeInputMethod(dialogHolder.editText.getWindowToken());
			}
		};
	};
	
	/**
	 * 根据状态改变按钮背景和文本内容
	 * @param isChecked
	 */
	private void checkJoinState(boolean isChecked)
	{
		// The button look here matches the one set in onCreate, so the two must stay in step.
		if(isChecked)
		{
			mJoinBtn.setBackgroundColor(Color.argb(255, 108, 230, 130));
			mJoinBtn.setText("已加入好习惯培养");
			
			// The contains check keeps a habit id from being added twice when the state is
			// reapplied.
			if(!mSelectedList.contains(mHabitId))
			{
				mSelectedList.add(mHabitId);
			}
		}
		else
		{
			mJoinBtn.setBackgroundColor(Color.argb(255, 106, 197, 253));
			mJoinBtn.setText("加入好习惯培养");
			
			if(mSelectedList.contains(mHabitId))
			{
				// Looks up the position first because remove(int) on an ArrayList<Integer> removes
				// by index, so passing the id directly would remove the wrong element.
				int index = mSelectedList.indexOf(mHabitId);
				mSelectedList.remove(index);
			}
		}
		
		// Uploads on every toggle, sending the whole list rather than just the changed id.
		uploadPainPointList();
	}
	
	/**
	 * Joins the ids with commas, e.g. [3, 7, 12] gives "3,7,12" and [5] gives "5"; an empty list
	 * gives "0" and null gives "".
	 */
	private String convertList2String(ArrayList<Integer> list)
	{
		String temp = "";
		
		if (list == null)
		{
			return temp;
		}
		if(list.size() == 0)
		{
			temp = "0";
			return temp;
		}
		
		for(int i = 0, j = list.size(); i < j; i++)
		{
			temp += String.valueOf(list.get(i));
			
			if(i != j-1)
			{
				temp += ",";
			}
		}
		return temp;
	}
	
	/**
	 * 获取痛点的评论列表
	 */
	private void getDiscussionCommentList()
	{
		new CustomAsyncTask(this, new IAsyncTask()
		{
			@Override
			public ResponseResult doInbackground(Activity context)
			{
				HashMap<String, Object> params = new HashMap<String, Object>();
				
				params.put("sno", mGlobalLeUser.sno);
				String reqUrl = HttpUtils.API_URL + "/api/2.0/operation/habit/{id}/comment";
				
				reqUrl = reqUrl.replace("{id}", String.valueOf(mHabitId));
				
				return HttpUtils.startRequest(reqUrl, params, "GET");
			}
			
			@Override
			public void onRecieveData(Activity context, ResponseResult rt)
			{
				// Failed responses leave the current list and adapter as they were.
				if(rt.isSuccess())
				{
					mPPDIW = JsonSerializer.getInstance().deserialize(rt.data, PainPointDiscussionItemWrapper.class);
					
					// Clears and refills the same list instance so the adapter always wraps the
					// latest server data.
					if(mDiscussionItemList != null)
					{
						mDiscussionItemList.clear();
					}
					else
					{
						mDiscussionItemList = new ArrayList<PainPointDiscussionItem>();
					}
					
					mDiscussionItemList.addAll(mPPDIW.data);
					
					// A new adapter is built and set on every refresh, so the comment delegate has
					// to be attached again each time.
					mPpdAdapter = null;
					mPpdAdapter = new PainPointDiscussionAdapter(context, mDiscussionItemList);
					
					CommentDelegate commentDelegate = new CommentDelegate()
					{
						
						@Override
						public void likeDelegate(int LID)
						{
							like(LID);
						}
						
						@Override
						public void publishCommentDelegate(int PID)
						{
							mPID = PID;
							openCodeInputDialog();
						}
					};
					
					mPpdAdapter.setCommentDelegate(commentDelegate);
					mDiscussionListView.setAdapter(mPpdAdapter);
					// 列表刷新时只添加一次占位视图
					if(mDiscussionItemList.size() != 0 && mDiscussionListView.getFooterViewsCount() == 0)
					{
						mDiscussionListView.addFooterView(mFooterView);
					}
					mPpdAdapter.notifyDataSetChanged();
				}
			}
		}).execute();
	}
	/**
	 * 点赞
	 * @param LID
	 */
	private void like(final int LID)
	{
		new CustomAsyncTask(this, new IAsyncTask()
		{
			@Override
			public ResponseResult doInbackground(Activity context)
			{
				HashMap<String, Object> params = new HashMap<String, Object>();
				
				params.put("sno", mGlobalLeUser.sno);
				params.put("id", LID);
				// The "mode" parameter is added only when LeConfig.marker is not 2; publishComment
				// and uploadPainPointList make the same check.
				if (LeConfig.marker != 2)
				{
					params.put("mode", "im");
				}
				
				String reqUrl = HttpUtils.API_URL + "/api/2.0/operation/habit/comment/like";
				
				return HttpUtils.startRequest(reqUrl, params, "PUT");
			}
			
			@Override
			public void onRecieveData(Activity context, ResponseResult rt)
			{
				// The server's reply text is shown whatever its outcome, then the list is reloaded
				// so the like count matches the server.
				toastShow(rt.data);
				
				getDiscussionCommentList();
			}
		}).execute();
	}
	
	/**
	 * 打开dialog
	 */
	private void openCodeInputDialog()
	{
		// Opens with an empty input box.
		openCodeInputDialog("");
	}
	
	/**
	 * 打开dialog
	 * @param	msg : 需要显示在dialog输入框的文本内容
	 */
	private void openCodeInputDialog(String msg)
	{
		dialogHolder.editText.setText(msg);
		dialogHolder.dialog.show();
		
		// The focus and keyboard request is delayed 60 ms after show() so it runs once the dialog
		// has been asked to appear rather than inside this call.
		handler.sendEmptyMessageDelayed(0, 60);
	}
	
	
	/**
	 * Posts to the same comment URL the fetch uses, but with POST; pid 0 comes from the edit icon
	 * and any other value from a reply on an existing comment.
	 */
	private void publishComment(final String comment, final int habit_id, final int pid)
	{
		new CustomAsyncTask(this, new IAsyncTask()
		{
			@Override
			public ResponseResult doInbackground(Activity context)
			{
				HashMap<String, Object> params = new HashMap<String, Object>();
				
				params.put("sno", mGlobalLeUser.sno);
				String reqUrl = HttpUtils.API_URL + "/api/2.0/operation/habit/{id}/comment";
				
				reqUrl = reqUrl.replace("{id}", String.valueOf(habit_id));
				
				params.put("comment", comment);	
				params.put("pid", pid);
				if (LeConfig.marker != 2)
				{
					params.put("mode", "im");
				}
				
				return HttpUtils.startRequest(reqUrl, params, "POST");
			}
			
			@Override
			public void onRecieveData(Activity context, ResponseResult rt)
			{
				// Reloads the list, then shows the server's reply text as a toast.
				getDiscussionCommentList();
				toastShow(rt.data);
			}
		}).execute();
	}
	
	/**
	 * 初始化评论Dialog
	 */
	@SuppressLint("InflateParams")
	private void setupDialog()
	{
		// Builds the comment dialog once; later openings reuse it and only reset the text.
		dialogHolder = new DialogHolder();
		
		int dialogStyle = R.style.MyDialogStyleBottom;	// style
		Context context = this;		// context
		Dialog dialog = new Dialog(context, dialogStyle);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);	// will be canceled when touching outside the dialog
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View view = inflater.inflate(R.layout.widget_input_comment, null);
		LinearLayout layout = (LinearLayout) view;
		final EditText editext = (EditText) layout.findViewById(R.id.edit_code);
		final ImageView actionImg = (ImageView) layout.findViewById(R.id.btn_action);
		
		actionImg.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				String comment = editext.getText().toString();
				// The send icon and the keyboard Done action run the same steps: publish when text
				// is present and the habit id is known, hide the keyboard, then dismiss.
				if (Tools.isNotEmpty(comment))
				{
					if (mHabitId != -1)
					{
						publishComment(comment, mHabitId, mPID);
					}
					closeInputMethod(editext.getWindowToken());
					// The dialog is dismissed even when mHabitId is -1 and nothing was sent.
					if (dialogHolder != null && dialogHolder.dialog != null)
					{
						dialogHolder.dialog.dismiss();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		editext.setOnEditorActionListener(new OnEditorActionListener()
		{
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					if (Tools.isNotEmpty(editext.getText().toString()))
					{
						if (mHabitId != -1)
						{
							publishComment(editext.getText().toString(), mHabitId, mPID);
						}
						closeInputMethod(editext.getWindowToken());
						if (dialogHolder != null && dialogHolder.dialog != null)
						{
							dialogHolder.dialog.dismiss();
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
					}
					
					// Returning true consumes Done so the keyboard does not run its own default
					// action; other actions return false and keep default handling.
					return true;
				}
				return false;
			}
		});
		
		// MATCH_PARENT width on the window plus bottom gravity pin the input bar across the foot
		// of the screen.
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentParams.gravity = Gravity.BOTTOM;
		dialog.addContentView(layout, contentParams);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialogWindow.setAttributes(lp);
		
		dialogHolder.dialog = dialog;
		dialogHolder.dialog.setOnShowListener(new OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
			}
		});
		dialogHolder.dialog.setOnDismissListener(new OnDismissListener()
		{
			
			@Override
			public void onDismiss(DialogInterface dialog)
			{
			}
		});
		dialogHolder.img = actionImg;
		dialogHolder.editText = editext;
	}
	
	/**
	 * 上传痛点列表
	 */
	private void uploadPainPointList()
	{
		new CustomAsyncTask(this, new IAsyncTask()
		{
			@Override
			public ResponseResult doInbackground(Activity context)
			{
				HashMap<String, Object> params = new HashMap<String, Object>();
				
				String temp = convertList2String(mSelectedList);
				Log.e(TAG, temp);
				// Falls back to the app's stored user, then to a restored user, when no global
				// user is set; sno comes from whichever is found first.
				if (mGlobalLeUser != null)
				{
					params.put("sno", mGlobalLeUser.sno);
				}
				else
				{
					LeUser _user = LeXiaoXiaoBanApp.getInstance().getUser_2();
					if (_user == null)
					{
						_user = Tools.restoreLeUser();
					}
					params.put("sno", _user.sno);
				}
				
				params.put("habit_ids", temp);
				if (LeConfig.marker != 2)
				{
					params.put("mode", "im");
				}
				String reqUrl = HttpUtils.API_URL + "/api/2.0/operation/habit/habits";
				
				return HttpUtils.startRequest(reqUrl, params, "POST");
			}
			
			@Override
			public void onRecieveData(Activity context, ResponseResult rt)
			{}
		}).execute();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.join_btn:
			// Flips the join state; checkJoinState then restyles the button, updates mSelectedList
			// and uploads it.
			mSelected = !mSelected;
			checkJoinState(mSelected);
			break;
		case R.id.edit_img:
			// Resets the parent id so a comment started from the edit icon is posted top-level,
			// not as a reply to the last comment replied to.
			mPID = 0;
			openCodeInputDialog();
			break;
		default:
			break;
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.painpoint_discussion_layout);
        
        Intent intent = getIntent();
        // Precondition: the intent must carry extras, and "selected_list" supplies the list that
        // later join toggles edit.
        mSelectedList = intent.getExtras().getIntegerArrayList("selected_list");
        
        hideTitleView();
        setupDialog();
        
        mDisBackIb.setOnTouchListener(new OnTouchListener()
        {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Tints the back button while pressed and clears it on release; returning false
				// lets the click listener still fire.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mDisBackIb.setColorFilter(0x99C7C7C7, PorterDuff.Mode.MULTIPLY);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					mDisBackIb.setColorFilter(null);
				}
				return false;
			}
		});
        
        // 点击返回按钮
        mDisBackIb.setOnClickListener(new OnClickListener()
        {
    		@Override
    		public void onClick(View v)
    		{
    			// RESULT_OK with an empty intent only tells the caller the join state changed;
    			// with no change no result is set here.
    			if(lastSelect != mSelected)
    			{
    				Intent i = new Intent();
    				setResult(RESULT_OK, i);
    			}
    			finish();
    			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    		}
        });
        
        // 设置头部图片
        String url = getIntent().getStringExtra("img");
        if (Tools.isNotEmpty(url))
        {
            Picasso.with(this).load(url).placeholder(R.drawable.default_cover).error(R.drawable.default_cover).into(mBackImg);
        }
        
        // 设置痛点名称
        String name = getIntent().getStringExtra("name");
        mNameTv.setText(name);
        
        // 设置参与人数
        int number = getIntent().getIntExtra("number", 0);
        // Read before the comment fetch below, which puts this id into its request URL.
        mHabitId = intent.getIntExtra("habit_id", -1);
        mSelected = intent.getBooleanExtra("selected", false);
        // Snapshot of the state at launch, compared against mSelected on exit.
        lastSelect = mSelected;
        
        // 根据痛点是否已经加入，设置按钮文字及样式
        if(mSelected)
        {
        	mJoinBtn.setBackgroundColor(Color.argb(255, 108, 230, 130));
			mJoinBtn.setText("已加入好习惯培养");
        }
        else
        {
        	mJoinBtn.setBackgroundColor(Color.argb(255, 106, 197, 253));
			mJoinBtn.setText("加入好习惯培养");
        }
        mParticipateTv.setText("已有" + number + "人参加");
        
        // 设置详细介绍
        String detail = getIntent().getStringExtra("description");
        if(detail != null)
        {
        	mPainDetailTv.setText(detail);
        }
        String desc = getIntent().getStringExtra("desc");
        if(desc != null)
        {
        	// When both extras are present, "desc" replaces the "description" text.
        	mPainDetailTv.setText(desc);
        }
        
        // 设置简短描述
        String wordsCount = getIntent().getStringExtra("desc_short");
        // A missing or empty short description hides its view instead of showing blank space.
        if(Tools.isNotEmpty(wordsCount))
        {
        	mDesTv.setText(wordsCount);
        }
        else
        {
        	mDesTv.setVisibility(View.GONE);
        }
        
        mDiscussionItemList = new ArrayList<PainPointDiscussionItem>();
        getDiscussionCommentList();
        // The placeholder footer is attached by the fetch callback once comments exist.
        mFooterView = LayoutInflater.from(this).inflate(R.layout.listview_placeholder, null);	// 初始化placeholder
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
	       	// With a changed join state the back key sets RESULT_OK, finishes and consumes the
	       	// event; otherwise the default back handling runs.
	       	if(lastSelect != mSelected)
	    	{
	    		Intent i = new Intent();
	    		setResult(RESULT_OK, i);
	    		finish();
	    		return true;
	    	}

        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onResume()
	{
		super.onResume();
	}
    
    @Override
    public void onPause()
	{
		super.onPause();
	}
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    /**
     * Holds the comment dialog with its send icon and input box so the handler and both dialog
     * callbacks reach the same views.
     */
    private static class DialogHolder
	{
    	public Dialog dialog;
		public ImageView img;
		public EditText editText;
	}
}
