package com.jaltatix.sleep.activity

import android.widget.ImageView
import android.widget.TextView
import com.jaltatix.sleep.R
import com.jaltatix.sleep.presenter.LoginPresenter
import zzw.library.base.BaseMvpActivity
import zzw.library.util.StatusBarUtil

/**
 * The user agreement ("type" 0) or the privacy policy ("type" 1), opened from Login. Makes no
 * server call; it shares the account screens' presenter only because the base needs one.
 */
class AgreementActivity : BaseMvpActivity<LoginPresenter>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_agreement
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        val privacy = intent.getIntExtra("type", 0) == 1
        findViewById<TextView>(R.id.tv_title).setText(if (privacy) R.string.acc_privacy_title else R.string.acc_agreement_title)
        findViewById<TextView>(R.id.tv_content).setText(if (privacy) R.string.acc_privacy_text else R.string.acc_agreement_text)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }
}
