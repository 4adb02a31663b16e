// Stand-in for the unpublished okhttputils RequestCall: runs one okhttp3 request asynchronously on
// a shared OkHttpClient and reports to a Callback on the main thread. A transport failure, a
// non-2xx status or a parse failure goes to onError.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Request request;
    private final int id;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    /**
     * Unlike okhttputils' own RequestCall, this stub never calls the callback's onBefore or
     * onAfter hooks. It judges success only by the HTTP status and ignores any response check the
     * callback defines.
     */
    public <T> void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call c, final IOException e) {
                fail(main, callback, c, e);
            }

            @Override
            public void onResponse(final Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final T value = callback.parseNetworkResponse(response, id);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(value, id);
                        }
                    });
                } catch (Exception e) {
                    fail(main, callback, c, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void fail(Handler main, final Callback<?> callback, final Call c, final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(c, e, id);
            }
        });
    }
}
