/*
 * Shows one bulb of a connected device part and lets the user switch between three bulbs and turn
 * the selected one on or off. The part number comes from the launching intent in initData, and the
 * listeners there send bluetooth commands through BleControlCenter. Each bulb's on/off value is
 * kept in the shared DeviceBean singleton (bulbState1..3), which both the toggle and the delayed
 * image refresh read and write. The icon state is optimistic: it changes as soon as a command is
 * sent, without waiting for a reply.
 */
package com.jaltatix.sleep.activity

import android.os.Handler
import com.jaltatix.sleep.R
import com.jaltatix.sleep.ble.BleControlCenter
import com.jaltatix.sleep.presenter.DevicePresenter
import kotlinx.android.synthetic.main.activity_bulb_control.*
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.DeviceBean
import zzw.library.util.StatusBarUtil

class BulbControlActivity : BaseMvpActivity<DevicePresenter>() {
    /**
     * Null until initData reads it from the intent; getBulbState and the next button do nothing
     * while it is null.
     */
    private var devicePart: Int? = null

    /**
     * Index of the selected bulb, 0 to 2, matching ll_0..ll_2 and DeviceBean.bulbState1..3.
     */
    private var currentBulb: Int = 0

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)

        iv_back.setOnClickListener {
            finish()
        }

        // Sends sendLinkPart with 0 for this part and closes the screen, but only when a part
        // number has been set.
        tv_next.setOnClickListener {
            devicePart?.let {
                BleControlCenter.sendLinkPart(devicePart!!, 0)
                finish()
            }
        }

        getBulbState()
    }

    /**
     * Asks the device for the part's state, then after 500 ms sets the icon from bulbState1, and
     * only while DeviceBean still holds a bleDevice.
     */
    private fun getBulbState() {
        devicePart?.let {
            BleControlCenter.getDevicePartState(devicePart!!)
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    DeviceBean.getInstance().bleDevice?.let {
                        if (DeviceBean.getInstance().bulbState1 == 0)
                            iv_bulb.setImageResource(R.mipmap.bulb_close)
                        else
                            iv_bulb.setImageResource(R.mipmap.bulb_open)
                    }
                }

            }, 500)
        }
    }

    override fun initData() {
        // Falls back to 0 when the extra is missing, so devicePart is non-null from here on and
        // the later !! calls hold.
        devicePart = intent.getIntExtra("devicePart", 0)

        // Toggles the selected bulb from its stored state. Example with currentBulb 1 and
        // bulbState2 0: sends setBulb(255, 100, 255, 255, part), shows the open icon and stores
        // 100. The next tap sends 0 in that slot and stores 0. The chosen bulb's slot gets 100 or
        // 0, and the other two slots get 255.
        iv_bulb.setOnClickListener {
            if (currentBulb == 0) {
                if (DeviceBean.getInstance().bulbState1 == 0) {
                    BleControlCenter.setBulb(100, 255, 255, 255, devicePart!!)
                    iv_bulb.setImageResource(R.mipmap.bulb_open)
                    DeviceBean.getInstance().bulbState1 = 100
                } else {
                    BleControlCenter.setBulb(0, 255, 255, 255, devicePart!!)
                    iv_bulb.setImageResource(R.mipmap.bulb_close)
                    DeviceBean.getInstance().bulbState1 = 0
                }
            } else if (currentBulb == 1) {
                if (DeviceBean.getInstance().bulbState2 == 0) {
                    BleControlCenter.setBulb(255, 100, 255, 255, devicePart!!)
                    iv_bulb.setImageResource(R.mipmap.bulb_open)
                    DeviceBean.getInstance().bulbState2 = 100
                } else {
                    BleControlCenter.setBulb(255, 0, 255, 255, devicePart!!)
                    iv_bulb.setImageResource(R.mipmap.bulb_close)
                    DeviceBean.getInstance().bulbState2 = 0
                }
            } else if (currentBulb == 2) {
                if (DeviceBean.getInstance().bulbState3 == 0) {
                    BleControlCenter.setBulb(255, 255, 100, 255, devicePart!!)
                    iv_bulb.setImageResource(R.mipmap.bulb_open)
                    DeviceBean.getInstance().bulbState3 = 100
                } else {
                    BleControlCenter.setBulb(255, 255, 0, 255, devicePart!!)
                    iv_bulb.setImageResource(R.mipmap.bulb_close)
                    DeviceBean.getInstance().bulbState3 = 0
                }
            }
        }

        // Selects bulb 0, requests a fresh state, and after 250 ms redraws the icon from
        // bulbState1. It also marks iv_0 with the green circle and the other two with white. ll_1
        // and ll_2 repeat this for bulbs 1 and 2.
        ll_0.setOnClickListener {
            currentBulb = 0
            BleControlCenter.getDevicePartState(devicePart!!)
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    DeviceBean.getInstance().bleDevice?.let {
                        if (DeviceBean.getInstance().bulbState1 == 0)
                            iv_bulb.setImageResource(R.mipmap.bulb_close)
                        else
                            iv_bulb.setImageResource(R.mipmap.bulb_open)
                    }
                }

            }, 250)
            iv_0.setBackgroundResource(R.drawable.shape_circle_22cc62)
            iv_1.setBackgroundResource(R.drawable.shape_circle_ffffff)
            iv_2.setBackgroundResource(R.drawable.shape_circle_ffffff)
        }

        ll_1.setOnClickListener {
            currentBulb = 1
            BleControlCenter.getDevicePartState(devicePart!!)
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    DeviceBean.getInstance().bleDevice?.let {
                        if (DeviceBean.getInstance().bulbState2 == 0)
                            iv_bulb.setImageResource(R.mipmap.bulb_close)
                        else
                            iv_bulb.setImageResource(R.mipmap.bulb_open)
                    }
                }

            }, 250)
            iv_1.setBackgroundResource(R.drawable.shape_circle_22cc62)
            iv_0.setBackgroundResource(R.drawable.shape_circle_ffffff)
            iv_2.setBackgroundResource(R.drawable.shape_circle_ffffff)
        }

        ll_2.setOnClickListener {
            currentBulb = 2
            BleControlCenter.getDevicePartState(devicePart!!)
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    DeviceBean.getInstance().bleDevice?.let {
                        if (DeviceBean.getInstance().bulbState3 == 0)
                            iv_bulb.setImageResource(R.mipmap.bulb_close)
                        else
                            iv_bulb.setImageResource(R.mipmap.bulb_open)
                    }
                }

            }, 250)
            iv_2.setBackgroundResource(R.drawable.shape_circle_22cc62)
            iv_0.setBackgroundResource(R.drawable.shape_circle_ffffff)
            iv_1.setBackgroundResource(R.drawable.shape_circle_ffffff)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bulb_control
    }
}
