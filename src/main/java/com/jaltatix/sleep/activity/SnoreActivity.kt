/*
 * Lets the user pick one of three snore gears (3, 5 or 7) and sends it to the device over BLE.
 * initData first restores the saved modes and gear from preferences, then attaches three
 * near-identical switch listeners. When its switch is checked, each listener turns child mode off
 * if it was on and sends a model command chosen by pregnant mode. Only if that returns SENT does
 * it flag snore mode and send the gear with setSnoreHeight. A fully sent gear is saved, a toast
 * confirms it and the other two switches are unchecked; any failure unchecks the tapped switch.
 */
package com.jaltatix.sleep.activity

import com.jaltatix.sleep.R
import com.jaltatix.sleep.ble.BleControlCenter
import com.jaltatix.sleep.presenter.DevicePresenter
import kotlinx.android.synthetic.main.activity_snore.*
import org.greenrobot.eventbus.EventBus
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.ChildModeEvent
import zzw.library.constant.VariableName
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

class SnoreActivity : BaseMvpActivity<DevicePresenter>() {
    /**
     * Read once in initData and not updated after a listener clears child mode in preferences.
     */
    private var isChildren = false//儿童模式
    private var isPregnant = false//孕妇模式
    /**
     * Holds the gear restored from preferences; listeners write the new gear straight to
     * preferences, not to this field.
     */
    private var snoreGear = 0//打呼噜档位

    override fun initView() {
        //设置根布局参数
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this)
        //设置状态栏字体为白色
        StatusBarUtil.setStatusBarDarkTheme(this, false)
    }

    override fun initData() {
        isChildren = PreferenceUtils.getBoolean(VariableName.CHILD_MODE, false)
        isPregnant = PreferenceUtils.getBoolean(VariableName.PREGNANT_MODE, false)
        snoreGear = PreferenceUtils.getInt(VariableName.SNORE_GEAR)
        // Runs before any listener is attached, so restoring the checked switch sends no command;
        // a saved value other than 3, 5 or 7 leaves all three switches unchecked.
        when (snoreGear) {
            3 -> {
                low_selector.isChecked = true
            }
            5 -> {
                mid_selector.isChecked = true
            }
            7 -> {
                high_selector.isChecked = true
            }
        }
        iv_back.setOnClickListener {
            finish()
        }
        low_selector.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                // Because isChildren is only read at start, this event and the preference write
                // repeat on every later check while the screen stays open.
                if (isChildren) {
                    EventBus.getDefault().post(ChildModeEvent(false))
                    PreferenceUtils.putBoolean(VariableName.CHILD_MODE, false)
                }
                // Pregnant mode picks model "09", otherwise "01"; the gear is sent only after this
                // model command returns SENT.
                val result = if (isPregnant)
                    BleControlCenter.setModel("09")
                else
                    BleControlCenter.setModel("01")
                if (result == BleControlCenter.SENT) {
                    PreferenceUtils.putBoolean(VariableName.SNORE_MODE, true)
                    // The three values are repeated for both argument groups; only the first and
                    // fourth differ between switches (3, 5 or 7).
                    if (BleControlCenter.setSnoreHeight(3, 8, 30, 3, 8, 30) == BleControlCenter.SENT) {
                        // The gear is saved only after both commands return 0. Other results keep
                        // the old saved gear, with no message, and uncheck the tapped switch.
                        PreferenceUtils.putInt(VariableName.SNORE_GEAR, 3)
                        ToastUtil.showMessage(getString(R.string.setSuccess))
                        // Unchecking the other switches calls their listeners with isChecked
                        // false, which do nothing, so no extra commands are sent.
                        mid_selector.isChecked = false
                        high_selector.isChecked = false
                    } else {
                        low_selector.isChecked = false
                    }
                } else if (result == BleControlCenter.NOT_CONNECTED) {
                    ToastUtil.showMessage(getString(R.string.connectDevice))
                    // isChecked is true inside this branch, so this unchecks the switch; the
                    // repeat listener call with false is ignored.
                    low_selector.isChecked = !isChecked
                } else {
                    low_selector.isChecked = false
                }
            }
        }

        // Same flow as the low switch with gear 5: model command, then setSnoreHeight, then save,
        // toast and uncheck the others.
        mid_selector.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                if (isChildren) {
                    EventBus.getDefault().post(ChildModeEvent(false))
                    PreferenceUtils.putBoolean(VariableName.CHILD_MODE, false)
                }
                val result = if (isPregnant)
                    BleControlCenter.setModel("09")
                else
                    BleControlCenter.setModel("01")
                if (result == BleControlCenter.SENT) {
                    PreferenceUtils.putBoolean(VariableName.SNORE_MODE, true)
                    if (BleControlCenter.setSnoreHeight(5, 8, 30, 5, 8, 30) == BleControlCenter.SENT) {
                        PreferenceUtils.putInt(VariableName.SNORE_GEAR, 5)
                        ToastUtil.showMessage(getString(R.string.setSuccess))
                        low_selector.isChecked = false
                        high_selector.isChecked = false
                    } else {
                        mid_selector.isChecked = false
                    }
                } else if (result == BleControlCenter.NOT_CONNECTED) {
                    ToastUtil.showMessage(getString(R.string.connectDevice))
                    mid_selector.isChecked = !isChecked
                } else {
                    mid_selector.isChecked = false
                }
            }
        }

        // Same flow with gear 7; on failure the saved gear keeps its earlier value, though
        // SNORE_MODE stays true if only setSnoreHeight failed.
        high_selector.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                if (isChildren) {
                    EventBus.getDefault().post(ChildModeEvent(false))
                    PreferenceUtils.putBoolean(VariableName.CHILD_MODE, false)
                }
                val result = if (isPregnant)
                    BleControlCenter.setModel("09")
                else
                    BleControlCenter.setModel("01")
                if (result == BleControlCenter.SENT) {
                    PreferenceUtils.putBoolean(VariableName.SNORE_MODE, true)
                    if (BleControlCenter.setSnoreHeight(7, 8, 30, 7, 8, 30) == BleControlCenter.SENT) {
                        PreferenceUtils.putInt(VariableName.SNORE_GEAR, 7)
                        ToastUtil.showMessage(getString(R.string.setSuccess))
                        low_selector.isChecked = false
                        mid_selector.isChecked = false
                    } else {
                        high_selector.isChecked = false
                    }
                } else if (result == BleControlCenter.NOT_CONNECTED) {
                    ToastUtil.showMessage(getString(R.string.connectDevice))
                    high_selector.isChecked = !isChecked
                } else {
                    high_selector.isChecked = false
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_snore


}
