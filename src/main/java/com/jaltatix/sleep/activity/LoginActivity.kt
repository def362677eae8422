/*
 * Logs the user in with account and password, then loads and caches their profile before moving to
 * MainActivity. initData checks the account, the password and the agreement checkbox in that
 * order, saves the account and asks the presenter to log in. The presenter's success callback
 * triggers getUserInfo, and setUserInfo stores the profile fields in preferences and leaves for
 * MainActivity. onError and onComplete close the loading dialog, and onError also shows a toast.
 * The last account typed is prefilled on the next visit.
 */
package com.jaltatix.sleep.activity

import android.content.Intent
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.CheckBox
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

class LoginActivity : BaseMvpActivity<LoginPresenter>(), LoginContract.LoginView {


    /**
     * Whether the password field currently shows plain text. The eye icon flips it, and it starts
     * hidden.
     */
    private var showPwd = false

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        findViewById<EditText>(R.id.et_account).setText(PreferenceUtils.getString("account"))
        PreferenceUtils.remove("password") // not kept: drops a copy an earlier version stored
    }

    override fun initData() {
        findViewById<Button>(R.id.btn_login).setOnClickListener {
            // The checks stop at the first failure, so an empty account shows only the account tip
            // even when the password is empty too.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_account).text.toString())) {
                ToastUtil.showMessage(getString(R.string.account_tip))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_password).text.toString())) {
                ToastUtil.showMessage(getString(R.string.password_tip))
                return@setOnClickListener
            }
            if (!findViewById<CheckBox>(R.id.check).isChecked) {
                ToastUtil.showMessage(getString(R.string.agreement_tip))
                return@setOnClickListener
            }
            // The account is saved before the request, so it is prefilled next time even if login
            // fails.
            PreferenceUtils.putString("account", findViewById<EditText>(R.id.et_account).text.toString())
            showLoadingDialog("")
            presenter.loginByPassword(findViewById<EditText>(R.id.et_account).text.toString(), findViewById<EditText>(R.id.et_password).text.toString())
        }

        findViewById<ImageView>(R.id.iv_empty).setOnClickListener {
            findViewById<EditText>(R.id.et_account).setText("")
        }

        // Swaps the transformation method and the icon together, so the icon matches what the
        // field shows.
        findViewById<ImageView>(R.id.iv_eyes).setOnClickListener {
            if (!showPwd) {
                findViewById<ImageView>(R.id.iv_eyes).setImageResource(R.mipmap.eyes_open)
                findViewById<EditText>(R.id.et_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
                showPwd = true
            } else {
                findViewById<ImageView>(R.id.iv_eyes).setImageResource(R.mipmap.eyes_closed)
                findViewById<EditText>(R.id.et_password).transformationMethod = PasswordTransformationMethod.getInstance()
                showPwd = false
            }
        }

        findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            val intent = Intent(this, AgreementActivity::class.java)
            // AgreementActivity gets type 0 from the agreement link and 1 from the privacy link.
            intent.putExtra("type", 0)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            val intent = Intent(this, AgreementActivity::class.java)
            intent.putExtra("type", 1)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.tv_forgetPwd).setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            // RegisterActivity gets type 1 from the forgotten-password link and 0 from the
            // register link below.
            intent.putExtra("type", 1)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.tv_register).setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            intent.putExtra("type", 0)
            startActivity(intent)
        }
    }

    /**
     * Login success does not leave the screen. It chains the profile request, and navigation waits
     * for setUserInfo.
     */
    override fun success() {
        presenter.getUserInfo()
    }

    override fun onError() {
        ToastUtil.showMessage(getString(R.string.requestError))
        hideLoadingDialog()
    }

    override fun onComplete() {
        hideLoadingDialog()
    }

    /**
     * Caches the id, avatar, phone number and nickname under fixed preference keys, then opens
     * MainActivity and finishes, so pressing back from MainActivity does not return here.
     */
    override fun setUserInfo(userInfo: UserInfoBean) {
        hideLoadingDialog()
        PreferenceUtils.putLong("userId", userInfo.userId)
        PreferenceUtils.putString("headImg", userInfo.avatar)
        PreferenceUtils.putString("phoneNumber", userInfo.phonenumber)
        PreferenceUtils.putString("nickName", userInfo.nickName)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
