package com.letv.yiboxuetang.rx.util.async;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Starts a function at once in the background; the returned Observable gives its result (or
 * error) to every subscriber.
 */
public class Async {

    public static <T> Observable<T> start(final Func0<T> func) {
        Observable<T> result = Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() {
                return func.call();
            }
        }).subscribeOn(Schedulers.io()).cache();
        result.subscribe(new Action1<T>() {
            @Override
            public void call(T t) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
            }
        });
        return result;
    }
}
