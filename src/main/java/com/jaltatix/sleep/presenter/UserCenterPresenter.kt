/*
 * Sends profile requests for the current user through App.app().getBpService() and passes each
 * reply to the view or to a toast. Each method builds one Rx request, applies an RxUtil
 * transformer and subscribes a BaseObserver that is given mCompositeDisposable. A name update
 * reports success to the view only on code 200. An avatar upload saves the returned image URL
 * under the headImg preference. A friend lookup hands its data to the view once check accepts the
 * reply.
 */
package com.jaltatix.sleep.presenter

import android.app.Activity
import android.util.Log

import com.jaltatix.sleep.contract.UserCenterContract
import com.jaltatix.sleep.utils.BaseObserver

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import zzw.library.App
import zzw.library.bean.UserFriendListBean
import zzw.library.http.api.RowsWrapper
import zzw.library.http.api.RowsWrapperList
import zzw.library.util.PreferenceUtils
import zzw.library.util.RxUtil
import zzw.library.util.ToastUtil

class UserCenterPresenter : UserCenterContract.UserCenterPresenter() {

    private val tag = "userCenter"

    override fun updateUser(userId: Long, nickName: String) {
        App.app().getBpService().updateUser(userId, nickName)
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag, "onComplete")
                }

                override fun onNext(t: RowsWrapper<String>) {
                    // Any code other than 200 shows the server's msg instead, so the view is not
                    // told that the update failed.
                    if (t.code == 200)
                        mView!!.success()
                    else
                        ToastUtil.showMessage(t.msg)
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showMessage(e.message)
                }
            })
    }

    override fun updateHeadImg(file: String) {
        // The part is sent under the form field avatarfile, using the file's own name.
        val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), File(file))
        val part = MultipartBody.Part.createFormData("avatarfile", File(file).name, fileBody)

        // The cast requires mView to be an Activity; otherwise a ClassCastException is thrown
        // before any request is made.
        App.app().getBpService().avatar(part).compose(RxUtil.io2mainLoad(mView as Activity))
            .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag, "onComplete()")
                }

                override fun onNext(t: RowsWrapper<String>) {
                    if (t.code == 200) {
                        PreferenceUtils.putString("headImg", t.imgUrl)
                    }
                    // The message is shown on every reply, success or not; only code 200 also
                    // saves the new image URL.
                    ToastUtil.showMessage(t.msg)
                }

                override fun onError(e: Throwable) {
                    Log.v(tag, "error====" + e.message)
                }

            })
    }

    override fun getMyFriends(userId: Long) {
        App.app().getBpService().getMyFriends(userId)
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapperList<UserFriendListBean.UserFriend>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag, "onComplete()")
                }

                override fun onNext(t: RowsWrapperList<UserFriendListBean.UserFriend>) {
                    if (!check(t)) return
                    mView.setFriends(t.getData())
                }

                override fun onError(e: Throwable) {
                    Log.v(tag, "error====" + e.message)
                }
            })
    }


}
