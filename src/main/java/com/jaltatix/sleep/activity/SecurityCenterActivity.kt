/*
 * Shows the security center screen under a transparent status bar with light text. The back arrow
 * closes it, and the change-password row opens RegisterActivity.
 */
package com.jaltatix.sleep.activity

import android.content.Intent
import com.jaltatix.sleep.R
import com.jaltatix.sleep.presenter.UserCenterPresenter
import kotlinx.android.synthetic.main.activity_security_center.*
import zzw.library.base.BaseMvpActivity
import zzw.library.util.StatusBarUtil

class SecurityCenterActivity : BaseMvpActivity<UserCenterPresenter>() {
    override fun initView() {
        //设置根布局参数
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this)
        //设置状态栏字体为白色
        StatusBarUtil.setStatusBarDarkTheme(this, false)
    }

    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }
        rl_changePwd.setOnClickListener {
            // The intent carries no other data, so the "type" value of 1 is all RegisterActivity
            // gets from this screen.
            val changePwdIntent = Intent(this@SecurityCenterActivity, RegisterActivity::class.java)
            changePwdIntent.putExtra("type", 1)
            startActivity(changePwdIntent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_security_center


}
