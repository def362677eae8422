/*
 * A screen with only a back arrow: initView applies the same three StatusBarUtil calls as the
 * other screens, and initData makes the arrow finish the activity. It keeps no state and never
 * calls its presenter.
 */
package com.jaltatix.sleep.activity

import com.jaltatix.sleep.R
import com.jaltatix.sleep.presenter.UserCenterPresenter
import kotlinx.android.synthetic.main.activity_auto_awaken.*
import zzw.library.base.BaseMvpActivity
import zzw.library.util.StatusBarUtil

/**
 * Opened from the Mine tab; shows its title and closes on back.
 */
class AutoAwakenActivity : BaseMvpActivity<UserCenterPresenter>() {

    override fun getLayoutId(): Int = R.layout.activity_auto_awaken

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
    }

    override fun initData() {
        iv_back.setOnClickListener { finish() }
    }
}
