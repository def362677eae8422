/*
 * Defines the MVP contract for sending feedback, where a file upload reports a FileUploadBean back
 * to the view.
 */
package com.jaltatix.sleep.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.FileUploadBean

interface FeedbackContract {
    abstract class FeedbackPresenter : BaseMvpPresenter<FeedbackView>() {

        /**
         * img is nullable, so feedback can be sent without an image.
         */
        abstract fun feedback(content: String, img: String?,type: String)

        /**
         * 文件上传
         */
        abstract fun fileUpload(file: String)
    }

    interface FeedbackView : BaseMvpView {

        /**
         * 文件上传成功
         */
        fun upLoadSuccess(data: FileUploadBean)

        /**
         * 成功
         */
        fun success()

    }

}
