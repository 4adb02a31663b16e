package com.letv.yiboxuetang.util;

import android.os.CountDownTimer;

/**
 * A count-down that can be stopped part way and resumed from where it stood. create() starts it at once when
 * runAtStart is set, else it waits for resume(); abort() stops it for good and calls onCancel().
 */
public abstract class CountDownTimerWithPause {

    private final long mInterval;
    private final boolean mRunAtStart;
    private long mRemaining;
    private CountDownTimer mTimer;

    public CountDownTimerWithPause(long millisOnTimer, long countDownInterval, boolean runAtStart) {
        mRemaining = millisOnTimer;
        mInterval = countDownInterval;
        mRunAtStart = runAtStart;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public abstract void onCancel();

    public CountDownTimerWithPause create() {
        if (mRunAtStart) resume();
        return this;
    }

    public void resume() {
        if (mTimer != null || mRemaining <= 0) return;
        mTimer = new CountDownTimer(mRemaining, mInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                mRemaining = millisUntilFinished;
                CountDownTimerWithPause.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                mRemaining = 0;
                mTimer = null;
                CountDownTimerWithPause.this.onFinish();
            }
        }.start();
    }

    public void abort() {
        if (mTimer != null) mTimer.cancel();
        mTimer = null;
        mRemaining = 0;
        onCancel();
    }
}
