/*
 * Loads a page of messages and passes it to MessagesContract.View. LoadMessages runs the
 * HttpService call on the io scheduler and delivers results on the Android main thread. The
 * isfresh flag decides whether the page replaces the list or is appended to it, and failures are
 * logged and reported with the same flag. The subscription is handed to the base class through
 * addSubscription.
 */
package com.weltenia.smarthome.presenter;

import android.util.Log;

import com.weltenia.smarthome.contract.MessagesContract;
import com.weltenia.smarthome.entity.MessageInfo;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessagesPresenter extends BasePresenterImpl
        implements MessagesContract.Presenter{

    private MessagesContract.View mView;

    public MessagesPresenter(MessagesContract.View view) {
         mView = view;
    }

    @Override
    public void LoadMessages(String userId, int start, int count, int messageModel, final Boolean isfresh) {

        Subscription subscription = getHttpService().loadMessages(userId,start,count,messageModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MessageInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are logged and the view is told, so it ends its refresh or load more.
                        Log.e("Message_error", String.valueOf(e.getMessage()));
                        mView.loadFailed(isfresh);
                    }

                    @Override
                    public void onNext(MessageInfo messages) {
                        // When isfresh is true the list shown is replaced with this page; when
                        // false the page is added as more items. isfresh is unboxed here, so it
                        // must not be null.
                        if (isfresh)
                           mView.showMessages(messages.getData().getDataList());
                        else
                            mView.loadMore(messages.getData().getDataList());

                    }
                });
         addSubscription(subscription);
    }
}
