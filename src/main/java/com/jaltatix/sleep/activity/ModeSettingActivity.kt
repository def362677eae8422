/*
 * Keeps two mode switches, at most one of them on, and mirrors each choice into preferences.
 * Checking a switch asks BleControlCenter.setModel to send that mode's code. Only a SENT result
 * saves the flag and unchecks the other switch, whose own listener then stores false for its mode.
 * The child switch also posts ChildModeEvent on the event bus, both when it turns on and when it
 * turns off.
 */
package com.jaltatix.sleep.activity

import android.widget.Switch
import com.jaltatix.sleep.R
import com.jaltatix.sleep.ble.BleControlCenter
import com.jaltatix.sleep.presenter.DevicePresenter
import kotlinx.android.synthetic.main.activity_mode_setting.*
import org.greenrobot.eventbus.EventBus
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.ChildModeEvent
import zzw.library.constant.VariableName
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

class ModeSettingActivity : BaseMvpActivity<DevicePresenter>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_mode_setting
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
    }


    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }
        // The saved states are restored before the listeners below are attached, so loading them
        // sends no command and posts no event.
        child_selector.isChecked = PreferenceUtils.getBoolean(VariableName.CHILD_MODE, false)
        pregnant_selector.isChecked = PreferenceUtils.getBoolean(VariableName.PREGNANT_MODE, false)
        findViewById<Switch>(R.id.pregnant_selector).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Only the two results handled below act; any other return value leaves the switch
                // checked and stores nothing.
                when (BleControlCenter.setModel("08")) {
                    BleControlCenter.NOT_CONNECTED -> {
                        ToastUtil.showMessage(getString(R.string.connectDevice))
                        // Unchecking here runs this listener again with isChecked false, which
                        // takes the else branch and stores false for the pregnant mode.
                        findViewById<Switch>(R.id.pregnant_selector).isChecked = !isChecked
                    }
                    BleControlCenter.SENT -> {
                        ToastUtil.showMessage(getString(R.string.setSuccess))
                        PreferenceUtils.putBoolean(VariableName.PREGNANT_MODE, true)
                        // Unchecking the other switch fires its listener with false, so CHILD_MODE
                        // is saved as false and ChildModeEvent(false) is posted.
                        findViewById<Switch>(R.id.child_selector).isChecked = false
                    }
                }
            } else {
                PreferenceUtils.putBoolean(VariableName.PREGNANT_MODE, false)
            }
        }

        findViewById<Switch>(R.id.child_selector).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                when (BleControlCenter.setModel("04")) {
                    BleControlCenter.NOT_CONNECTED -> {
                        ToastUtil.showMessage(getString(R.string.connectDevice))
                        findViewById<Switch>(R.id.child_selector).isChecked = !isChecked
                    }
                    BleControlCenter.SENT -> {
                        ToastUtil.showMessage(getString(R.string.setSuccess))
                        EventBus.getDefault().post(ChildModeEvent(true))
                        PreferenceUtils.putBoolean(VariableName.CHILD_MODE, true)
                        // This runs the pregnant listener's else branch, which stores
                        // PREGNANT_MODE as false.
                        findViewById<Switch>(R.id.pregnant_selector).isChecked = false
                    }
                }
            } else {
                // Turning off sends no device command; it only notifies subscribers and stores the
                // flag.
                EventBus.getDefault().post(ChildModeEvent(false))
                PreferenceUtils.putBoolean(VariableName.CHILD_MODE, false)
            }
        }
    }
}
