/*
 * Controls one sofa part over BLE, picked by the "devicePart" extra (0 when absent). The seek bar
 * or two preset buttons send a setSofa value, and the next button sends sendLinkPart with 0 before
 * closing.
 */
package com.jaltatix.sleep.activity

import android.graphics.Color
import android.widget.SeekBar
import com.jaltatix.sleep.R
import com.jaltatix.sleep.ble.BleControlCenter
import com.jaltatix.sleep.presenter.DevicePresenter
import kotlinx.android.synthetic.main.activity_sofa_control.*
import zzw.library.base.BaseMvpActivity
import zzw.library.util.StatusBarUtil

class SofaControlActivity : BaseMvpActivity<DevicePresenter>() {

    private var devicePart: Int = 0
    /**
     * Latest seek bar progress; it is only sent to the device when a drag ends.
     */
    private var gear = 0

    override fun initView() {
        //设置根布局参数
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this)
        //设置状态栏字体为白色
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        iv_back.setOnClickListener {
            finish()
        }
        tv_next.setOnClickListener {
            // Sends 0 for this part, then closes the screen, even if no value was ever set.
            BleControlCenter.sendLinkPart(devicePart, 0)
            finish()
        }
    }

    override fun initData() {
        devicePart = intent.getIntExtra("devicePart", 0)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Also fires for the progress changes made in code by the preset buttons, keeping the
            // label and gear in step with them.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tv_value.text = progress.toString()
                gear = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            // Sending only on release gives one command per drag instead of one per progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                BleControlCenter.setSofa(gear, devicePart)
            }
        })
        tv_mode_1.setOnClickListener {
            tv_mode_1.setBackgroundResource(R.drawable.shape_frame_22cc62_10)
            tv_mode_1.setTextColor(Color.parseColor("#ffffff"))
            tv_mode_2.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_mode_2.setTextColor(Color.parseColor("#22cc62"))
            // Setting progress in code does not call onStopTrackingTouch, so the same value is
            // sent explicitly on the next line.
            seekBar.progress = 20
            BleControlCenter.setSofa(20, devicePart)
        }
        tv_mode_2.setOnClickListener {
            tv_mode_2.setBackgroundResource(R.drawable.shape_frame_22cc62_10)
            tv_mode_2.setTextColor(Color.parseColor("#ffffff"))
            tv_mode_1.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_mode_1.setTextColor(Color.parseColor("#22cc62"))
            seekBar.progress = 0
            BleControlCenter.setSofa(0, devicePart)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_sofa_control

}
