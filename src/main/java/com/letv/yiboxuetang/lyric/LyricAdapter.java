package com.letv.yiboxuetang.lyric;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.util.CountDownTimerWithPause;
import com.letv.yiboxuetang.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that shows lyric lines and highlights the current one in red at a larger size. It
 * keeps one row view per position instead of recycling convertView. The row at position 1 also
 * carries a round progress bar that counts down to that line's start time. The timer starts,
 * pauses and stops only through startCountDown, resumeCountDown and abortCountDown, after that row
 * has been built.
 */
public class LyricAdapter extends BaseAdapter {

	/**
	 * Null until getView first builds the row at position 1. Until then the count-down methods do
	 * nothing.
	 */
	private CountDownTimerWithPause mCountDownTimer;

	private static final String TAG = LyricAdapter.class.getSimpleName();
	List<LyricSentence> mLyricSentences = null;

	Context mContext = null;

	//歌词正在播放的句子在列表中索引值
	int mIndexOfCurrentSentence = 0;

	//歌词正在播放的句子的字体尺寸
	float mCurrentSize = 20.0f;

	//歌词其它句子的字体尺寸
	float mNotCurrentSize = 17.0f;

	/**
	 * Remaining countdown in 100 ms steps. onTick and setProgress both use it, so setProgress
	 * changes the next value the ring shows.
	 */
	int progress = 100;

	/**
	 * Keeps every row view built, keyed by position, for the adapter's lifetime. setLyric does not
	 * clear it, but text and colour are applied again on every getView.
	 */
	private final SparseArray<View> mSparseArray;

	public LyricAdapter(Context context) {
		mContext = context;
		mLyricSentences = new ArrayList<LyricSentence>();
		mIndexOfCurrentSentence = 0;
		mSparseArray = new SparseArray<View>();
	}

	public void abortCountDown() {
		if (mCountDownTimer != null) {
			mCountDownTimer.abort();
		}
	}

	public int getCount() {
		return mLyricSentences.size(); // 歌词句子的总数
	}

	/**
	 * Returns the line's text, not the LyricSentence.
	 */
	public Object getItem(int position) {
		return mLyricSentences.get(position).getContentText(); // 歌词内容
	}

	public long getItemId(int position) {
		return position;
	}

	public int getProgress() {
		return progress;
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("unused")
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = mSparseArray.get(position);
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.lyric_line, null);
			viewHolder.lyric_line = (TextView) view
					.findViewById(R.id.lyric_line_text);
			viewHolder.roundProgressBar = (RoundProgressBar) view
					.findViewById(R.id.roundProgressBar);
			view.setTag(viewHolder);
			mSparseArray.put(position, view);
			// Example: a start time of 5000 ms gives max and progress 50. The timer ticks every
			// 100 ms, and each tick shows the current value and then lowers it by one.
			if (position == 1) {
				long startTime = mLyricSentences.get(1).getStartTime();
				final RoundProgressBar progressBar = viewHolder.roundProgressBar;
				progress = (int) (startTime / 100);
				viewHolder.roundProgressBar.setMax(progress);
				viewHolder.roundProgressBar.setProgress(progress);
				viewHolder.roundProgressBar.setVisibility(View.VISIBLE);

				mCountDownTimer = new CountDownTimerWithPause(startTime, 100,
						true) {
					@Override
					public void onCancel() {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onFinish() {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onTick(long millisUntilFinished) {
						progressBar.setProgress(progress--);
					}

				};
			}
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Text, colour and size are set on every call, so cached views show the current data and
		// highlight.
		if (position >= 0 && position < mLyricSentences.size()) {
			viewHolder.lyric_line.setText(mLyricSentences.get(position)
					.getContentText());
		}

		if (mIndexOfCurrentSentence == position) {
			viewHolder.lyric_line.setTextColor(Color.RED);
			viewHolder.lyric_line.setTextSize(mCurrentSize);
		} else {
			viewHolder.lyric_line.setTextColor(mContext.getResources().getColor(R.color.textview_font_color));
			viewHolder.lyric_line.setTextSize(mNotCurrentSize);
		}

		return view;
	}

	public boolean isEmpty() {
		// Logs on every call.
		if (mLyricSentences == null) {
			Log.i(TAG, "isEmpty:null");
			return true;
		} else if (mLyricSentences.size() == 0) {
			Log.i(TAG, "isEmpty:size=0");
			return true;
		} else {
			Log.i(TAG, "isEmpty:not empty");
			return false;
		}
	}

	public boolean isEnabled(int position) {
		/**
		 * 不需要监听点击事件， 所以返回false
		 */
		return false;
	}

	public void resumeCountDown() {
		if (mCountDownTimer != null) {
			mCountDownTimer.resume();
		}
	}

	public void setCurrentSentenceIndex(int index) {
		mIndexOfCurrentSentence = index;
	}

	public void setLyric(List<LyricSentence> lyricSentences) {
		// Copies the sentences and resets the highlight to the first line. Null clears the list.
		mLyricSentences.clear();
		if (lyricSentences != null) {
			mLyricSentences.addAll(lyricSentences);
			Log.i(TAG, "歌词句子数目=" + mLyricSentences.size());
		}
		mIndexOfCurrentSentence = 0;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void startCountDown() {
		if (mCountDownTimer != null) {
			mCountDownTimer.create();
		}
	}

	// ViewHolder静态类
	static class ViewHolder {
		TextView lyric_line;
		RoundProgressBar roundProgressBar;
	}

}
