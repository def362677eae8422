/*
 * Sends a verification code and then either registers or resets a password, the mode chosen by the
 * "type" extra read in initData. initView sets the title, hint and button text for the mode and,
 * for a reset by a user with a stored token, asks for user info to prefill the phone. Commit
 * checks the fields in order and calls the presenter, whose replies come back through success,
 * onComplete and onError.
 */
package com.jaltatix.sleep.activity

import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jaltatix.sleep.R
import com.jaltatix.sleep.contract.LoginContract
import com.jaltatix.sleep.presenter.LoginPresenter
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.UserInfoBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

/**
 * "type" 0 registers a new account (code type "2"); "type" 1 sets a new password with a code of
 * type "3" (Login's "forgot password" and Security center's "change password"). Success closes
 * the screen.
 */
class RegisterActivity : BaseMvpActivity<LoginPresenter>(), LoginContract.LoginView {

    /**
     * 0 is register and 1 is password reset; any other value takes the register paths.
     */
    private var type = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        val recover = type == 1
        findViewById<TextView>(R.id.tv_title).setText(if (recover) R.string.acc_recover_title else R.string.acc_register_title)
        findViewById<EditText>(R.id.et_password).setHint(if (recover) R.string.acc_new_password_hint else R.string.acc_password_hint)
        findViewById<Button>(R.id.btn_commit).setText(if (recover) R.string.acc_recover_button else R.string.acc_register_button)
        // A signed-in user changing the password gets the account's phone number filled in.
        if (recover && PreferenceUtils.getString("TOKEN").isNotEmpty()) presenter.getUserInfo()
    }

    override fun initData() {
        type = intent.getIntExtra("type", 0)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_send_code).setOnClickListener {
            // An empty trimmed phone stops here with a toast and no request.
            val phone = field(R.id.et_phone).trim()
            if (phone.isEmpty()) {
                ToastUtil.showMessage(getString(R.string.acc_phone_hint))
                return@setOnClickListener
            }
            presenter.sendCode(phone, if (type == 1) "3" else "2")
        }

        findViewById<Button>(R.id.btn_commit).setOnClickListener {
            val phone = field(R.id.et_phone).trim()
            val code = field(R.id.et_code).trim()
            // The password is not trimmed, so leading and trailing spaces are sent as typed.
            val password = field(R.id.et_password)
            // Only the first empty field is reported; e.g. an empty phone and code show only the
            // phone hint.
            when {
                phone.isEmpty() -> ToastUtil.showMessage(getString(R.string.acc_phone_hint))
                code.isEmpty() -> ToastUtil.showMessage(getString(R.string.acc_code_hint))
                password.isEmpty() -> ToastUtil.showMessage(
                    getString(if (type == 1) R.string.acc_new_password_hint else R.string.acc_password_hint))
                else -> {
                    // The dialog is closed by success or onError.
                    showLoadingDialog("")
                    // register takes the password before the code, recoverPassword after it.
                    if (type == 1) presenter.recoverPassword(phone, code, password)
                    else presenter.register(phone, password, code)
                }
            }
        }
    }

    private fun field(id: Int): String = findViewById<EditText>(id).text.toString()

    /** Only reached from the change-password prefill; keeps a number the user already typed. */
    override fun setUserInfo(userInfo: UserInfoBean) {
        val phone = findViewById<EditText>(R.id.et_phone)
        if (phone.text.isEmpty()) phone.setText(userInfo.phonenumber)
    }

    override fun success() {
        hideLoadingDialog()
        // The same type check as the title: 1 reports the reset and anything else the
        // registration, then the screen closes.
        ToastUtil.showMessage(getString(if (type == 1) R.string.acc_recover_done else R.string.acc_register_done))
        finish()
    }

    override fun onComplete() {
        // This answers sendCode; no dialog was shown for that request, so none is hidden.
        ToastUtil.showMessage(getString(R.string.acc_code_sent))
    }

    override fun onError() {
        hideLoadingDialog()
        // The same message follows any onError call, whichever request it answers.
        ToastUtil.showMessage(getString(R.string.requestError))
    }
}
