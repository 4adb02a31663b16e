// Stand-in for the unpublished okhttputils builder for other methods (PUT, DELETE, ...): the
// method is given to the constructor and the body is set with requestBody.
package com.zhy.http.okhttp.builder;

import okhttp3.Request;
import okhttp3.RequestBody;

public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {
    private final String method;
    private RequestBody body;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(RequestBody body) {
        this.body = body;
        return this;
    }

    @Override
    protected Request makeRequest() {
        return new Request.Builder().url(url).method(method, body).build();
    }
}
