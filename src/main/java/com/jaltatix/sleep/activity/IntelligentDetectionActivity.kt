/*
 * Runs a timed bed-firmness test: once the user has entered height, weight, age and sex and
 * pressed start, a background thread posts ticks at random 0.5–2 s intervals to a Handler. The
 * Handler counts from 0 to 100 and, at fixed counts, sends preset hardness values for the tested
 * side over BLE through the presenter. The firmness recommended at the end comes from a lookup on
 * sex, weight and age, computed when the run starts and sent at count 95. The click listener, the
 * Handler and the thread share state through the activity's fields: isStop gates the ticks,
 * isStart marks a run in progress and locks the inputs, and presenterValue holds the count.
 */
package com.jaltatix.sleep.activity

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.jaltatix.sleep.R
import com.jaltatix.sleep.presenter.DevicePresenter
import com.yzm.sleepcloud.tts.TtsUtils

import java.lang.ref.WeakReference
import java.util.concurrent.ThreadLocalRandom

import zzw.library.base.BaseMvpActivity
import zzw.library.bean.DeviceBean
import zzw.library.util.StatusBarUtil

/**
 * Screen for the firmness test; the suppression covers the deprecated no-argument Handler
 * constructor used by MyHandler.
 */
@Suppress("DEPRECATION")
class IntelligentDetectionActivity : BaseMvpActivity<DevicePresenter>() {
    /**
     * Created in initData; the background thread dereferences it with !!, so it must exist before
     * any tick is sent.
     */
    private var handler: MyHandler? = null
    /**
     * Height, weight, age and sex are copied from the form by setPersonalInfo; only sex, weight
     * and age feed setPressure.
     */
    private var height = 0
    private var weight = 0
    private var age = 18
    private var sex = 0
    /**
     * Recommended firmness from setPressure, sent at count 95 and announced at the end; it keeps
     * its previous value (initially 5) when weight is below 10.
     */
    private var pressure = 5
    /**
     * Progress count shown in tvPresenterValue; the Handler raises it by one per tick up to 100,
     * and a stop resets it to 0.
     */
    private var presenterValue = 0
    /**
     * True while a run is in progress; startAnimation sets it, and stopping or finishing clears
     * it; setViewEnable reads it to lock or unlock the form.
     */
    private var isStart = false
    /**
     * Chooses which side's pressure slot receives the test values and which side's live reading is
     * displayed.
     */
    private var isLeft = true // 是否检测左边
    var synthesizer: TtsUtils? = null
    /**
     * Written on the UI thread and read by the background thread, so it is volatile to make each
     * change visible to the loop.
     */
    @Volatile
    private var isStop = true
    /**
     * Ticker: while isStop is false it posts message 0 to the Handler and then sleeps, so the
     * count only advances while a run is active.
     */
    private val thread = Thread {
        while (true) {
            // This is the exit point for onDestroy's interrupt when the thread is between sleeps.
            if (Thread.currentThread().isInterrupted) {
                break
            }
            try {
                if (!isStop) {
                    handler!!.sendEmptyMessage(0)
                    // nextInt(500, 2000) yields 500 to 1999 ms, so a full 100-tick run lasts
                    // roughly 50 s to 200 s.
                    Thread.sleep(ThreadLocalRandom.current().nextInt(500, 2000).toLong())
                }
            } catch (e: InterruptedException) {
                // Catching InterruptedException clears the interrupt flag; re-setting it lets the
                // check at the top of the loop break out on the next pass.
                e.printStackTrace()
                // 重新设置状态为“中断”
                Thread.currentThread().interrupt()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_intelligent_detection

    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        // Requires synthesizer to be set already, which initData does; the same holds for handler
        // before the thread's first tick.
        synthesizer!!.speak("欢迎体验智能检测系统")
        thread.start()
        if (DeviceBean.getInstance().bleDevice != null) {
            // Shows the left side's live reading before any run starts, but only when a BLE device
            // is connected.
            findViewById<TextView>(R.id.tvPressure).text = "当前气压值：${DeviceBean.getInstance().leftNowPressure}"
        }
    }

    override fun initData() {
        synthesizer = TtsUtils.get()
        handler = MyHandler(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // Single button toggling start and stop; isStart decides which branch runs.
        findViewById<Button>(R.id.btn_start).setOnClickListener {
            // The checks run in order and the first failure speaks a prompt and returns, leaving
            // all state unchanged; a connected device is required before the form is checked.
            if (DeviceBean.getInstance().bleDevice == null) {
                synthesizer!!.speak("请先连接设备")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_high).text.toString())) {
                synthesizer!!.speak("请填写您的身高信息")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_weight).text.toString())) {
                synthesizer!!.speak("请填写您的体重信息")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_age).text.toString())) {
                synthesizer!!.speak("请填写您的年龄信息")
                return@setOnClickListener
            }

            if (!isStart) {
                // Must run before setPressure, which reads the sex, weight and age fields set
                // here.
                setPersonalInfo()
                // startAnimation is also what sets isStart to true for this run.
                startAnimation()
                findViewById<Button>(R.id.btn_start).text = "停止检测"
                // Lets the background thread resume posting ticks.
                isStop = false
                // Pressure is fixed for the whole run from the values entered at start, because
                // setViewEnable then locks the inputs.
                setPressure()
                // The tested side is set to 100, while the other three slots keep their stored
                // DeviceBean values; the first argument is the left side and the second the right,
                // as the two branches show.
                if (isLeft) { // 左边
                    synthesizer!!.speak("检测开始，现在请你保持左边平躺姿势")
                    // 发送硬度值给硬件控制
                    presenter.sendHardnessByBle(
                        100,
                        DeviceBean.getInstance().rightPressure,
                        DeviceBean.getInstance().leftWaistPressure,
                        DeviceBean.getInstance().rightWaistPressure
                    )
                } else { // 右边
                    synthesizer!!.speak("检测开始，现在请你保持右边平躺姿势")
                    // 发送硬度值给硬件控制
                    presenter.sendHardnessByBle(
                        DeviceBean.getInstance().leftPressure,
                        100,
                        DeviceBean.getInstance().leftWaistPressure,
                        DeviceBean.getInstance().rightWaistPressure
                    )
                }
            } else {
                // Manual stop: ends the scan animation, resets the count and display to zero, and
                // halts the ticks; no hardness command is sent here.
                findViewById<LinearLayout>(R.id.ll_scan).clearAnimation()
                findViewById<Button>(R.id.btn_start).text = "开始检测"
                isStart = false
                // Resetting here makes the next run count from 0 again; a tick already queued may
                // still increment it once.
                presenterValue = 0
                findViewById<TextView>(R.id.tvPresenterValue).text = "00"
                isStop = true
            }
            // Runs after either branch so the form's enabled state follows the new isStart value.
            setViewEnable()
        }
    }

    private fun setPersonalInfo() {
        // toInt throws NumberFormatException for text that is not a whole number, such as 70.5,
        // since only emptiness is checked beforehand.
        height = findViewById<EditText>(R.id.et_high).text.toString().toInt()
        weight = findViewById<EditText>(R.id.et_weight).text.toString().toInt()
        age = findViewById<EditText>(R.id.et_age).text.toString().toInt()
        // The r1 button maps to sex 0 and any other choice to 1, which selects the first or second
        // table in setPressure.
        sex = if (findViewById<RadioButton>(R.id.r1).isChecked) {
            0
        } else {
            1
        }
    }

    /**
     * Starts the scan bar sweeping up and down across ll_view, and marks the run as started.
     */
    private fun startAnimation() {
        isStart = true
        // Half of ll_view's height in pixels sets both the travel and the speed of the sweep; it
        // is 0 if the view has not been laid out yet.
        var high = findViewById<LinearLayout>(R.id.ll_view).height / 2;

        val location = IntArray(2)
        findViewById<LinearLayout>(R.id.ll_view).getLocationOnScreen(location);
        val xCoordinate = location[0]
        val yCoordinate = location[1]

        // Y moves from high - 15 to -high - 20 pixels relative to ll_scan; for example, a 600 px
        // ll_view gives high 300, so the bar moves from 285 to -320.
        val scanAnimation = TranslateAnimation(0f, 0f, high.toFloat() - 15, -high.toFloat() - 20)
        // Duration scales with size at 10 ms per pixel of half-height, so the 600 px example takes
        // 3000 ms per pass and reverses forever until clearAnimation.
        scanAnimation.duration = (high * 10).toLong()
        scanAnimation.repeatCount = Animation.INFINITE
        scanAnimation.repeatMode = Animation.REVERSE
        scanAnimation.interpolator = DecelerateInterpolator()
        findViewById<LinearLayout>(R.id.ll_scan).startAnimation(scanAnimation)

    }

    /**
     * Locks the height, weight, age and sex inputs during a run and unlocks them otherwise,
     * mirroring isStart.
     */
    private fun setViewEnable() {
        if (isStart) {
            findViewById<EditText>(R.id.et_high).isEnabled = false
            findViewById<EditText>(R.id.et_weight).isEnabled = false
            findViewById<EditText>(R.id.et_age).isEnabled = false
            findViewById<RadioButton>(R.id.r1).isEnabled = false
            findViewById<RadioButton>(R.id.r2).isEnabled = false
        } else {
            findViewById<EditText>(R.id.et_high).isEnabled = true
            findViewById<EditText>(R.id.et_weight).isEnabled = true
            findViewById<EditText>(R.id.et_age).isEnabled = true
            findViewById<RadioButton>(R.id.r1).isEnabled = true
            findViewById<RadioButton>(R.id.r2).isEnabled = true
        }
    }

    /**
     * Looks up firmness by sex, then weight band (10–39, 40–59, 60–69, 70–79, 80 and up), then age
     * band (5–11, 12–18, 19–50, other). For example, sex 0, weight 65 and age 30 gives 70, and sex
     * 1, weight 45 and age 15 gives 40.
     */
    private fun setPressure() {
        if (sex == 0) {
            // Table for sex 0; any age outside 5–50, including under 5, falls to else and gives
            // 80.
            pressure = when (weight) {
                in 10..39 -> {
                    when (age) {
                        in 5..11 -> 30
                        in 12..18 -> 40
                        in 19..50 -> 80
                        else -> 80
                    }
                }
                in 40..59 -> {
                    when (age) {
                        in 5..11 -> 90
                        in 12..18 -> 80
                        in 19..50 -> 60
                        else -> 80
                    }
                }
                in 60..69 -> {
                    when (age) {
                        in 5..11 -> 95
                        in 12..18 -> 80
                        in 19..50 -> 70
                        else -> 80
                    }
                }
                in 70..79 -> {
                    when (age) {
                        in 5..11 -> 55
                        in 12..18 -> 70
                        in 19..50 -> 65
                        else -> 80
                    }
                }
                in 80..Int.MAX_VALUE -> {
                    when (age) {
                        in 5..11 -> 90
                        in 12..18 -> 85
                        in 19..50 -> 80
                        else -> 80
                    }
                }
                else -> pressure
            }
        } else {
            // Table for sex 1; here the else age case gives 90, and a weight under 10 again leaves
            // pressure unchanged.
            pressure = when (weight) {
                in 10..39 -> {
                    when (age) {
                        in 5..11 -> 80
                        in 12..18 -> 70
                        in 19..50 -> 85
                        else -> 90
                    }
                }
                in 40..59 -> {
                    when (age) {
                        in 5..11 -> 30
                        in 12..18 -> 40
                        in 19..50 -> 50
                        else -> 90
                    }
                }
                in 60..69 -> {
                    when (age) {
                        in 5..11 -> 65
                        in 12..18 -> 75
                        in 19..50 -> 85
                        else -> 90
                    }
                }
                in 70..79 -> {
                    when (age) {
                        in 5..11 -> 95
                        in 12..18 -> 90
                        in 19..50 -> 85
                        else -> 90
                    }
                }
                in 80..Int.MAX_VALUE -> {
                    when (age) {
                        in 5..11 -> 90
                        in 12..18 -> 85
                        in 19..50 -> 80
                        else -> 90
                    }
                }
                else -> pressure
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs it; initData
     * creates it, so each tick posted from the background thread is handled there, where views can
     * be updated.
     */
    private class MyHandler(activity: IntelligentDetectionActivity) : Handler() {
        // 对Activity的弱引用
        private val mActivity: WeakReference<IntelligentDetectionActivity> =
            WeakReference<IntelligentDetectionActivity>(activity)
        /**
         * Read once at construction, and every later access goes through this field rather than
         * through mActivity.
         */
        private var cActivity: IntelligentDetectionActivity? = mActivity.get()
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // *** 在这个具体的Handler类里，引用IntelligentDetectionActivity的业务逻辑 ***
            if (cActivity!!.presenterValue < 100) {
                cActivity!!.presenterValue++
                cActivity!!.findViewById<TextView>(R.id.tvPresenterValue).text =
                    cActivity!!.presenterValue.toString()
                // Without a connected device the count still advances, but no reading is shown and
                // no hardness commands are sent.
                if (DeviceBean.getInstance().bleDevice != null) {
                    if (cActivity!!.isLeft) {
                        cActivity!!.findViewById<TextView>(R.id.tvPressure).text = "当前气压值：${DeviceBean.getInstance().leftNowPressure}"
                    } else {
                        cActivity!!.findViewById<TextView>(R.id.tvPressure).text = "当前气压值：${DeviceBean.getInstance().rightNowPressure}"
                    }
                    // Fixed schedule for the tested side: 20→50, 30→80, 40→20, 50→60, 60→15,
                    // 70→50, 80→100, and at 95 the computed pressure; every other count sends
                    // nothing.
                    when (cActivity!!.presenterValue) {
                        20 -> {
                            if (cActivity!!.isLeft) {
                                cActivity!!.presenter.sendHardnessByBle(
                                    50,
                                    DeviceBean.getInstance().rightPressure,
                                    DeviceBean.getInstance().leftWaistPressure,
                                    DeviceBean.getInstance().rightWaistPressure
                                )
                            } else {
                                cActivity!!.presenter.sendHardnessByBle(
                                    DeviceBean.getInstance().leftPressure,
                                    50,
                                    DeviceBean.getInstance().leftWaistPressure,
                                    DeviceBean.getInstance().rightWaistPressure
                                )
                            }
                        }
                        30 -> {
                            if (cActivity!!.isLeft) {
                                cActivity!!.presenter.sendHardnessByBle(
                                    80,
                                    DeviceBean.getInstance().rightPressure,
                                    DeviceBean.getInstance().leftWaistPressure,
                                    DeviceBean.getInstance().rightWaistPressure
                                )
                            } else {
                                cActivity!!.presenter.sendHardnessByBle(
                                    DeviceBean.getInstance().leftPressure,
                                    80,
                                    DeviceBean.getInstance().leftWaistPressure,
                                    DeviceBean.getInstance().rightWaistPressure
                                )
                            }
                        }
                        40 -> {
                            if (cActivity!!.isLeft) {
                                cActivity!!.presenter.sendHardnessByBle(
                                    20,
                                    DeviceBean.getInstance().rightPressure,
                                    DeviceBean.getInstance().leftWaistPressure,
                                    DeviceBean.getInstance().rightWaistPressure
                                )
                            } else {
                                cActivity!!.presenter.sendHardnessByBle(
                                    DeviceBean.getInstance().leftPressure,
                                    20,
                                    DeviceBean.getInstance().leftWaistPressure,
                                    DeviceBean.getInstance().rightWaistPressure
                                )
                            }
                        }
                        // At count 50 a spoken prompt asks for a side-lying posture while the
                        // hardness changes to 60.
                        50 -> {
                            if (cActivity!!.isLeft) {
                                cActivity!!.synthesizer!!.speak("请保持左床侧卧姿势躺好")
                                cActivity!!.presenter.sendHardnessByBle(
                                    60,
                                    DeviceBean.getInstance().rightPressure,
                                    DeviceBean.getInstance().leftWaistPressure,
                                    DeviceBean.getInstance().rightWaistPressure
                                )
                            } else {
                                cActivity!!.synthesizer!!.speak("请保持右床侧卧姿势躺好")
                                cActivity!!.presenter.sendHardnessByBle(
                                    DeviceBean.getInstance().leftPressure,
                                    60,
                                    DeviceBean.getInstance().leftWaistPressure,
                                    DeviceBean.getInstance().rightWaistPressure
                                )
                            }
                        }
                        60 -> {
                            if (cActivity!!.isLeft) {
                                cActivity!!.presenter.sendHardnessByBle(
                                    15,
                                    DeviceBean.getInstance().rightPressure,
                                    DeviceBean.getInstance().leftWaistPressure,
                                    DeviceBean.getInstance().rightWaistPressure
                                )
                            } else {
                                cActivity!!.presenter.sendHardnessByBle(
                                    DeviceBean.getInstance().leftPressure,
                                    15,
                                    DeviceBean.getInstance().leftWaistPressure,
                                    DeviceBean.getInstance().rightWaistPressure
                                )
                            }
                        }
                        70 -> {
                            if (cActivity!!.isLeft) {
                                cActivity!!.presenter.sendHardnessByBle(
                                    50,
                                    DeviceBean.getInstance().rightPressure,
                                    DeviceBean.getInstance().leftWaistPressure,
                                    DeviceBean.getInstance().rightWaistPressure
                                )
                            } else {
                                cActivity!!.presenter.sendHardnessByBle(
                                    DeviceBean.getInstance().leftPressure,
                                    50,
                                    DeviceBean.getInstance().leftWaistPressure,
                                    DeviceBean.getInstance().rightWaistPressure
                                )
                            }
                        }
                        // At count 80 the user is asked to lie flat again and the side returns to
                        // 100, as at the start.
                        80 -> {
                            if (cActivity!!.isLeft) {
                                cActivity!!.synthesizer!!.speak("请保持左床平躺姿势躺好")
                                cActivity!!.presenter.sendHardnessByBle(
                                    100,
                                    DeviceBean.getInstance().rightPressure,
                                    DeviceBean.getInstance().leftWaistPressure,
                                    DeviceBean.getInstance().rightWaistPressure
                                )
                            } else {
                                cActivity!!.synthesizer!!.speak("请保持右床平躺姿势躺好")
                                cActivity!!.presenter.sendHardnessByBle(
                                    DeviceBean.getInstance().leftPressure,
                                    100,
                                    DeviceBean.getInstance().leftWaistPressure,
                                    DeviceBean.getInstance().rightWaistPressure
                                )
                            }
                        }
                        // Applies the lookup result from setPressure five ticks before the run
                        // ends.
                        95 -> { // 发送检测得出的硬度值给硬件控制
                            if (cActivity!!.isLeft) {
                                cActivity!!.presenter.sendHardnessByBle(
                                    cActivity!!.pressure,
                                    DeviceBean.getInstance().rightPressure,
                                    DeviceBean.getInstance().leftWaistPressure,
                                    DeviceBean.getInstance().rightWaistPressure
                                )
                            } else {
                                cActivity!!.presenter.sendHardnessByBle(
                                    DeviceBean.getInstance().leftPressure,
                                    cActivity!!.pressure,
                                    DeviceBean.getInstance().leftWaistPressure,
                                    DeviceBean.getInstance().rightWaistPressure
                                )
                            }
                        }
                    }
                }
            } else {
                // Reached on the tick after the count reaches 100. Setting isStop halts the
                // thread's ticks before the result is announced; the run is over, so the inputs
                // unlock and the button starts a new one.
                cActivity!!.presenterValue = 0
                cActivity!!.isStop = true
                cActivity!!.isStart = false
                cActivity!!.setViewEnable()
                if (cActivity!!.isLeft) {
                    // After a run the display shows the recommended value instead of a live
                    // reading; both branches show the same value.
                    cActivity!!.findViewById<TextView>(R.id.tvPressure).text = "当前气压值：${cActivity!!.pressure}"
                } else {
                    cActivity!!.findViewById<TextView>(R.id.tvPressure).text = "当前气压值：${cActivity!!.pressure}"
                }
                // For example, with pressure 70 the spoken result ends in 70, the same number sent
                // at count 95.
                cActivity!!.synthesizer!!.speak("检测结束，您最适合的软硬度为${cActivity!!.pressure}")
                cActivity!!.findViewById<LinearLayout>(R.id.ll_scan).clearAnimation()
                cActivity!!.findViewById<Button>(R.id.btn_start).text = "开始检测"
            }
        }
    }

    // 页面销毁时，解决内存泄漏问题
    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticker: a sleep in progress throws and the flag is restored, or the loop's
        // check sees the flag, and either way the loop breaks.
        thread.interrupt()
        // Passing null removes every queued tick, so none is handled after the activity is
        // destroyed.
        handler!!.removeCallbacksAndMessages(null)
    }
}
