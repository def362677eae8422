/*
 * An RxJava observer base whose one-argument constructor adds the observer to a
 * CompositeDisposable, so clearing that container disposes it. check and checkListnull pass
 * response validation to NetUtil.
 */
package com.jaltatix.sleep.utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

/**
 * 封装BaseObserver
 */
public abstract class BaseObserver<T> extends DisposableObserver<T> {


    public BaseObserver(CompositeDisposable disposables) {
        disposables.add(this);
    }

    public BaseObserver() {
    }

    public boolean check(T t) {
        return NetUtil.check(t);
    }

    public boolean checkListnull(T t) {
        return NetUtil.checkListnull(t);
    }
}
