/*
 * Lets the user type feedback and submit it through FeedbackPresenter, and closes the screen when
 * the presenter reports success.
 */
package com.jaltatix.sleep.activity

import android.text.TextUtils
import android.widget.EditText
import com.jaltatix.sleep.R
import com.jaltatix.sleep.contract.FeedbackContract
import com.jaltatix.sleep.presenter.FeedbackPresenter
import kotlinx.android.synthetic.main.activity_feedback.*
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.FileUploadBean
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

class FeedbackActivity : BaseMvpActivity<FeedbackPresenter>(), FeedbackContract.FeedbackView {

    override fun upLoadSuccess(data: FileUploadBean) {
    }


    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, false);
    }

    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }

        // An empty question shows a toast and skips the request. Otherwise the text is passed to
        // presenter.feedback with null and "1" as the other arguments.
        btn_commit.setOnClickListener {
            val question = findViewById<EditText>(R.id.et_question)
            if (TextUtils.isEmpty(question.text.toString()))
                ToastUtil.showMessage(getString(R.string.questionTip))
            else
                presenter.feedback(findViewById<EditText>(R.id.et_question).text.toString(), null, "1")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }


    /**
     * The FeedbackView success callback simply closes the screen.
     */
    override fun success() {
        finish()
    }
}
