/*
 * Spins the child with id avatar like a record: play starts a linear 360° turn of 12 seconds,
 * repeated, and pause cancels it and rebuilds the animator from the last angle so the next play
 * resumes there. onFinishInflate must run before play or pause, since it finds the child and
 * creates the animator.
 */
package com.letv.yiboxuetang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.letv.yiboxuetang.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class MusicPlayView extends RelativeLayout {

	private Context mContext;
	private View mAvatar = null;
	private boolean isPlay = false;
	private static final int ROTATE_TIME = 12000;
	private static final int ROTATE_COUNT = 10000;
	float mValueDisc;
	float mValueNeedle;
	float mValueAvatar;
	ObjectAnimator mAniAvatar;

	public MusicPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MusicPlayView(Context context) {
		super(context);
		mContext = context;
	}

	public MusicPlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * The turn runs from startValue to startValue + 360, so a view paused at 90° resumes with 90°
	 * to 450° without a jump.
	 */
	private void initAvatarAnimation(float startValue) {
		mAniAvatar = ObjectAnimator.ofFloat(mAvatar, "rotation", startValue,
				360f + startValue);
		mAniAvatar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Updated every frame; pause reads it as the resume angle.
				mValueAvatar = (Float) animation.getAnimatedValue("rotation");
			}
		});
		mAniAvatar.setDuration(ROTATE_TIME);
		mAniAvatar.setInterpolator(new LinearInterpolator());
		mAniAvatar.setRepeatCount(ROTATE_COUNT);
	}

	public boolean isPlay() {
		return isPlay;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAvatar = findViewById(R.id.avatar);
		initAvatarAnimation(0.0f);
	}

	public void pause() {
		// Cancel stops the view at its current rotation, and a fresh animator replaces this one
		// because its start angle is fixed.
		mAniAvatar.cancel();
		initAvatarAnimation(mValueAvatar);
		setPlay(false);
	}

	public void play() {
		AnimatorSet prepareSet = new AnimatorSet();
		prepareSet.play(mAniAvatar);

		prepareSet.start();
		// isPlay follows only these calls and setPlay, not the animator's own state.
		setPlay(true);
	}

	public void releaseContext() {
		mContext = null;
	}

	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

}
