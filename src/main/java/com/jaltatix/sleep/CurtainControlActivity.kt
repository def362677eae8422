/*
 * Sends curtain open and close commands to the bed part slot given by the "devicePart" extra,
 * through BleControlCenter, and shows a toast when a send fails. Both buttons send command 0B with
 * action 200 or 201, the slot and value 0, and report turns the sender's status code into a
 * message. The next button first sends link-part action 0 for the slot; the back arrow only
 * closes.
 */
package com.jaltatix.sleep

import com.jaltatix.sleep.ble.BleControlCenter
import com.jaltatix.sleep.presenter.DevicePresenter
import kotlinx.android.synthetic.main.activity_curtain_control.*
import zzw.library.base.BaseMvpActivity
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

/** Opens and closes the curtain in part slot "devicePart" (0..7). */
class CurtainControlActivity : BaseMvpActivity<DevicePresenter>() {

    private var devicePart: Int = 0

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        iv_back.setOnClickListener {
            finish()
        }
        tv_next.setOnClickListener {
            // Leaves the part before closing, as the bulb and sofa screens do.
            BleControlCenter.sendLinkPart(devicePart, 0)
            finish()
        }
    }

    override fun initData() {
        devicePart = intent.getIntExtra("devicePart", 0)
        tv_open.setOnClickListener { report(BleControlCenter.sendCurtain(200, devicePart, 0)) }
        tv_close.setOnClickListener { report(BleControlCenter.sendCurtain(201, devicePart, 0)) }
    }

    /**
     * Only 500 and -1 get a toast; SENT (0) shows nothing, so a command that was sent gives no
     * feedback here.
     */
    private fun report(result: Int) {
        when (result) {
            BleControlCenter.NOT_CONNECTED -> ToastUtil.showMessage(getString(R.string.connectDevice))
            BleControlCenter.WRITE_FAILED -> ToastUtil.showMessage(getString(R.string.ble_send_fail))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_curtain_control
}
