/*
 * Copies map entries onto okhttp-utils request builders. addFilesParameter adds each file under
 * its key. addStringParameter checks what kind of builder it was given. It adds string pairs
 * through addParams on GET and POST-form builders. For any other builder it collects them into an
 * okhttp FormBody and sets that as the request body. Both methods return the builder they were
 * given, so calls can be chained.
 */
package com.letv.yiboxuetang.model.net.okhttp.parameter;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.builder.OtherRequestBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;

public class OKHttpRequestParameter
{
    /**
     * post请求文件参数
     */
    public static PostFormBuilder addFilesParameter( PostFormBuilder postBuilder , Map<String, File> map )
    {
        // A null or empty map leaves the builder unchanged.
        if ( map != null && map.size() > 0 )
        {
            for ( String key : map.keySet() )
            {
                // Each value must be a non-null File; its upload name comes from getName, so
                // /sdcard/a.jpg is sent as a.jpg.
                postBuilder.addFile( key , map.get( key ).getName() , map.get( key ) );
            }
        }
        return postBuilder;
    }

    /**
     * 请求字符串参数
     */
    public static OkHttpRequestBuilder addStringParameter( OkHttpRequestBuilder stringBuilder , Map<String, String> map )
    {
        GetBuilder getBuilder = null;
        PostFormBuilder postBuilder = null;
        OtherRequestBuilder other = null;
        FormBody.Builder formBodyBuilder = null;
        if ( stringBuilder instanceof GetBuilder )
        {
            getBuilder = ( GetBuilder ) stringBuilder;
        }
        else if ( stringBuilder instanceof PostFormBuilder )
        {
            postBuilder = ( PostFormBuilder ) stringBuilder;
        }
        else
        {
            // Any builder that is neither GetBuilder nor PostFormBuilder is cast to
            // OtherRequestBuilder, so another subtype would throw ClassCastException here.
            other = ( OtherRequestBuilder ) stringBuilder;
            formBodyBuilder = new FormBody.Builder();
        }
        if ( map != null && map.size() > 0 )
        {
            for ( String key : map.keySet() )
            {
                if ( getBuilder != null )
                {
                    getBuilder.addParams( key , map.get( key ) );
                }
                else if ( postBuilder != null )
                {
                    postBuilder.addParams( key , map.get( key ) );
                }
                else if ( other != null )
                {
                    formBodyBuilder.add( key , map.get( key ) );
                }
            }
        }
        // The form body is set even when the map is null or empty, which gives such a request an
        // empty form body.
        if ( other != null )
        {
            other.requestBody( formBodyBuilder.build() );
        }
        return stringBuilder;
    }
}
