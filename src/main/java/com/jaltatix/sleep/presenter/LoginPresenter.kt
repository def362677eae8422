/*
 * Subscribes to account calls directly instead of through load, so that every failing path reaches
 * mView.onError: a non-200 code or a thrown error. load would only log or toast these. request
 * serves the session-less calls. getUserInfo is the only one that runs check.
 */
package com.jaltatix.sleep.presenter

import android.util.Log

import com.jaltatix.sleep.contract.LoginContract
import com.jaltatix.sleep.utils.BaseObserver

import io.reactivex.Observable

import zzw.library.App
import zzw.library.bean.UserInfoBean
import zzw.library.http.api.RowsWrapper
import zzw.library.util.PreferenceUtils
import zzw.library.util.RxUtil
import zzw.library.util.ToastUtil

/**
 * Account calls. Those made without a session (codes, register, recover, login) report a refusal
 * through onError followed by the server's msg; a login stores the returned token as "TOKEN".
 */
class LoginPresenter : LoginContract.LoginPresenter() {

    private val tag = "login"

    /** Runs ok on code 200; anything else reaches the view as onError. */
    private fun request(call: Observable<RowsWrapper<String>>, ok: (RowsWrapper<String>) -> Unit) {
        // io2main moves the callbacks onto the main thread, so ok and the mView calls can touch
        // the UI.
        call.compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag, "onComplete")
                }

                // The code is read here, not by check, so a 401 is treated like any other refusal.
                // For example, code 500 calls onError and then toasts its msg.
                override fun onNext(t: RowsWrapper<String>) {
                    if (t.code == 200) {
                        ok(t)
                    } else {
                        mView.onError()
                        ToastUtil.showMessage(t.msg)
                    }
                }

                // Network failures are logged and reported to the view but, unlike refusals, never
                // toasted.
                override fun onError(e: Throwable) {
                    Log.v(tag, "error====" + e.message)
                    mView.onError()
                }
            })
    }

    override fun sendCode(account: String, type: String) {
        // A sent code is reported through onComplete rather than success.
        request(App.app().getBpService().sendCode(account, type)) { mView.onComplete() }
    }

    override fun register(phone: String, password: String, code: String) {
        request(App.app().getBpService().register(phone, password, code)) { mView.success() }
    }

    override fun recoverPassword(phone: String, code: String, password: String) {
        request(App.app().getBpService().recoverPassword(phone, code, password)) { mView.success() }
    }

    override fun loginByPassword(account: String, password: String) {
        request(App.app().getBpService().login(account, password)) {
            // The token is stored before success(), so the view's success handling can already
            // read it.
            PreferenceUtils.putString("TOKEN", it.token)
            mView.success()
        }
    }

    override fun loginBySms(account: String, code: String) {
        request(App.app().getBpService().loginBySms(account, code)) {
            PreferenceUtils.putString("TOKEN", it.token)
            mView.success()
        }
    }

    override fun getUserInfo() {
        App.app().getBpService().getInfo()
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapper<UserInfoBean>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag, "onComplete")
                }

                // Success needs check to pass and data to be non-null. Code 200 with null data
                // therefore ends in onError, while a 401 calls nothing more here.
                override fun onNext(t: RowsWrapper<UserInfoBean>) {
                    // check handles 401 itself (drops the TOKEN and opens Login).
                    if (check(t) && t.data != null) mView.setUserInfo(t.data)
                    else if (t.code != 401) mView.onError()
                }

                override fun onError(e: Throwable) {
                    Log.v(tag, "error====" + e.message)
                    mView.onError()
                }
            })
    }
}
