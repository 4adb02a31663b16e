/*
 * Plays the voice at the item's Src with a MediaPlayer, with one playback at a time across all
 * listeners through the static sPlaying. A tap first stops whatever is playing; if that was the
 * same item, the tap only stops. Otherwise it marks the item read, shows the progress bar and
 * prepares asynchronously. onPrepared starts playback, completion calls stop, and an error or a
 * bad source calls fail, which stops, sets State to FAILED and refreshes the adapter. While it
 * plays, an activity lifecycle callback stops it when the owning activity is destroyed.
 */
package com.letv.yiboxuetang.adapter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.letv.yiboxuetang.enums.SendState;

/**
 * Plays a voice item of the speak history (its Src); a second tap stops it. The row's progress bar
 * shows while the voice loads; one that cannot be played is marked failed (the row's error mark
 * resends it); playing marks it read.
 */
public class VoicePlayClickListener implements View.OnClickListener {
	/**
	 * The listener whose voice is playing, shared by every instance; stop clears it.
	 */
	private static VoicePlayClickListener sPlaying;
	private MediaPlayer mPlayer;
	private final SpeakForYouItem mItem;
	private final BaseAdapter mAdapter;
	private final ImageView mErrorImg;
	private final ImageView mVoiceImg;
	private final Activity mActivity;
	private final ProgressBar mProgressBar;
	private final ImageView mUnreadImg;
	/**
	 * Only onActivityDestroyed acts, and only for this listener's activity, so the player is
	 * released with its screen.
	 */
	private final Application.ActivityLifecycleCallbacks mLifecycle = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			if (activity == mActivity) {
				stop();
			}
		}
	};

	public VoicePlayClickListener(SpeakForYouItem item, BaseAdapter adapter, ImageView errorImg, ImageView voiceImg,
			Activity activity, ProgressBar progressBar, ImageView unreadImg) {
		mItem = item;
		mAdapter = adapter;
		mErrorImg = errorImg;
		mVoiceImg = voiceImg;
		mActivity = activity;
		mProgressBar = progressBar;
		mUnreadImg = unreadImg;
	}

	@Override
	public void onClick(View v) {
		VoicePlayClickListener last = sPlaying;
		if (last != null) {
			last.stop();
			// Items are compared, not listeners, so a second tap stops playback even when the row
			// now has a different listener for the same item.
			if (last.mItem == mItem) {
				return;
			}
		}
		sPlaying = this;
		// Registered each time playback starts, and removed again in stop.
		mActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycle);
		// Marked read before anything loads, so an item that then fails still counts as read.
		mItem.hasRead = 1;
		mUnreadImg.setVisibility(View.GONE);
		mErrorImg.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mProgressBar.setVisibility(View.GONE);
				mVoiceImg.setSelected(true);
				mp.start();
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				fail();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		try {
			// An empty or unusable Src makes setDataSource or prepareAsync throw, and that lands
			// in fail instead of crashing the click.
			mPlayer.setDataSource(mActivity, android.net.Uri.parse(mItem.Src));
			mPlayer.prepareAsync();
		} catch (Exception e) {
			fail();
		}
	}

	private void fail() {
		stop();
		mItem.State = SendState.FAILED;
		// Redraws the list so that the row shows the FAILED state set on the item.
		mAdapter.notifyDataSetChanged();
	}

	private void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// Clears the shared slot only if it still points here, so stopping an old listener cannot
		// clear a newer one.
		if (sPlaying == this) {
			sPlaying = null;
		}
		mActivity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycle);
		mVoiceImg.setSelected(false);
		mProgressBar.setVisibility(View.GONE);
	}
}
