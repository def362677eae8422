/*
 * Lets the user pick one of four tow actions, start or end on the left or right, and sends it as a
 * hardness command. Each button's listener does the same two steps. First it shows its own label
 * in full white with its status marker visible, sets the other three labels to colorWhite50 and
 * hides their markers; then it calls presenter.sendHardnessByBle. Because every listener resets
 * all four pairs, at most one option is highlighted at a time. Left options set only the third
 * argument and right options only the fourth, with 0x14 for start and 0x0A for end.
 */
package com.jaltatix.sleep.activity

import android.view.View
import androidx.core.content.ContextCompat
import com.jaltatix.sleep.R
import com.jaltatix.sleep.presenter.DevicePresenter
import kotlinx.android.synthetic.main.activity_tow_control.*
import zzw.library.base.BaseMvpActivity
import zzw.library.util.StatusBarUtil

class TowControlActivity : BaseMvpActivity<DevicePresenter>() {
    /**
     * Same status bar setup as the other screens; the listeners are attached later in initData.
     */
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
        leftTowStart.setOnClickListener {
            tvLeft.setTextColor(
                ContextCompat.getColor(
                    this@TowControlActivity,
                    R.color.colorWhite
                )
            )
            // Visibility is switched with GONE rather than INVISIBLE, so hidden markers take no
            // layout space.
            leftTowStartStatus.visibility = View.VISIBLE
            tvLeftEnd.setTextColor(
                ContextCompat.getColor(
                    this@TowControlActivity,
                    R.color.colorWhite50
                )
            )
            leftTowEndStatus.visibility = View.GONE

            tvRight.setTextColor(
                ContextCompat.getColor(
                    this@TowControlActivity,
                    R.color.colorWhite50
                )
            )
            rightTowStartStatus.visibility = View.GONE
            tvRightEnd.setTextColor(
                ContextCompat.getColor(
                    this@TowControlActivity,
                    R.color.colorWhite50
                )
            )
            rightTowEndStatus.visibility = View.GONE

            // Left start: 0x14 (20) in the third argument, all others 0.
            presenter.sendHardnessByBle(0, 0, 0x14, 0)
        }

        // Same pattern as left start, highlighting the left end pair instead.
        leftTowEnd.setOnClickListener {
            tvLeftEnd.setTextColor(
                ContextCompat.getColor(
                    this@TowControlActivity,
                    R.color.colorWhite
                )
            )
            leftTowEndStatus.visibility = View.VISIBLE
            tvLeft.setTextColor(
                ContextCompat.getColor(
                    this@TowControlActivity,
                    R.color.colorWhite50
                )
            )
            leftTowStartStatus.visibility = View.GONE
            tvRight.setTextColor(
                ContextCompat.getColor(
                    this@TowControlActivity,
                    R.color.colorWhite50
                )
            )
            rightTowStartStatus.visibility = View.GONE
            tvRightEnd.setTextColor(
                ContextCompat.getColor(
                    this@TowControlActivity,
                    R.color.colorWhite50
                )
            )
            rightTowEndStatus.visibility = View.GONE

            // Left end: 0x0A (10) in the third argument, half of the start value.
            presenter.sendHardnessByBle(0, 0, 0x0A, 0)
        }

        // Right side mirrors the left, dimming both left pairs and the right end pair.
        rightTowStart.setOnClickListener {
            tvRight.setTextColor(
                ContextCompat.getColor(
                    this@TowControlActivity,
                    R.color.colorWhite
                )
            )
            rightTowStartStatus.visibility = View.VISIBLE
            tvLeft.setTextColor(
                ContextCompat.getColor(
                    this@TowControlActivity,
                    R.color.colorWhite50
                )
            )
            leftTowStartStatus.visibility = View.GONE
            tvLeftEnd.setTextColor(
                ContextCompat.getColor(
                    this@TowControlActivity,
                    R.color.colorWhite50
                )
            )
            leftTowEndStatus.visibility = View.GONE
            tvRightEnd.setTextColor(
                ContextCompat.getColor(
                    this@TowControlActivity,
                    R.color.colorWhite50
                )
            )
            rightTowEndStatus.visibility = View.GONE

            // Right start puts 0x14 in the fourth argument, leaving the third at 0.
            presenter.sendHardnessByBle(0, 0, 0, 0x14)
        }

        // Highlights the right end pair and resets the other three, whichever was highlighted
        // before.
        rightTowEnd.setOnClickListener {
            tvRightEnd.setTextColor(
                ContextCompat.getColor(
                    this@TowControlActivity,
                    R.color.colorWhite
                )
            )
            rightTowEndStatus.visibility = View.VISIBLE
            tvRight.setTextColor(
                ContextCompat.getColor(
                    this@TowControlActivity,
                    R.color.colorWhite50
                )
            )
            rightTowStartStatus.visibility = View.GONE
            tvLeftEnd.setTextColor(
                ContextCompat.getColor(
                    this@TowControlActivity,
                    R.color.colorWhite50
                )
            )
            leftTowEndStatus.visibility = View.GONE
            tvLeft.setTextColor(
                ContextCompat.getColor(
                    this@TowControlActivity,
                    R.color.colorWhite50
                )
            )
            leftTowStartStatus.visibility = View.GONE

            // Right end: 0x0A in the fourth argument; the first two arguments are 0 in every
            // handler here.
            presenter.sendHardnessByBle(0, 0, 0, 0x0A)
        }

        // Same as iv_back: closes the screen without sending anything.
        backHardness.setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_tow_control

}
