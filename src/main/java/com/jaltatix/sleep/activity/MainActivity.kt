/*
 * Builds the main screen: four tab fragments share one container, and a press-and-hold voice
 * button drives speech control. initView fills the fragment and tag lists, adds tab 0 and wires
 * the bottom bar. initData creates the synthesizer, the recognizer and the handler, and onEvent
 * needs all three. A final recognition result is parsed into a VoiceBean and handed, with the
 * handler, to VoiceAnalysis, and its reply is spoken. Messages on the handler reach MyHandler,
 * which turns msg.what into presenter BLE calls or BleControlCenter commands, using values held in
 * the DeviceBean singleton as the current state.
 */
package com.jaltatix.sleep.activity

import android.Manifest
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.baidu.speech.EventListener
import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory
import com.google.gson.Gson
import com.jaltatix.sleep.R
import com.jaltatix.sleep.bean.VoiceBean
import com.jaltatix.sleep.ble.BleControlCenter
import com.jaltatix.sleep.contract.MainContract
import com.jaltatix.sleep.fragment.DeviceControlFragment
import com.jaltatix.sleep.fragment.HelpSleepFragment
import com.jaltatix.sleep.fragment.MineFragment
import com.jaltatix.sleep.fragment.SleepDataFragment
import com.jaltatix.sleep.presenter.MainPresenter
import com.jaltatix.sleep.utils.ShowVoiceDialog
import com.jaltatix.sleep.utils.VoiceAnalysis
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.RationaleListener
import com.yzm.sleepcloud.tts.TtsUtils

import java.lang.ref.WeakReference

import kotlin.text.Charsets

import zzw.library.base.BaseMvpActivity
import zzw.library.bean.DeviceBean
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

class MainActivity : BaseMvpActivity<MainPresenter>(), MainContract.MainView, EventListener {

    /**
     * One fragment instance per tab, kept for the activity's life, so a tab re-added after
     * clearFragment or shown again is the same object that holds its state.
     */
    private val frags: MutableList<Fragment> = ArrayList()
    /**
     * Tags used with findFragmentByTag, so switchFragment can tell whether a tab's fragment is
     * already in the manager and whether to hide, show or add it.
     */
    private val fragTag: MutableList<String> = ArrayList()

    /**
     * Null until initData runs; onEvent dereferences it with !!, so a recognition event arriving
     * before initData would throw.
     */
    private var handler: MyHandler? = null
    /**
     * Currently selected tab. It starts at 0 to match the fragment initView adds first, and only
     * select changes it.
     */
    private var index: Int = 0
    /**
     * Recognition event manager, created in initAsr, passed to the voice dialog on press and
     * release, and unregistered and cancelled in onDestroy.
     */
    private var asr: EventManager? = null
    /**
     * Left non-private so MyHandler can reach it through its weak reference to speak "not found"
     * replies for cases 36 to 47.
     */
    var synthesizer: TtsUtils? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * 初始化语音
     */
    private fun initVoice() {
        synthesizer = TtsUtils.get()
        // initTts runs right after the instance is obtained, before any speak call this activity
        // makes.
        synthesizer!!.initTts()
    }

    /**
     * 初始化语音输入
     */
    private fun initAsr() {
        // Registering this activity as listener routes the manager's callbacks to onEvent.
        // onDestroy undoes the registration.
        asr = EventManagerFactory.create(this, "asr")
        asr!!.registerListener(this)
    }

