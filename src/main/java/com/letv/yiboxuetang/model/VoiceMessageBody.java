/*
 * Voice message body built on FileMessageBody; it passes the file and an int time to the
 * superclass, and getLocalUrl returns the absolute path of the inherited mFile.
 */
package com.letv.yiboxuetang.model;

import android.os.Parcelable;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody implements Parcelable
{
    public VoiceMessageBody(File file, int time)
    {
        super(file, time);
    }

    /** 语音文件的本地地址 */
    private String localFileUrl;

    public long mTimeStamp;

    /**
     * 获取本地语音文件的地址
     * 
     * @return 语音文件的绝对路径
     */
    public String getLocalUrl()
    {
        return mFile.getAbsolutePath();
    }

}
