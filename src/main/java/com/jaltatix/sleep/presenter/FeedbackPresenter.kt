package com.jaltatix.sleep.presenter

import android.util.Log

import com.jaltatix.sleep.contract.FeedbackContract
import com.jaltatix.sleep.utils.BaseObserver

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import zzw.library.App
import zzw.library.bean.FileUploadBean
import zzw.library.http.api.RowsWrapper
import zzw.library.util.RxUtil
import zzw.library.util.ToastUtil

/** Sends feedback (its image, if any, is a path fileUpload returned) and uploads files. */
class FeedbackPresenter : FeedbackContract.FeedbackPresenter() {

    private val tag = "feedback"

    override fun feedback(content: String, img: String?, type: String) {
        App.app().getBpService().feedback(content, img, type)
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag, "onComplete")
                }

                override fun onNext(t: RowsWrapper<String>) {
                    if (!check(t)) return
                    ToastUtil.showMessage(t.msg)
                    mView.success()
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showMessage(e.message)
                }
            })
    }

    override fun fileUpload(file: String) {
        val body = RequestBody.create(MediaType.parse("multipart/form-data"), File(file))
        // The server reads the upload from the "file" form field.
        val part = MultipartBody.Part.createFormData("file", File(file).name, body)
        App.app().getBpService().fileUpload(part)
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapper<FileUploadBean>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag, "onComplete")
                }

                override fun onNext(t: RowsWrapper<FileUploadBean>) {
                    if (check(t) && t.data != null) mView.upLoadSuccess(t.data)
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showMessage(e.message)
                }
            })
    }
}
