/*
 * Message body wrapping a File and an int length given at construction; both fields are public and
 * can be reassigned later.
 */
package com.letv.yiboxuetang.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * 文件消息的body
 * 
 */
public class FileMessageBody extends MessageBody implements Parcelable {
	public FileMessageBody(File path, int size) {
		mFile = path;
		mLength = size;
	}

	public void setDownloadCallback(
			LeMessageCallBack callback) {
	}

	public File mFile;
	public int mLength;

	/**
	 * Returns 0, meaning the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
