/*
 * Parses a JSON response off the main thread and reports the outcome on the Android main thread.
 * analysisData first reads the text as a FailureBean to get the status. Status 1 leads to a second
 * parse into the runtime class of requestBean, and the result goes to onSuccess with the request
 * code. Any other status, or an exception in that second parse, sends the FailureBean to
 * onFailure.
 */
package com.letv.yiboxuetang.model.net.okhttp;

import android.text.TextUtils;

import com.google.gson.Gson;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OKHttpModel
{
    public static void analysisData( final String json , final BaseBean requestBean , final OKHttpUIUpdataListener okHttpUIUpdataListener ,
            final int requestCode )
    {
        // Empty json or a null listener returns with no callback at all.
        if ( TextUtils.isEmpty( json ) )
        {
            return;
        }
        if ( okHttpUIUpdataListener == null )
        {
            return;
        }
        Observable.create( new Observable.OnSubscribe<BaseBean>()
        {
            @Override
            public void call( Subscriber<? super BaseBean> subscriber )
            {
                // An exception here is outside the try, so it reaches the subscriber's onError
                // instead of onFailure.
                Gson gson = new Gson();
                FailureBean failureBean = gson.fromJson( json , FailureBean.class );
                failureBean.setRequestUrl( requestBean.getRequestUrl() );
                // Only status 1 counts as success; for example, status 0 goes straight to
                // onFailure without a second parse.
                if ( failureBean.getStatus() == 1 )
                {
                    try
                    {
                        // 此处更正请求的子类
                        BaseBean base = ( BaseBean ) gson.fromJson( json , requestBean.getClass() );
                        // The parsed bean is a new instance, so it takes the request URL from
                        // requestBean, as the FailureBean did.
                        base.setRequestUrl( requestBean.getRequestUrl() );
                        subscriber.onNext( base );
                    }
                    catch ( Exception ex )
                    {
                        failureBean.setException( ex );
                        subscriber.onNext( failureBean );
                    }
                }
                else
                {
                    subscriber.onNext( failureBean );
                }
            }
        } ).subscribeOn( Schedulers.io() ).observeOn( AndroidSchedulers.mainThread() ).subscribe( new Subscriber<BaseBean>()
        {
            @Override
            public void onCompleted()
            {
            }

            @Override
            public void onError( Throwable e )
            {
                // This path has no Call, so it passes null and the request code.
                okHttpUIUpdataListener.onError( null , e , requestCode );
            }

            @Override
            public void onNext( BaseBean bean )
            {
                // The runtime type picks the callback, because failures are always sent as
                // FailureBean instances.
                if ( bean instanceof FailureBean )
                {
                    okHttpUIUpdataListener.onFailure( ( FailureBean ) bean );
                }
                else
                {
                    okHttpUIUpdataListener.onSuccess( bean , requestCode );
                }
            }
        } );
    }
}
