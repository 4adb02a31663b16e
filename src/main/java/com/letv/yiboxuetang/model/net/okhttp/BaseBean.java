/*
 * Generic response envelope holding the request URL, an int status and a typed data payload;
 * OKHttpModel reads the status to choose between success and failure.
 */
package com.letv.yiboxuetang.model.net.okhttp;

public class BaseBean<T>
{
    /**
     * 请求地址
     */
    private String requestUrl;
    /**
     * 错误码
     */
    private int status;
    /**
     * 具体数据
     */
    private T data;

    public String getRequestUrl()
    {
        return requestUrl;
    }

    public void setRequestUrl( String requestUrl )
    {
        this.requestUrl = requestUrl;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus( int status )
    {
        this.status = status;
    }

    public T getData()
    {
        return data;
    }

    public void setData( T data )
    {
        this.data = data;
    }
}
