package com.belrevex.overseas.sdk.service;

import android.content.Context;

import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.service.base.ProgressObserver;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a BelrevexResponse request on the io thread and delivers its data on the main thread. A
 * response that is not successful fails with its code and message.
 */
public abstract class AbstractHttpMethods {

    protected <T> void toObserverBelrevex(Context context, Observable<BelrevexResponse<T>> observable, ObserverOnNextAndErrorListener<T> listener) {
        toObserverBelrevex(observable, new ProgressObserver<T>(context, listener));
    }

    protected <T> void toObserverBelrevex(Observable<BelrevexResponse<T>> observable, Observer<T> observer) {
        observable.map(response -> {
            if (!response.isSuccess()) {
                throw new BelrevexException(response.getCode(), new Throwable(response.getMsg()));
            }
            return response.getData();
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
