/*
 * Each presenter lazily builds its own HttpService and keeps the RxJava subscriptions of its
 * requests in one CompositeSubscription, so a single unsubcrible call cancels every request still
 * running.
 */
package com.weltenia.smarthome.presenter;

import com.weltenia.smarthome.data.remote.HttpService;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter base: gives the REST service and collects the requests so unsubcrible cancels them.
 */
public class BasePresenterImpl implements IBasePresenter {

    private HttpService mHttpService;
    private CompositeSubscription mCompositeSubscription;

    protected HttpService getHttpService() {
        if (mHttpService == null) {
            mHttpService = HttpService.Creator.newHttpService();
        }
        return mHttpService;
    }

    protected void addSubscription(Subscription subscription) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void unsubcrible() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
            // The spent composite is dropped so a later addSubscription starts a fresh one,
            // because an unsubscribed CompositeSubscription unsubscribes anything added to it at
            // once.
            mCompositeSubscription = null;
        }
    }
}
