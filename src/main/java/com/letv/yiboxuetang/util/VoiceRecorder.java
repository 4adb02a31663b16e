/*
 * Records microphone audio to a file on external storage and reports progress through a Handler.
 * startRecording opens the MediaRecorder, startTimer posts a cycling index every 200 ms, and
 * stopRecoding cancels the timer, releases the recorder and returns the file size in KB. The file
 * name set by startRecording is shared state read by getDuration, discardRecording and playback,
 * so those need a prior startRecording call.
 */
package com.letv.yiboxuetang.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorder {

	private MediaRecorder mRecorder;

	private MediaPlayer mPlayer;

	private String mVoiceFileName;

	private Timer mTimer;

	private final Handler mHandler;

	private boolean isRecording = false;

	private final int START_IMAGE_INDEX = 0;

	private final int END_IMAGE_INDEX = 5;

	private int mCurrentImageIndex = 0;

	private String mVoiceFilePath;

	private File mFile;
	private TimerTask timerTask;
	private long mStartTime;
	private static final String RECORD_PREFIX = "record_";

    static final String PREFIX = "voice_";
    static final String EXTENSION = ".amr";
	/**
	 * Asks FileUtils to create the "xiaoxiaoban" folder that startRecording writes into.
	 */
	public VoiceRecorder(Handler handler) {
		mHandler = handler;
		FileUtils.CreateFolder("xiaoxiaoban");
	}

	public int getDuration(Context context) {
		MediaPlayer mp = MediaPlayer.create(context,
				Uri.parse(mVoiceFileName));
        // Integer division truncates: 2900 ms gives 2.
        int duration = mp.getDuration()/1000;  //单位:秒
        mp.release();
        return duration;
	}

	/**
	 * Stopping first releases the recorder's hold on the file before it is deleted.
	 */
	public void discardRecording() {
		stopRecoding();
		File file = new File(mVoiceFileName);
		file.delete();
	}

	public String getVoiceFileName() {
		return mVoiceFileName;
	}

	public String getVoiceFilePath() {
		return mVoiceFilePath;
	}

	/**
	 * The index cycles 0 to 5: after sending 5 it becomes 6, and the next tick resets it, giving
	 * 0,1,2,3,4,5,0. It runs on the Timer thread and is not reset between recordings, so a new
	 * session resumes the cycle.
	 */
	public void initializeTimerTask() {
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				if (mCurrentImageIndex > END_IMAGE_INDEX)
					mCurrentImageIndex = 0;
				message.what = mCurrentImageIndex;
				mHandler.sendMessage(message);
				mCurrentImageIndex++;
			}
		};
	}

	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * isRecording is set before setup, so stopRecoding still runs its cleanup even when prepare
	 * fails. Only IOException is caught. For id "42" the file is <external
	 * storage>/xiaoxiaoban/record_42.amr.
	 */
	public void startRecording(String id) {
		isRecording = true;
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mVoiceFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
			mVoiceFileName =  mVoiceFileName + "/xiaoxiaoban/" + RECORD_PREFIX + id + ".amr";
			mRecorder.setOutputFile(mVoiceFileName);
			LeXiaoXiaoBanLog.e("mVoiceFileName", mVoiceFileName);
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			LeXiaoXiaoBanLog.e("VoiceRecorder", "prepare() failed");
		}
	}

	public void startTimer() {
		mTimer = new Timer();

		initializeTimerTask();
		// Initial delay 0 sends the first message at once; a cancelled Timer cannot be
		// rescheduled, hence a new Timer per start.
		mTimer.schedule(timerTask, 0, 200);
	}

	public int stopRecoding() {
		if(isRecording) {
			isRecording = false;
			stopTimer();
	
			 if (mRecorder != null) {
	                mRecorder.setOnErrorListener(null);
	                try {
	                    // stop can throw IllegalStateException, so reset and release run in
	                    // finally regardless.
	                    mRecorder.stop();
	                } catch (IllegalStateException e) {
	                    //mRecorder.stop() may throw an IllegalStateException; ignore it.
	                }finally{
	                    mRecorder.reset();
	                    mRecorder.release();
	                    mRecorder = null;
	                }
	            }        
			
			// Size in whole KB by integer division: 5000 bytes gives 4.
			return Integer.parseInt(String.valueOf(new File(mVoiceFileName).length() / 1024));
		}

		// Returns 0 without side effects when no recording is active, so repeated calls are
		// harmless.
		return 0;
	}

	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void startPlaying() {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mVoiceFileName);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			LeXiaoXiaoBanLog.e("VoiceRecorder", "prepare() failed");
		}
	}

}
