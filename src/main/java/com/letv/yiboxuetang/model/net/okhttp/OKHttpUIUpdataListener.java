package com.letv.yiboxuetang.model.net.okhttp;

import okhttp3.Call;

public interface OKHttpUIUpdataListener<T>
{
    /**
     * requestCode is the value the caller gave to analysisData.
     */
    public void onSuccess( T resp , int requestCode );

    /**
     * 请求不成功 也就是其它错误情况
     * 
     * @param failureBean
     */
    public void onFailure( FailureBean failureBean );

    /**
     * Called when an error occurs while handling the request.
     */
    public void onError( Call call , Throwable e , int requestCode );
}
