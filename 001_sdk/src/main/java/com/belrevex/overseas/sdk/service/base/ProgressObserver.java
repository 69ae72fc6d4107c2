/*
 * Every data or end callback closes the dialog before anything else, so the dialog goes away
 * whether the request succeeds, fails or completes with no item. The listener may be null, in
 * which case results and errors are only logged.
 */
package com.belrevex.overseas.sdk.service.base;

import android.app.Activity;
import android.content.Context;

import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.util.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands a request's result to the listener, errors as BelrevexException. While the request runs it
 * shows MyProgressDialog over the activity, unless told not to.
 */
public class ProgressObserver<T> implements Observer<T> {

    private final Context context;
    private final ObserverOnNextAndErrorListener<T> listener;
    private final boolean showProgress;
    private MyProgressDialog dialog;

    public ProgressObserver(Context context, ObserverOnNextAndErrorListener<T> listener) {
        this(context, listener, true);
    }

    public ProgressObserver(Context context, ObserverOnNextAndErrorListener<T> listener, boolean showProgress) {
        this.context = context;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // The dialog needs a live activity; with a non-activity context, or an activity that is
        // already finishing, dialog stays null.
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new MyProgressDialog(context);
            dialog.show();
        }
    }

    @Override
    public void onNext(T t) {
        dismiss();
        if (listener != null) {
            listener.onNext(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        dismiss();
        LogUtil.e("request failed: " + e, e);
        if (listener != null) {
            // Other throwables, for example an IOException, are wrapped with code -1 and keep
            // their message through the cause.
            listener.onError(e instanceof BelrevexException ? (BelrevexException) e : new BelrevexException(-1, e));
        }
    }

    @Override
    public void onComplete() {
        // After onNext, dismiss finds the dialog already closed and does nothing; for a stream
        // with no item, this is the only close.
        dismiss();
    }

    private void dismiss() {
        // The isShowing check makes repeated calls harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
