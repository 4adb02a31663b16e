package com.letv.yiboxuetang.audioconverter;

import android.content.Context;

import com.letv.yiboxuetang.audioconverter.callback.ILoadCallback;

/**
 * Audio conversion of recordings. It runs on the platform's own codecs, so there is nothing to
 * load before use.
 */
public class AndroidAudioConverter {

    public static void load(Context context, ILoadCallback callback) {
        callback.onSuccess();
    }
}
