/*
 * Lets the user pick a heating level from 0 to 5 and sends each choice to the device presenter
 * over BLE. A single index field holds the current level. Every control first updates it, then
 * calls onIndexChange to repaint the five level buttons and the bed image, and only then sends the
 * level. The minus and plus buttons step the level within bounds, while the five level buttons set
 * it directly. The screen starts at level 0, painted once from initView before any listener is
 * attached.
 */
package com.jaltatix.sleep.activity

import android.graphics.Color
import android.util.Log
import android.widget.ImageView
import com.jaltatix.sleep.R
import com.jaltatix.sleep.presenter.DevicePresenter
import com.jaltatix.sleep.view.BorderButton
import zzw.library.base.BaseMvpActivity
import zzw.library.util.StatusBarUtil

class HotActivity : BaseMvpActivity<DevicePresenter>() {

    /**
     * Current heating level, both shown and last sent. It starts at 0, where no level button is
     * highlighted, and stays within 0..5 because the step buttons clamp and the direct buttons
     * assign only 1 to 5.
     */
    private var index: Int = 0

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Paints the starting level 0, so all buttons start transparent with the warmbed_0 image,
        // before any level has been sent.
        onIndexChange(index)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hot
    }

    override fun initData() {
        findViewById<ImageView>(R.id.btn_reduce).setOnClickListener {
            // The level clamps at 0 but is still repainted and resent, so pressing minus at level
            // 0 sends 0 again.
            if (index > 0) {
                index--
            }
            onIndexChange(index)
            Log.v("加热", "发送档位：$index")
            presenter.sendHeatingGearByBle(index)

        }

        findViewById<ImageView>(R.id.btn_add).setOnClickListener {
            // The level clamps at 5; as with minus, a press at the limit still resends the
            // unchanged level, so 5 is sent again.
            if (index < 5) {
                index++
            }
            onIndexChange(index)
            Log.v("加热", "发送档位：$index")
            presenter.sendHeatingGearByBle(index)

        }
        // Direct picks ignore the current level: tapping level_3 while at 5 sends 3 in one step
        // rather than stepping down.
        findViewById<BorderButton>(R.id.level_1).setOnClickListener {
            index = 1
            onIndexChange(index)
            Log.v("加热", "发送档位：$index")
            presenter.sendHeatingGearByBle(index)

        }
        findViewById<BorderButton>(R.id.level_2).setOnClickListener {
            index = 2
            onIndexChange(index)
            Log.v("加热", "发送档位：$index")
            presenter.sendHeatingGearByBle(index)

        }
        findViewById<BorderButton>(R.id.level_3).setOnClickListener {
            index = 3
            onIndexChange(index)
            Log.v("加热", "发送档位：$index")
            presenter.sendHeatingGearByBle(index)

        }
        findViewById<BorderButton>(R.id.level_4).setOnClickListener {
            index = 4
            onIndexChange(index)
            Log.v("加热", "发送档位：$index")
            presenter.sendHeatingGearByBle(index)

        }
        findViewById<BorderButton>(R.id.level_5).setOnClickListener {
            index = 5
            onIndexChange(index)
            Log.v("加热", "发送档位：$index")
            presenter.sendHeatingGearByBle(index)

        }
    }

    /**
     * Resets all five buttons to transparent and the image to warmbed_0 first. The when block then
     * fills buttons 1 through index, each with its own fixed colour, so level 3 lights level_1,
     * level_2 and level_3 and shows warmbed_3. Index 0 matches no branch and keeps the reset
     * state.
     */
    private fun onIndexChange(index: Int) {
        findViewById<BorderButton>(R.id.level_1).setNormalColor(Color.TRANSPARENT)
        findViewById<BorderButton>(R.id.level_2).setNormalColor(Color.TRANSPARENT)
        findViewById<BorderButton>(R.id.level_3).setNormalColor(Color.TRANSPARENT)
        findViewById<BorderButton>(R.id.level_4).setNormalColor(Color.TRANSPARENT)
        findViewById<BorderButton>(R.id.level_5).setNormalColor(Color.TRANSPARENT)
        findViewById<ImageView>(R.id.iv_bed).setImageResource(R.mipmap.warmbed_0)
        // Without the reset above, stepping down from 4 to 2 would leave level_3 and level_4 still
        // coloured.
        when (index) {
            1 -> {
                findViewById<BorderButton>(R.id.level_1).setNormalColor(Color.parseColor("#6e6fff"))
                findViewById<ImageView>(R.id.iv_bed).setImageResource(R.mipmap.warmbed_1)
            }
            2 -> {
                findViewById<BorderButton>(R.id.level_1).setNormalColor(Color.parseColor("#6e6fff"))
                findViewById<BorderButton>(R.id.level_2).setNormalColor(Color.parseColor("#8d52be"))
                findViewById<ImageView>(R.id.iv_bed).setImageResource(R.mipmap.warmbed_2)
            }
            3 -> {
                findViewById<BorderButton>(R.id.level_1).setNormalColor(Color.parseColor("#6e6fff"))
                findViewById<BorderButton>(R.id.level_2).setNormalColor(Color.parseColor("#8d52be"))
                findViewById<BorderButton>(R.id.level_3).setNormalColor(Color.parseColor("#b1347e"))
                findViewById<ImageView>(R.id.iv_bed).setImageResource(R.mipmap.warmbed_3)
            }
            4 -> {
                findViewById<BorderButton>(R.id.level_1).setNormalColor(Color.parseColor("#6e6fff"))
                findViewById<BorderButton>(R.id.level_2).setNormalColor(Color.parseColor("#8d52be"))
                findViewById<BorderButton>(R.id.level_3).setNormalColor(Color.parseColor("#b1347e"))
                findViewById<BorderButton>(R.id.level_4).setNormalColor(Color.parseColor("#c31f52"))
                findViewById<ImageView>(R.id.iv_bed).setImageResource(R.mipmap.warmbed_4)
            }
            5 -> {
                findViewById<BorderButton>(R.id.level_1).setNormalColor(Color.parseColor("#6e6fff"))
                findViewById<BorderButton>(R.id.level_2).setNormalColor(Color.parseColor("#8d52be"))
                findViewById<BorderButton>(R.id.level_3).setNormalColor(Color.parseColor("#b1347e"))
                findViewById<BorderButton>(R.id.level_4).setNormalColor(Color.parseColor("#c31f52"))
                findViewById<BorderButton>(R.id.level_5).setNormalColor(Color.parseColor("#d90d28"))
                findViewById<ImageView>(R.id.iv_bed).setImageResource(R.mipmap.warmbed_5)
            }
        }
    }
}
