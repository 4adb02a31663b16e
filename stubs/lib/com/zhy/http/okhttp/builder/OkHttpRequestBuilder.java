// Stand-in for the unpublished okhttputils request-builder base: only url, id and build, which the
// app's request code needs. Requests are made and run with okhttp3 (see RequestCall).
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected int id;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T id(int id) {
        this.id = id;
        return (T) this;
    }

    /** Makes the okhttp3 request; throws IllegalArgumentException for a missing or bad url. */
    protected abstract Request makeRequest();

    public RequestCall build() {
        return new RequestCall(makeRequest(), id);
    }
}
