/*
 * Runs a countdown as a started service and broadcasts its progress. Each start request reads the
 * duration, velocity and initial-position extras, cancels any running timer and starts a new one.
 * Every second the timer sends one reused intent carrying the total and remaining whole seconds
 * plus the two reserved floats. When the countdown ends the service stops itself, and onDestroy
 * cancels the timer.
 */
package com.letv.yiboxuetang.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.letv.yiboxuetang.util.LeXiaoXiaoBanLog;

public class CountDownService extends Service {  
  
	  private static final String TAG = "CountDownService";
	
      public static final String COUNTDOWN_BR = "com.letv.xiaoxiaoban.service.countdown_br";  
      
      /**
       * One intent object is reused for every tick; putExtra overwrites the same keys, so each
       * broadcast carries only the latest values.
       */
      Intent remainingSecondsIntent = new Intent(COUNTDOWN_BR);
      
      // Constants for intent.putExtras
  	public static final String REMAINNING_SECONDS = "remainning_seconds";
  	public static final String TOTAL_MILLIS = "total_millis";
    public static final String VELOCITY = "velocity";
   	public static final String INITIAL_POSITION = "initial_pos";

      
      CountDownTimer cdt = null;
      
  	// Total millis to countdown, updated per request
  	private long mTotalMillis;
  	
  	// Reserved velocity to broadcast in COUNTDOWN_BR
  	private float mReservedVelocity;
  	
  	// Reserved initial position to broadcast in COUNTDOWN_BR
  	private float mReservedInitialPos;
  	  
  
    @Override  
    public IBinder onBind(Intent intent) {  
        // Start-only service: returning null means clients cannot bind to it.
        return null;  
    }  

    @Override
    public void onCreate()
    {
        super.onCreate();
    }
      
    private void startCountDown()
    {

      LeXiaoXiaoBanLog.i(TAG, "Starting timer...");

             // Cancelling the previous timer before replacing it keeps a second start request from
             // leaving two timers broadcasting at once.
             if (cdt != null) {
                 cdt.cancel();
             }
             // Ticks every 1000 ms; seconds are integer-divided, so 29400 ms remaining is sent as
             // 29.
             cdt = new CountDownTimer(mTotalMillis, 1000) {
      	    
      	    @Override 
      	    public void onTick(long millisUntilFinished) {
      	        
      	    	LeXiaoXiaoBanLog.i(TAG, "Countdown seconds remaining: " + millisUntilFinished / 1000);
      	    	
      	    	// The total goes out as whole seconds under the TOTAL_MILLIS key, so the default
      	    	// 30000 is sent as 30.
      	    	remainingSecondsIntent.putExtra(TOTAL_MILLIS, mTotalMillis/1000);
      	    	remainingSecondsIntent.putExtra(REMAINNING_SECONDS, millisUntilFinished/1000);
      	    	remainingSecondsIntent.putExtra(VELOCITY, mReservedVelocity);
      	    	remainingSecondsIntent.putExtra(INITIAL_POSITION, mReservedInitialPos);
      	    	
      	        sendBroadcast(remainingSecondsIntent);  
      	        
      	    }  
      	  
      	  
      	    @Override
      	    public void onFinish() {
      	    
      	    	LeXiaoXiaoBanLog.i(TAG, "Timer finished");  
      	        // stopSelf leads to onDestroy, which then cancels the already finished timer.
      	        CountDownService.this.stopSelf();
      	        
      	    }
      	 }; 

      cdt.start();
    }

     
   
    @Override  
    public int onStartCommand(Intent intent, int flags, int startId) {  
      
      // A sticky restart delivers a null intent; fall back to the defaults
      if (intent == null) {
          intent = new Intent();
      }
      
      // Missing extras fall back to a 30000 ms countdown and zero for both floats.
      this.mTotalMillis = intent.getLongExtra(TOTAL_MILLIS, 30000);
      this.mReservedVelocity = intent.getFloatExtra(VELOCITY, 0f);
      this.mReservedInitialPos = intent.getFloatExtra(INITIAL_POSITION, 0f);
    	
      startCountDown();
      
      // START_STICKY asks the system to recreate the service after it is killed, which is the case
      // that delivers the null intent handled above.
      return START_STICKY;
    }  
   
    @Override
    public void onDestroy() {
        cdt.cancel();
        LeXiaoXiaoBanLog.i(TAG, "Timer cancelled");
        super.onDestroy();
    }
}
