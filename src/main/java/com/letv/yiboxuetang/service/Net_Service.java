/*
 * Measures download throughput and broadcasts it. Each start request posts a runnable that
 * reschedules itself every two seconds, samples the device-wide received-bytes counter and passes
 * the per-second rate to a main-thread handler as a message. The handler broadcasts the rate on
 * the speed action only when it exceeds 1024 bytes per second. total_data holds the previous
 * sample between runs, and onDestroy removes the pending runnable.
 */
package com.letv.yiboxuetang.service;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class Net_Service extends Service{

    /**
     * The baseline is taken when the service object is constructed, so the first sample covers all
     * the time since then, not just two seconds.
     */
    private long  total_data = TrafficStats.getTotalRxBytes();//得到初始的下载流量的字节
    private Handler mHandler;
    private final int count = 2;//每两秒获取一次网速
    public Net_Service() {
        super();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
              
                    case 1:
                        // Example: 4096 bytes in the 2-second window gives arg1 2048, broadcast as
                        // "2kb/s"; a rate of 1024 or less sends nothing.
                        if(msg.arg1 > 1024){
                            Intent intent = new Intent();
                            intent.setAction("com.letv.xiaoxiaoban.speed");
                            intent.putExtra("speed", msg.arg1/1024 +"kb/s");
                            sendBroadcast(intent);
                        }
                    
                        
                    break;
                default:
              
                    break;
                }
            }
            
        };  
        
    }
    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }
    @Override
    public void onStart(Intent intent, int startId) {
        // Removing any pending run before posting keeps repeated start requests from running
        // parallel sampling loops.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 0);
    }
    
     //定时器发送消息的过期任务
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling before sampling keeps the cycle going every count seconds until the
            // callbacks are removed.
            mHandler.postDelayed(mRunnable, count*1000);// postDelayed(mRunnable,时间)方法是规定时间过了后运行mRunnable 这个线程
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.arg1 = getNetSpeed();
            mHandler.sendMessage(msg);// 发送一个消息 到主线程 执行
        }
    };
    
    /*两秒获取一次数据，所以除2.
	获取网速*/
    private int getNetSpeed(){
        // The bytes received since the previous sample, after which the baseline moves to the
        // current counter value.
        long end_data = TrafficStats.getTotalRxBytes() - total_data;
                total_data = TrafficStats.getTotalRxBytes();//getTotalRxBytes() 得到 下载流量的字节     getTotalTxBytes()  得到上传流量的字节
                return (int)end_data/count;
    }
    
}