    override fun initView() {
        // Lets content draw under a translucent status bar and sets the status bar's dark-theme
        // flag to false.
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        // The permission request runs from API level 23, where runtime permissions begin. Its
        // result callback goes to this activity.
        if (Build.VERSION.SDK_INT >= 23) {
            getLocationPermission()
        }
        // The lists are filled once per instance. Index i in frags matches tag i in fragTag and
        // the tab number passed to switchTab and select, so all of these must keep the same order.
        if (frags.size != 4) {
            frags.clear()
            fragTag.clear()
            frags.add(HelpSleepFragment())
            frags.add(SleepDataFragment())
            frags.add(DeviceControlFragment())
            frags.add(MineFragment())
            fragTag.add("one")
            fragTag.add("two")
            fragTag.add("three")
            fragTag.add("four")
        }
        // Removes any fragments the manager already holds under these tags, such as ones restored
        // after the activity is recreated. Otherwise adding tab 0 below would stack a second copy
        // in the container.
        clearFragment()
        // Tab 0 is added in its own transaction after the removal. Both transactions are committed
        // in that order, so the removal runs first.
        supportFragmentManager.beginTransaction().apply {
            add(R.id.fl, frags[0], fragTag[0])
        }.commit()
        // Each bottom item passes its tab number. switchTab ignores a tap on the tab that is
        // already selected.
        findViewById<LinearLayout>(R.id.ll_homepage).setOnClickListener { switchTab(0) }
        findViewById<LinearLayout>(R.id.ll_heart).setOnClickListener { switchTab(1) }
        findViewById<LinearLayout>(R.id.ll_device).setOnClickListener { switchTab(2) }
        findViewById<LinearLayout>(R.id.ll_mine).setOnClickListener { switchTab(3) }
        // Returning true for ACTION_DOWN makes the view deliver the later ACTION_UP. Pressing
        // opens the voice dialog with asr and releasing (or a cancelled press) hides it, so the
        // dialog shows only while the button is held.
        findViewById<LinearLayout>(R.id.ll_voice).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    ShowVoiceDialog.showVoiceDialog(this, null, "", asr)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    ShowVoiceDialog.hideVoiceDialog(asr)
                }
            }
            return@setOnTouchListener true
        }
    }

    override fun initData() {
        // The synthesizer and the recognizer are built before the handler, and onEvent needs all
        // three before the first recognition event arrives.
        initVoice()
        initAsr()
        handler = MyHandler(this)
    }

    override fun sendCmdSuccess() {
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive; a
     * message handled after the activity was collected is dropped.
     * The no-argument Handler binds to the looper of the thread that creates it. It is created in
     * initData, so every branch below runs on that thread. msg.what selects the command, and an
     * int under the key "value" in msg.data carries the step or target. getInt returns 0 when the
     * key is absent.
     */
    private class MyHandler(activity: MainActivity) : Handler() {
        private val cActivity = WeakReference<MainActivity>(activity)
        override fun handleMessage(msg: Message) {
            // The base handler runs first. The rest does nothing once the weak reference is
            // cleared.
            super.handleMessage(msg)
            cActivity.get()?.also {
                // Values of msg.what not listed below match no branch, and nothing is sent.
                when (msg.what) {
                    1 -> {
                        //双肩压力释放
                        it.presenter.sendLiftingByBle(20, 20, 10, 10)
                    }
                    2 -> {
                        //双腿压力释放
                        it.presenter.sendLiftingByBle(20, 20, 10, 10)
                    }
                    3 -> {
                        //停止
                        it.presenter.sendLiftingByBle(0, 0, 0, 0)
                    }
                    0 -> {
                        // Preset that raises both header positions to 20 and both bottom positions
                        // to 0.
                        it.presenter.sendLiftingByBle(20, 20, 0, 0)
                    }
                    4 -> {
                        //左肩升高，最高20
                        val angle = msg.data.getInt("value") + DeviceBean.getInstance().leftHeaderHeight
                        var v: Int

                        v = if (angle <= 20) {
                            angle
                        } else {
                            20
                        }
                        it.presenter.sendLiftingByBle(
                            v,
                            DeviceBean.getInstance().rightHeaderHeight,
                            DeviceBean.getInstance().leftBottomHeight,
                            DeviceBean.getInstance().rightBottomHeight
                        )
                    }
                    5 -> {
                        //右肩升高，最高20
                        val angle = msg.data.getInt("value") + DeviceBean.getInstance().rightHeaderHeight
                        var v: Int
                        v = if (angle <= 20) {
                            angle
                        } else {
                            20
                        }
                        it.presenter.sendLiftingByBle(
                            DeviceBean.getInstance().leftHeaderHeight,
                            v,
                            DeviceBean.getInstance().leftBottomHeight,
                            DeviceBean.getInstance().rightBottomHeight
                        )
                    }
                    6 -> {
                        //左肩降低，最低0
                        val angle = DeviceBean.getInstance().leftHeaderHeight - msg.data.getInt("value")
                        var v: Int
                        v = if (angle >= 0) {
                            angle
                        } else {
                            0
                        }
                        it.presenter.sendLiftingByBle(
                            v,
                            DeviceBean.getInstance().rightHeaderHeight,
                            DeviceBean.getInstance().leftBottomHeight,
                            DeviceBean.getInstance().rightBottomHeight
                        )
                    }
                    7 -> {
                        //右肩降低，最低0
                        val angle = DeviceBean.getInstance().rightHeaderHeight - msg.data.getInt("value")
                        var v: Int
                        v = if (angle >= 0) {
                            angle
                        } else {
                            0
                        }
                        it.presenter.sendLiftingByBle(
                            DeviceBean.getInstance().leftHeaderHeight,
                            v,
                            DeviceBean.getInstance().leftBottomHeight,
                            DeviceBean.getInstance().rightBottomHeight
                        )
                    }
                    8 -> {
                        //左腿升高，最高20
                        val angle = DeviceBean.getInstance().leftBottomHeight + msg.data.getInt("value")
                        var v: Int
                        if (angle <= 20) {
                            v = angle
                        } else {
                            v = 20
                        }
                        it.presenter.sendLiftingByBle(
                            DeviceBean.getInstance().leftHeaderHeight,
                            DeviceBean.getInstance().rightHeaderHeight,
                            v,
                            DeviceBean.getInstance().rightBottomHeight
                        )
                    }
                    9 -> {
                        //右腿升高，最高20
                        val angle = DeviceBean.getInstance().rightBottomHeight + msg.data.getInt("value")
                        var v: Int
                        if (angle <= 20) {
                            v = angle
                        } else {
                            v = 20
                        }
                        it.presenter.sendLiftingByBle(
                            DeviceBean.getInstance().leftHeaderHeight,
                            DeviceBean.getInstance().rightHeaderHeight,
                            DeviceBean.getInstance().leftBottomHeight,
                            v
                        )
                    }
                    10 -> {
                        //左腿降低，最低0
                        val angle = DeviceBean.getInstance().leftBottomHeight - msg.data.getInt("value")
                        var v: Int
                        if (angle >= 0) {
                            v = angle
                        } else {
                            v = 0
                        }
                        it.presenter.sendLiftingByBle(
                            DeviceBean.getInstance().leftHeaderHeight,
                            DeviceBean.getInstance().rightHeaderHeight,
                            v,
                            DeviceBean.getInstance().rightBottomHeight
                        )
                    }
                    11 -> {
                        //右腿降低，最低0
                        val angle = DeviceBean.getInstance().rightBottomHeight - msg.data.getInt("value")
                        var v: Int
                        if (angle >= 0) {
                            v = angle
                        } else {
                            v = 0
                        }
                        it.presenter.sendLiftingByBle(
                            DeviceBean.getInstance().leftHeaderHeight,
                            DeviceBean.getInstance().rightHeaderHeight,
                            DeviceBean.getInstance().leftBottomHeight,
                            v
                        )
                    }
                    12 -> {
                        //双肩升高，最高20
                        val angle = DeviceBean.getInstance().leftHeaderHeight + msg.data.getInt("value")
                        var v: Int
                        if (angle <= 20) {
                            v = angle
                        } else {
                            v = 20
                        }
                        it.presenter.sendLiftingByBle(
                            v, v,
                            DeviceBean.getInstance().leftBottomHeight,
                            DeviceBean.getInstance().rightBottomHeight
                        )
                    }
                    13 -> {
                        //双腿升高，最高20
                        val angle = DeviceBean.getInstance().leftBottomHeight + msg.data.getInt("value")
                        var v: Int
                        if (angle <= 20) {
                            v = angle
                        } else {
                            v = 20
                        }
                        it.presenter.sendLiftingByBle(
                            DeviceBean.getInstance().leftHeaderHeight,
                            DeviceBean.getInstance().rightHeaderHeight,
                            v, v
                        )
                    }
                    14 -> {
                        //双肩降低，最低0
                        val angle = DeviceBean.getInstance().leftHeaderHeight - msg.data.getInt("value")
                        var v: Int
                        if (angle >= 0) {
                            v = angle
                        } else {
                            v = 0
                        }
                        it.presenter.sendLiftingByBle(
                            v, v,
                            DeviceBean.getInstance().leftBottomHeight,
                            DeviceBean.getInstance().rightBottomHeight
                        )
                    }
                    15 -> {
                        //双腿降低，最低0
                        val angle = DeviceBean.getInstance().leftBottomHeight - msg.data.getInt("value")
                        var v: Int
                        if (angle >= 0) {
                            v = angle
                        } else {
                            v = 0
                        }
                        it.presenter.sendLiftingByBle(
                            DeviceBean.getInstance().leftHeaderHeight,
                            DeviceBean.getInstance().rightHeaderHeight,
                            v, v
                        )
                    }
                    16 -> {
                        //调整左肩高度
                        val angle = msg.data.getInt("value")
                        it.presenter.sendLiftingByBle(
                            angle,
                            DeviceBean.getInstance().rightHeaderHeight,
                            DeviceBean.getInstance().leftBottomHeight,
                            DeviceBean.getInstance().rightBottomHeight
                        )
                    }
                    17 -> {
                        //调整左腿高度
                        val angle = msg.data.getInt("value")
                        it.presenter.sendLiftingByBle(
                            DeviceBean.getInstance().leftHeaderHeight,
                            DeviceBean.getInstance().rightHeaderHeight,
                            angle,
                            DeviceBean.getInstance().rightBottomHeight
                        )
                    }
                    18 -> {
                        //调整右肩高度
                        val angle = msg.data.getInt("value")
                        it.presenter.sendLiftingByBle(
                            DeviceBean.getInstance().leftHeaderHeight,
                            angle,
                            DeviceBean.getInstance().leftBottomHeight,
                            DeviceBean.getInstance().rightBottomHeight
                        )
                    }
                    19 -> {
                        //调整右腿高度
                        val angle = msg.data.getInt("value")
                        it.presenter.sendLiftingByBle(
                            DeviceBean.getInstance().leftHeaderHeight,
                            DeviceBean.getInstance().rightHeaderHeight,
                            DeviceBean.getInstance().leftBottomHeight,
                            angle
                        )
                    }
                    20 -> {
                        //调整双肩高度
                        val angle = msg.data.getInt("value")
                        it.presenter.sendLiftingByBle(
                            angle,
                            angle,
                            DeviceBean.getInstance().leftBottomHeight,
                            DeviceBean.getInstance().rightBottomHeight
                        )
                    }
                    21 -> {
                        //调整双腿高度
                        val angle = msg.data.getInt("value")
                        it.presenter.sendLiftingByBle(
                            DeviceBean.getInstance().leftHeaderHeight,
                            DeviceBean.getInstance().rightHeaderHeight,
                            angle,
                            angle
                        )
                    }
                    22 -> {
                        //左腰软一点
                        val pressure = DeviceBean.getInstance().leftWaistPressure - msg.data.getInt("value")
                        var v: Int
                        if (pressure <= 5) {
                            v = 5
                        } else {
                            v = pressure
                        }
                        it.presenter.sendHardnessByBle(
                            DeviceBean.getInstance().leftPressure,
                            DeviceBean.getInstance().rightPressure,
                            v,
                            DeviceBean.getInstance().rightWaistPressure
                        )
                    }
                    23 -> {
                        //左腰硬一点
                        val pressure = DeviceBean.getInstance().leftWaistPressure + msg.data.getInt("value")
                        var v: Int
                        if (pressure <= 100) {
                            v = pressure
                        } else {
                            v = 100
                        }
                        it.presenter.sendHardnessByBle(
                            DeviceBean.getInstance().leftPressure,
                            DeviceBean.getInstance().rightPressure,
                            v,
                            DeviceBean.getInstance().rightWaistPressure
                        )
                    }
                    24 -> {
                        //右腰软一点
                        val pressure = DeviceBean.getInstance().rightWaistPressure - msg.data.getInt("value")
                        var v: Int
                        if (pressure < 5) {
                            v = 5
                        } else {
                            v = pressure
                        }
                        it.presenter.sendHardnessByBle(
                            DeviceBean.getInstance().leftPressure,
                            DeviceBean.getInstance().rightPressure,
                            DeviceBean.getInstance().leftWaistPressure,
                            v
                        )
                    }
                    25 -> {
                        //右腰硬一点
                        val pressure = DeviceBean.getInstance().rightWaistPressure + msg.data.getInt("value")
                        var v: Int
                        if (pressure <= 100) {
                            v = pressure
                        } else {
                            v = 100
                        }
                        it.presenter.sendHardnessByBle(
                            DeviceBean.getInstance().leftPressure,
                            DeviceBean.getInstance().rightPressure,
                            DeviceBean.getInstance().leftWaistPressure,
                            v
                        )
                    }
                    26 -> {
                        //左肩软一点
                        val pressure = DeviceBean.getInstance().leftPressure - msg.data.getInt("value")
                        var v: Int
                        if (pressure < 5) {
                            v = 5
                        } else {
                            v = pressure
                        }
                        it.presenter.sendHardnessByBle(
                            v,
                            DeviceBean.getInstance().rightPressure,
                            0, 0
                        )
                    }
                    27 -> {
                        //左肩硬一点
                        val pressure = DeviceBean.getInstance().leftPressure + msg.data.getInt("value")
                        var v: Int
                        if (pressure <= 100) {
                            v = pressure
                        } else {
                            v = 100
                        }
                        it.presenter.sendHardnessByBle(
                            v,
                            DeviceBean.getInstance().rightPressure,
                            0, 0
                        )
                    }
                    28 -> {
                        //右肩软一点
                        val pressure = DeviceBean.getInstance().rightPressure - msg.data.getInt("value")
                        var v: Int
                        if (pressure < 5) {
                            v = 5
                        } else {
                            v = pressure
                        }
                        it.presenter.sendHardnessByBle(
                            DeviceBean.getInstance().leftPressure,
                            v,
                            0, 0
                        )
                    }
                    29 -> {
                        //右肩硬一点
                        val pressure = DeviceBean.getInstance().rightPressure + msg.data.getInt("value")
                        var v: Int
                        if (pressure <= 100) {
                            v = pressure
                        } else {
                            v = 100
                        }
                        it.presenter.sendHardnessByBle(
                            DeviceBean.getInstance().leftPressure,
                            v,
                            0, 0
                        )
                    }
                    30 -> {
                        //调整左腰硬度
                        it.presenter.sendHardnessByBle(
                            0, 0, msg.data.getInt("value"),
                            0
                        )
                    }
                    31 -> {
                        //调整右腰硬度
                        it.presenter.sendHardnessByBle(
                            0, 0, 0,
                            msg.data.getInt("value")
                        )
                    }
                    32 -> {
                        //调整左肩硬度
                        it.presenter.sendHardnessByBle(
                            msg.data.getInt("value"), 0,
                            0, 0
                        )
                    }
                    33 -> {
                        //调整右肩硬度
                        it.presenter.sendHardnessByBle(
                            0,
                            msg.data.getInt("value"), 0, 0
                        )
                    }
                    34 -> {
                        // Sends the same values as case 0.
                        it.presenter.sendLiftingByBle(
                            20, 20,
                            0, 0
                        )
                    }
                    35 -> {
                        // Fixed preset of 10 and 10 for the headers and 20 and 20 for the bottoms.
                        it.presenter.sendLiftingByBle(
                            10, 10,
                            20, 20
                        )
                    }
                    36 -> {
                        //关窗
                        val part = it.getDevicePart(3)
                        if (part == -1) {
                            it.synthesizer!!.speak("哎呀，没有你要控制的窗帘呢")
                        } else {
                            BleControlCenter.sendCurtain(201, part, 0)
                            it.getSetState()
                        }
                    }
                    37 -> {
                        //开窗
                        val part = it.getDevicePart(3)
                        if (part == -1) {
                            it.synthesizer!!.speak("哎呀，没有你要控制的窗帘呢")
                        } else {
                            BleControlCenter.sendCurtain(200, part, 0)
                            it.getSetState()
                        }
                    }
                    38 -> {
                        //沙发打开
                        val part = it.getDevicePart(7)
                        if (part == -1) {
                            it.synthesizer!!.speak("哎呀，暂时没找到你要控制的沙发呢")
                        } else {
                            BleControlCenter.setSofa(20, part)
                            it.getSetState()
                        }
                    }
                    39 -> {
                        //沙发关闭
                        val part = it.getDevicePart(7)
                        if (part == -1) {
                            it.synthesizer!!.speak("哎呀，暂时没找到你要控制的沙发呢")
                        } else {
                            BleControlCenter.setSofa(0, part)
                            it.getSetState()
                        }
                    }
                    40 -> {
                        //灯泡打开
                        val part = it.getDevicePart(6)
                        if (part == -1) {
                            it.synthesizer!!.speak("哎呀，暂时没找到你要控制的灯泡呢")
                        } else {
                            BleControlCenter.setBulb(100, 255, 255, 255, part)
                            it.getSetState()
                        }
                    }
                    41 -> {
                        //灯泡关闭
                        val part = it.getDevicePart(6)
                        if (part == -1) {
                            it.synthesizer!!.speak("哎呀，暂时没找到你要控制的灯泡呢")
                        } else {
                            BleControlCenter.setBulb(0, 255, 255, 255, part)
                            it.getSetState()
                        }
                    }
                    42 -> {
                        //灯泡亮度
                        val part = it.getDevicePart(6)
                        if (part == -1) {
                            it.synthesizer!!.speak("哎呀，暂时没找到你要控制的灯泡呢")
                        } else {
                            BleControlCenter.setBulb(255, 100, 255, 255, part)
                            it.getSetState()
                        }
                    }
                    43 -> {
                        //灯泡热度
                        val part = it.getDevicePart(6)
                        if (part == -1) {
                            it.synthesizer!!.speak("哎呀，暂时没找到你要控制的灯泡呢")
                        } else {
                            BleControlCenter.setBulb(255, 0, 255, 255, part)
                            it.getSetState()
                        }
                    }
                    44 -> {
                        //灯泡饱和度
                        val part = it.getDevicePart(6)
                        if (part == -1) {
                            it.synthesizer!!.speak("哎呀，暂时没找到你要控制的灯泡呢")
                        } else {
                            BleControlCenter.setBulb(255, 255, 100, 255, part)
                            it.getSetState()
                        }
                    }
                    45 -> {
                        //灯泡饱和度
                        val part = it.getDevicePart(6)
                        if (part == -1) {
                            it.synthesizer!!.speak("哎呀，暂时没找到你要控制的灯泡呢")
                        } else {
                            BleControlCenter.setBulb(255, 255, 0, 255, part)
                            it.getSetState()
                        }
                    }
                    46 -> {
                        // Sends 100 for all four bulb values.
                        val part = it.getDevicePart(6)
                        if (part == -1) {
                            it.synthesizer!!.speak("哎呀，暂时没找到你要控制的灯泡呢")
                        } else {
                            BleControlCenter.setBulb(100, 100, 100, 100, part)
                            it.getSetState()
                        }
                    }
                    47 -> {
                        //灯泡的各项参数全发送0
                        val part = it.getDevicePart(6)
                        if (part == -1) {
                            it.synthesizer!!.speak("哎呀，暂时没找到你要控制的灯泡呢")
                        } else {
                            BleControlCenter.setBulb(0, 0, 0, 0, part)
                            it.getSetState()
                        }
                    }
                }
            }
        }
    }

    /**
     * It does not wait for a device reply. It reads DeviceBean.setting 550 ms later: 0 shows the
     * failure toast and any other value the success toast. The no-argument Handler uses the
     * calling thread's looper, which is MyHandler's thread when called from there.
     */
    private fun getSetState() {
        //根据回复更新UI
        Handler().postDelayed({
            if (DeviceBean.getInstance().setting == 0) {
                ToastUtil.showMessage("设置失败")
            } else {
                ToastUtil.showMessage("设置成功")
            }
        }, 550)
    }

    /**
     * Repeated taps on the selected tab do nothing. switchFragment must run before select, because
     * select overwrites index with the new tab.
     */
    private fun switchTab(index: Int) {
        if (this.index != index) {
            switchFragment(this.index, index)
            select(this.index, index)
        }
    }


    /**
     * Checks slots 0 to 7 in order and returns the first whose type matches, so with duplicates
     * the lowest slot wins. -1 means no slot has that type, which cases 36 to 47 check before
     * sending.
     */
    private fun getDevicePart(deviceType: Int): Int {
        return if (DeviceBean.getInstance().devicePartType0 == deviceType) {
            0
        } else if (DeviceBean.getInstance().devicePartType1 == deviceType) {
            1
        } else if (DeviceBean.getInstance().devicePartType2 == deviceType) {
            2
        } else if (DeviceBean.getInstance().devicePartType3 == deviceType) {
            3
        } else if (DeviceBean.getInstance().devicePartType4 == deviceType) {
            4
        } else if (DeviceBean.getInstance().devicePartType5 == deviceType) {
            5
        } else if (DeviceBean.getInstance().devicePartType6 == deviceType) {
            6
        } else if (DeviceBean.getInstance().devicePartType7 == deviceType) {
            7
        } else {
            -1
        }
    }

    /**
     * All removals go into one transaction. With no tagged fragments present, an empty transaction
     * is still committed.
     */
    private fun clearFragment() {
        val manager = supportFragmentManager
        val fragmentTransaction = manager.beginTransaction()
        for (tag in fragTag) {
            val fragment = manager.findFragmentByTag(tag)
            if (fragment != null) {
                fragmentTransaction.remove(fragment)
            }
        }
        fragmentTransaction.commit()
    }

    /**
     * Hiding rather than removing keeps the old tab's fragment and view alive. A tab's first visit
     * adds the instance from frags, and later visits only show it again.
     */
    private fun switchFragment(from: Int, to: Int) {
        val manager =
            supportFragmentManager
        val fragmentTransaction =
            manager.beginTransaction()
        val fromFragment =
            manager.findFragmentByTag(fragTag[from])
        if (fromFragment != null) { //隐藏fragment
            fragmentTransaction.hide(fromFragment)
        }
        val toFragment = manager.findFragmentByTag(fragTag[to])
        if (toFragment != null) { //显示需要切换的的Fragment
            fragmentTransaction.show(toFragment)
        } else { //没有则进行添加
            fragmentTransaction.add(R.id.fl, frags[to], fragTag[to])
        }
        fragmentTransaction.commit()
    }

    /**
     * Resets the old tab's icon and text colour to normal, marks the new one selected, then
     * records it. A number outside 0 to 3 matches no branch but is still stored in index.
     */
    private fun select(from: Int, to: Int) {
        when (from) {
            0 -> {
                val ivMain = findViewById<ImageView>(R.id.ivMain)
                ivMain.setImageResource(R.mipmap.img_helpsleep)
                val tvMain = findViewById<TextView>(R.id.tvMain)
                tvMain.setTextColor(resources.getColor(R.color.bottomMenuNormalFontColor, null))
            }
            1 -> {
                val ivHeart = findViewById<ImageView>(R.id.ivHeart)
                ivHeart.setImageResource(R.mipmap.img_heart_rate)
                val tvHeart = findViewById<TextView>(R.id.tvHeart)
                tvHeart.setTextColor(resources.getColor(R.color.bottomMenuNormalFontColor, null))
            }
            2 -> {
                val ivDeviceControl = findViewById<ImageView>(R.id.ivDevice)
                ivDeviceControl.setImageResource(R.mipmap.img_device)
                val tvDeviceControl = findViewById<TextView>(R.id.tvDevice)
                tvDeviceControl.setTextColor(resources.getColor(R.color.bottomMenuNormalFontColor, null))
            }
            3 -> {
                val ivMine = findViewById<ImageView>(R.id.ivMine)
                ivMine.setImageResource(R.mipmap.img_mine)
                val tvMine = findViewById<TextView>(R.id.tvMine)
                tvMine.setTextColor(resources.getColor(R.color.bottomMenuNormalFontColor, null))
            }
        }
        when (to) {
            0 -> {
                val ivMain = findViewById<ImageView>(R.id.ivMain)
                ivMain.setImageResource(R.mipmap.img_helpsleep_selected)
                val tvMain = findViewById<TextView>(R.id.tvMain)
                tvMain.setTextColor(resources.getColor(R.color.bottomMenuSelectedFontColor, null))
            }
            1 -> {
                val ivHeart = findViewById<ImageView>(R.id.ivHeart)
                ivHeart.setImageResource(R.mipmap.img_heart_rate_selected)
                val tvHeart = findViewById<TextView>(R.id.tvHeart)
                tvHeart.setTextColor(resources.getColor(R.color.bottomMenuSelectedFontColor, null))
            }
            2 -> {
                val ivDeviceControl = findViewById<ImageView>(R.id.ivDevice)
                ivDeviceControl.setImageResource(R.mipmap.img_device_selected)
                val tvDeviceControl = findViewById<TextView>(R.id.tvDevice)
                tvDeviceControl.setTextColor(resources.getColor(R.color.bottomMenuSelectedFontColor, null))
            }
            3 -> {
                val ivMine = findViewById<ImageView>(R.id.ivMine)
                ivMine.setImageResource(R.mipmap.img_mine_selected)
                val tvMine = findViewById<TextView>(R.id.tvMine)
                tvMine.setTextColor(resources.getColor(R.color.bottomMenuSelectedFontColor, null))
            }
        }
        index = to
    }

    //请求位置、存储、录音等权限
    private fun getLocationPermission() {
        // All permissions are requested together in one request.
        AndPermission.with(this).permission(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE
        ).callback(this)
            .rationale(RationaleListener { _, rationale ->
                AndPermission.rationaleDialog(
                    this,
                    rationale
                ).show()
            })
            .start()
    }

    /**
     * Only "asr.partial" events are handled; every other event name is ignored. params is checked
     * by plain substring search, in the order nlu_result, partial_result, final_result, so text
     * containing several keys takes the first branch that matches.
     */
    override fun onEvent(name: String?, params: String?, data: ByteArray?, offset: Int, length: Int) {
        // Log prefix shared by the branches below.
        val logTxt = "name: $name"
        if (name == "asr.partial") {
            if (params != null) {
                if (params.isNotEmpty()) {
                    // 识别相关的结果都在这里
                    if (params.contains("\"nlu_result\"")) {
                        // 一句话的语义解析结果
                        if (length > 0 && data!!.isNotEmpty()) {
                            // Decodes only the bytes from offset to offset plus length as UTF-8
                            // and logs them. Nothing else is done with the semantic result.
                            Log.d("AutoCheck", "$logTxt, 语义解析结果：" + String(data, offset, length, Charsets.UTF_8))
                        }
                    } else if (params.contains("\"partial_result\"")) {
                        // 一句话的临时识别结果
                        Log.d("AutoCheck", "$logTxt, 临时识别结果：$params")
                    } else if (params.contains("\"final_result\"")) {
                        // 一句话的最终识别结果
                        val voiceBean = Gson().fromJson<VoiceBean>(params, VoiceBean::class.java)
                        // best_result is dereferenced with !! below, so a final result that has no
                        // best_result throws.
                        val best_result = voiceBean.best_result
                        Log.d("AutoCheck", best_result)
                        // The recognized text and the handler go to VoiceAnalysis, and whatever
                        // reply it returns is spoken straight away.
                        val reply = VoiceAnalysis.voiceAnalysis(best_result!!, handler!!)
                        synthesizer!!.speak(reply)
                    } else {
                        // Partial events whose params contain none of the three keys are still
                        // analysed, with empty text, and the reply is spoken.
                        val reply = VoiceAnalysis.voiceAnalysis("", handler!!)
                        synthesizer!!.speak(reply)
                    }
                }
            }
        }
    }

    /**
     * Ends recognition and its listener, and releases the speech synthesizer. synthesizer is null
     * only if initData never ran.
     */
    override fun onDestroy() {
        super.onDestroy()
        asr?.unregisterListener(this)
        // Cancelling after unregistering keeps any event the cancel produces from reaching this
        // activity.
        asr?.send("asr.cancel", null, null, 0, 0)
        if (null != synthesizer) {
            synthesizer!!.release()
        }
    }
}
