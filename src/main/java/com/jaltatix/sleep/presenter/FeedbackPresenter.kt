package com.jaltatix.sleep.presenter

import com.jaltatix.sleep.contract.FeedbackContract

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import zzw.library.App
import zzw.library.util.ToastUtil

/** Sends feedback (its image, if any, is a path fileUpload returned) and uploads files. */
class FeedbackPresenter : FeedbackContract.FeedbackPresenter() {

    private val tag = "feedback"

    override fun feedback(content: String, img: String?, type: String) {
        App.app().getBpService().feedback(content, img, type).load(mCompositeDisposable, tag, true) {
            ToastUtil.showMessage(it.msg)
            mView.success()
        }
    }

    override fun fileUpload(file: String) {
        val body = RequestBody.create(MediaType.parse("multipart/form-data"), File(file))
        // The server reads the upload from the "file" form field.
        val part = MultipartBody.Part.createFormData("file", File(file).name, body)
        App.app().getBpService().fileUpload(part)
            .load(mCompositeDisposable, tag, true) { t -> t.data?.let { mView.upLoadSuccess(it) } }
    }
}
