/*
 * Background loop that tracks the socket connection and reports changes. Every seven seconds it
 * checks whether the last heartbeat time in LeConfig is older than fourteen seconds, whether
 * TCPClient can reach the server, and whether the client reports itself connected. Each outcome
 * sets the shared Const.connectF to 1 (disconnected) or 2 (connected) and sends a
 * DEVICE_CONNECT_STATUS broadcast with flag_online. On failure it attempts a reconnect unless
 * SocketInputThread.kickOffline is set.
 */
package com.letv.yiboxuetang.socket;

import android.content.Context;
import android.content.Intent;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.util.LeConfig;

/**
 * 装填socket连接状态
 *
 */
class SocketHeartThread extends Thread
{
    static final String tag = "SocketHeartThread";
    /**
     * Volatile so that a stop requested from another thread is seen by the loop, which exits after
     * its current sleep.
     */
    volatile boolean isStop = false;
    boolean mIsConnectSocketSuccess = false;
    private TCPClient mTcpClient = null;
    static SocketHeartThread s_instance;
    int startMarker = 1; //SOH
    int endMarker = 2; //STX
  String heart = (char) startMarker + "{\"data\": \"" + LeConfig.MAC_ID + "\", \"code\": 110}" + (char) endMarker;
    Intent status = new Intent("hk.com.dycx.intent.action.DEVICE_CONNECT_STATUS");
    private Context context = LeXiaoXiaoBanApp.getAppContext();
    
    public SocketHeartThread()
    {
        // Makes sure the TCPClient singleton exists before the loop uses it.
        TCPClient.instance();
    }
    
    public static synchronized SocketHeartThread instance() 
    {
        if (s_instance == null) {
            s_instance = new SocketHeartThread();
        }
        return s_instance;
    }
    

    private boolean reConnect() {
        return TCPClient.instance().reConnect();
    }


    @Override
    public void run()
    {
        isStop = false;
        while (!isStop)
        {

            boolean canConnectToServer = TCPClient.instance().canConnectToServer();

            System.out.println("====xxb===canConnectToServer===="+canConnectToServer+";;;Const.connectF==="+Const.connectF);

            // The threshold is 7 * 2000 = 14000 ms, two heartbeat intervals without an update.
            if (System.currentTimeMillis()-LeConfig.lasttime >= Const.SOCKET_HEART_SECOND*2000){//当前时间减去上次发心跳包的时间>=两个重连阙值,置为断开
                // Only a change away from another state sends the disconnect broadcast; from the
                // initial 0 or an existing 1 nothing is sent and connectF stays as it is.
                if(Const.connectF != 0 && Const.connectF != 1){
                  status.putExtra("flag_online", 1);
                  context.sendBroadcast(status);
                    Const.connectF = 1;
                }
                if (!SocketInputThread.kickOffline){
                    reConnect();
                }
            }else{
                if (!canConnectToServer){
                    if(Const.connectF != 0 && Const.connectF != 1){//第一次开机时,connectF默认为0,这里确定置为断开的状态
                  status.putExtra("flag_online", 1);
                  context.sendBroadcast(status);
                        Const.connectF = 1;
                }
                    if (!SocketInputThread.kickOffline){
                        reConnect();
                }
            } else{//客户端以为自己连着呢
                // The server is reachable but the client is not connected, so the disconnect
                // broadcast repeats on every pass while this holds.
                if (!TCPClient.instance().isConnect()){
                  status.putExtra("flag_online", 1);
                  context.sendBroadcast(status);
                    Const.connectF = 1;
                    if (!SocketInputThread.kickOffline){
                        reConnect();
                    }
                }else{
                    // The connected broadcast is sent once per transition into state 2.
                    if (Const.connectF != 2){
                        System.out.println("====xxb===Const.connectF===="+Const.connectF);
                    status.putExtra("flag_online", 2);
                    context.sendBroadcast(status);
                        Const.connectF = 2;
                }
            }
     }
        }
     try
         {
            // Waits 7000 ms between checks; an interrupt only prints the trace and the loop
            // continues.
            Thread.sleep(Const.SOCKET_HEART_SECOND*1000);
     }
     catch (InterruptedException e)
     {
            e.printStackTrace();
        }
        }
    }
    
    public void stopThread(){
        isStop = true;
    }
}
