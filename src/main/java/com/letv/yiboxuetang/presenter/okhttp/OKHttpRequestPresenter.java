/*
 * Each public method picks a request builder (GET, form POST or DELETE) and passes it to request.
 * request stamps the URL on the bean, adds the string parameters and runs the call asynchronously.
 * A successful body goes to OKHttpModel.analysisData together with the bean, the listener and the
 * request id; a transport error goes straight to listener.onError with the same id.
 */
package com.letv.yiboxuetang.presenter.okhttp;

import com.letv.yiboxuetang.model.net.okhttp.BaseBean;
import com.letv.yiboxuetang.model.net.okhttp.OKHttpModel;
import com.letv.yiboxuetang.model.net.okhttp.OKHttpUIUpdataListener;
import com.letv.yiboxuetang.model.net.okhttp.parameter.OKHttpRequestParameter;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.builder.OtherRequestBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * Sends requests over okhttp and hands the answers, parsed into the given bean, to the listener.
 * The bean carries the request URL so that one listener can tell its requests apart.
 */
public class OKHttpRequestPresenter {

    private final OKHttpUIUpdataListener listener;

    public OKHttpRequestPresenter(OKHttpUIUpdataListener listener) {
        this.listener = listener;
    }

    public void okHttpGet(String url, Map<String, String> params, BaseBean bean) {
        // GET and POST always pass request code 0, so callers of these methods can tell their
        // requests apart only by the bean's URL.
        request(new GetBuilder(), url, params, bean, 0);
    }

    public void okhHttpPost(String url, Map<String, String> params, BaseBean bean) {
        request(new PostFormBuilder(), url, params, bean, 0);
    }

    /**
     * A DELETE with the parameters in a form body.
     */
    public void okHttpOther(String url, Map<String, String> params, BaseBean bean, int requestCode) {
        request(new OtherRequestBuilder("DELETE"), url, params, bean, requestCode);
    }

    private void request(OkHttpRequestBuilder<?> builder, String url, Map<String, String> params, final BaseBean bean,
                         int requestCode) {
        // The bean is changed in place, so each concurrent request needs its own bean or the URL
        // of one request overwrites another's.
        bean.setRequestUrl(url);
        // The id set here is the id that both callbacks receive back.
        builder.url(url).id(requestCode);
        OKHttpRequestParameter.addStringParameter(builder, params).build().execute(new StringCallback() {
            @Override
            public void onResponse(String body, int id) {
                OKHttpModel.analysisData(body, bean, listener, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                listener.onError(call, e, id);
            }
        });
    }
}
