/*
 * Every presenter exposes unsubcrible to release the work it has started.
 */
package com.weltenia.smarthome.presenter;

/**
 * Presenter基类，抽取了一下用来取消网络请求的代码
 */

public interface IBasePresenter {

    void unsubcrible();
}
