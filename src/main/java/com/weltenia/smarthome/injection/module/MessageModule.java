/*
 * Dagger module that keeps the view passed to its constructor and provides it as
 * MessagesContract.View, so everything it injects gets that same instance.
 */
package com.weltenia.smarthome.injection.module;

import com.weltenia.smarthome.contract.MessagesContract;

import dagger.Provides;

/**
 * 提供消息页面的View依赖。
 */
@dagger.Module
public class MessageModule {

    private MessagesContract.View mView;

    public MessageModule(MessagesContract.View view) {
        mView = view;
    }

    @Provides
    MessagesContract.View provideMessageContractView(){
        return mView;
    }
}
