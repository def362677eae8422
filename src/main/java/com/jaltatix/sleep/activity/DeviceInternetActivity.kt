/*
 * Shows eight device rows filled from the DeviceBean singleton's numbered slots 0 to 7. A click on
 * a row whose label names a sofa, curtain or bulb opens that control screen; a click on any other
 * row asks the host, through BleControlCenter, to link that slot and then polls for the result. A
 * BleEvent delivered on the main thread redraws all eight rows through setDevicePart. A click that
 * starts a search stores the row in devicePart, imageView and stateView, and showDialog then
 * starts a background thread that copies that slot into the searched fields once a second and
 * posts the row index to MyHandler, which calls devicePartType on the handler's thread to draw the
 * row from those copies. The thread stops when the slot leaves types 0 and 1, after ten passes,
 * when threadStart is cleared, or when a newer search begins.
 */
package com.jaltatix.sleep.activity

import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltatix.sleep.CurtainControlActivity
import com.jaltatix.sleep.R
import com.jaltatix.sleep.ble.BleControlCenter
import com.jaltatix.sleep.presenter.DevicePresenter
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.BleEvent
import zzw.library.bean.DeviceBean
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil
import zzw.library.view.dialog.DialogHelper

/**
 * getLayoutId must run before onDestroy, because it creates the handler that onDestroy
 * dereferences with !!, and it also registers the EventBus subscriber that onDestroy removes.
 */
class DeviceInternetActivity : BaseMvpActivity<DevicePresenter>() {

    /**
     * Set once in initView. showDialog and hideDialog do nothing while it is null, so no search
     * thread can start before initView has run.
     */
    private var loadingDialog: Dialog? = null
    @Volatile
    private var threadStart: Boolean = false
    /** Counts the searches: a polling thread ends once a newer search has started. */
    @Volatile
    private var searchCount = 0
    /**
     * Counts the polling passes of the current search. The thread increments it, and showDialog
     * and both stop branches reset it to 0. Reaching 10 ends the search.
     */
    var timespan: Int = 0
    /**
     * Row whose search is running, taken from the last click that reached the search branch. It is
     * also the message code the thread posts. It stays -1 until then, and MyHandler ignores -1.
     */
    private var devicePart = -1 // 0-7
    /**
     * Copies of the searched slot's type, name and online state. The polling thread writes them
     * and devicePartType reads them; -1 and null mean no search has copied anything yet.
     */
    private var searchedType = -1
    private var searchedName: String? = null// 设备名称
    private var searchedLineState = -1
    /**
     * Image and state views of the row being searched. devicePartType draws into these, not into
     * the row named by the message, so they must be changed together with devicePart.
     */
    private var imageView: ImageView? = null
    private var stateView: TextView? = null

    /**
     * Created in getLayoutId. onDestroy and the polling thread both dereference it with !!.
     */
    private var mHandler: MyHandler? = null

    /**
     * Besides returning the layout, registers this activity for BleEvent delivery and creates the
     * handler. The isRegistered check stops a repeat call from registering twice, which EventBus
     * rejects with an exception.
     */
    override fun getLayoutId(): Int {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Handler() binds to the looper of the calling thread, so messages are handled on
        // whichever thread runs getLayoutId.
        mHandler = MyHandler(this)
        return R.layout.activity_device_internet
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        // This one dialog is reused by every search; showDialog writes its message into the
        // dialog's tv_load_dialog view.
        loadingDialog = DialogHelper.getLoadingDialog(this, false)
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN, so it may touch views directly. A
     * connect event repaints slots 0 to 7 in order, each through setDevicePart with the matching
     * tv_deviceType, iv_device and tv_state views. A disconnect only clears the stored BLE device
     * and leaves the rows as they were drawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bleConEvent(conEvent: BleEvent) {
        if (conEvent.isConnect) {
            var deviceType: Int = DeviceBean.getInstance().devicePartType0
            var stateType: Int = DeviceBean.getInstance().devicePartLineState0
            var deviceName: String = DeviceBean.getInstance().devicePartName0
            var nameTextView: TextView = findViewById(R.id.tv_deviceType0)
            var deviceImageView: ImageView = findViewById(R.id.iv_device0)
            var stateTextView: TextView = findViewById(R.id.tv_state0)
            setDevicePart(deviceType, stateType, deviceName, nameTextView, deviceImageView, stateTextView)


            // Slots 1 to 7 repeat the same read-and-draw with their own numbered fields and views.
            // A new slot needs both its DeviceBean fields and its three view ids.
            deviceType = DeviceBean.getInstance().devicePartType1
            stateType = DeviceBean.getInstance().devicePartLineState1
            deviceName = DeviceBean.getInstance().devicePartName1
            nameTextView = findViewById(R.id.tv_deviceType1)
            deviceImageView = findViewById(R.id.iv_device1)
            stateTextView = findViewById(R.id.tv_state1)
            setDevicePart(deviceType, stateType, deviceName, nameTextView, deviceImageView, stateTextView)

            deviceType = DeviceBean.getInstance().devicePartType2
            stateType = DeviceBean.getInstance().devicePartLineState2
            deviceName = DeviceBean.getInstance().devicePartName2
            nameTextView = findViewById(R.id.tv_deviceType2)
            deviceImageView = findViewById(R.id.iv_device2)
            stateTextView = findViewById(R.id.tv_state2)
            setDevicePart(deviceType, stateType, deviceName, nameTextView, deviceImageView, stateTextView)

            deviceType = DeviceBean.getInstance().devicePartType3
            stateType = DeviceBean.getInstance().devicePartLineState3
            deviceName = DeviceBean.getInstance().devicePartName3
            nameTextView = findViewById(R.id.tv_deviceType3)
            deviceImageView = findViewById(R.id.iv_device3)
            stateTextView = findViewById(R.id.tv_state3)
            setDevicePart(deviceType, stateType, deviceName, nameTextView, deviceImageView, stateTextView)

            deviceType = DeviceBean.getInstance().devicePartType4
            stateType = DeviceBean.getInstance().devicePartLineState4
            deviceName = DeviceBean.getInstance().devicePartName4
            nameTextView = findViewById(R.id.tv_deviceType4)
            deviceImageView = findViewById(R.id.iv_device4)
            stateTextView = findViewById(R.id.tv_state4)
            setDevicePart(deviceType, stateType, deviceName, nameTextView, deviceImageView, stateTextView)

            deviceType = DeviceBean.getInstance().devicePartType5
            stateType = DeviceBean.getInstance().devicePartLineState5
            deviceName = DeviceBean.getInstance().devicePartName5
            nameTextView = findViewById(R.id.tv_deviceType5)
            deviceImageView = findViewById(R.id.iv_device5)
            stateTextView = findViewById(R.id.tv_state5)
            setDevicePart(deviceType, stateType, deviceName, nameTextView, deviceImageView, stateTextView)

            deviceType = DeviceBean.getInstance().devicePartType6
            stateType = DeviceBean.getInstance().devicePartLineState6
            deviceName = DeviceBean.getInstance().devicePartName6
            nameTextView = findViewById(R.id.tv_deviceType6)
            deviceImageView = findViewById(R.id.iv_device6)
            stateTextView = findViewById(R.id.tv_state6)
            setDevicePart(deviceType, stateType, deviceName, nameTextView, deviceImageView, stateTextView)

            deviceType = DeviceBean.getInstance().devicePartType7
            stateType = DeviceBean.getInstance().devicePartLineState7
            deviceName = DeviceBean.getInstance().devicePartName7
            nameTextView = findViewById(R.id.tv_deviceType7)
            deviceImageView = findViewById(R.id.iv_device7)
            stateTextView = findViewById(R.id.tv_state7)
            setDevicePart(deviceType, stateType, deviceName, nameTextView, deviceImageView, stateTextView)
        } else {
            DeviceBean.getInstance().bleDevice = null
        }
    }

    /**
     * Draws one row from a slot. The state text is set first so that types 0 and 1 can blank it
     * afterwards: type 0 with state 1 ends with an empty state line, not the online text. A state
     * other than 0 or 1 leaves the old text in place, and a type outside 0 to 7 changes neither
     * the label nor the image.
     */
    private fun setDevicePart(deviceType: Int, deviceState: Int, deviceName: String, nameView: TextView, imgView: ImageView, stateView: TextView) {
        when (deviceState) {
            0 -> stateView.text = "离线"
            1 -> stateView.text = "在线"
        }

        when (deviceType) {
            0 -> {
                //未绑定
                nameView.text = "未绑定"
                stateView.text = ""
                imgView.setImageResource(R.mipmap.img_device2)
            }
            1 -> {
                //等待绑定
                nameView.text = "等待绑定"
                stateView.text = ""
                imgView.setImageResource(R.mipmap.img_device2)
            }
            // Types 2, 4 and 5 set only the label, so the image stays whatever the row showed
            // before.
            2 -> {
                //心率带
                nameView.text = "心率带($deviceName)"
            }
            // Labels are the type word followed by the slot name in parentheses. initData's click
            // handlers route by searching this text for the sofa, curtain and bulb words, so
            // changing these strings changes where a click goes.
            3 -> {
                //窗帘
                nameView.text = "窗帘($deviceName)"
                imgView.setImageResource(R.mipmap.img_curtains)
            }
            4 -> {
                //升降架
                nameView.text = "升降架($deviceName)"
            }
            5 -> {
                //遥控器
                nameView.text = "遥控器($deviceName)"
            }
            6 -> {
                //灯泡
                nameView.text = "灯泡($deviceName)"
                imgView.setImageResource(R.mipmap.img_bulb)
            }
            7 -> {
                //沙发
                nameView.text = "沙发($deviceName)"
                imgView.setImageResource(R.mipmap.img_sofa)
            }
        }
    }

    /**
     * Wires the back button and the eight row clicks. Each row click first routes by the row's
     * current label: a label containing the sofa, curtain or bulb word opens that control activity
     * with the row index in the devicePart extra and returns. Any other label sends a link request
     * for that slot and, unless the call reports a write failure or no host connection, starts a
     * search.
     */
    override fun initData() {


        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }


        findViewById<LinearLayout>(R.id.ll_0).setOnClickListener {
            // The label is read back from the view, so this choice follows whatever setDevicePart,
            // devicePartType or the layout last wrote there. The sofa word is checked first, then
            // curtain, then bulb.
            if (findViewById<TextView>(R.id.tv_deviceType0).text.contains("沙发")) {
                // 沙发
                val intent = Intent(this, SofaControlActivity::class.java)
                intent.putExtra("devicePart", 0)
                startActivity(intent)
                return@setOnClickListener
            } else if (findViewById<TextView>(R.id.tv_deviceType0).text.contains("窗帘")) {
                // 窗帘
                val intent = Intent(this, CurtainControlActivity::class.java)
                intent.putExtra("devicePart", 0)
                startActivity(intent)
                return@setOnClickListener
            } else if (findViewById<TextView>(R.id.tv_deviceType0).text.contains("灯泡")) {
                // 灯泡
                val intent = Intent(this, BulbControlActivity::class.java)
                intent.putExtra("devicePart", 0)
                startActivity(intent)
                return@setOnClickListener
            }

            // Requests slot 0 with 1 as the second argument. Only the two named failure codes are
            // handled; any other return value is treated as sent.
            when (BleControlCenter.sendLinkPart(0, 1)) {
                BleControlCenter.WRITE_FAILED -> { //指令下发失败
                    ToastUtil.showMessage("指令下发失败")
                }
                BleControlCenter.NOT_CONNECTED -> {//主机未连接
                    ToastUtil.showMessage("请先连接主机设备")
                }
                else -> {
                    // The polling thread reads devicePart, and devicePartType reads imageView and
                    // stateView, so all must point at this row for the search to update the right slot.
                    devicePart = 0
                    imageView = findViewById(R.id.iv_device0)
                    stateView = findViewById(R.id.tv_state0)
                    showDialog("正在搜索附近设备...")
                }
            }
        }
        // Rows 1 to 7 repeat row 0, each with its own index in the extra, in the sendLinkPart call
        // and in devicePart, and with its own numbered views.
        findViewById<LinearLayout>(R.id.ll_1).setOnClickListener {

            if (findViewById<TextView>(R.id.tv_deviceType1).text.contains("沙发")) {
                // 沙发
                val intent = Intent(this, SofaControlActivity::class.java)
                intent.putExtra("devicePart", 1)
                startActivity(intent)
                return@setOnClickListener
            } else if (findViewById<TextView>(R.id.tv_deviceType1).text.contains("窗帘")) {
                // 窗帘
                val intent = Intent(this, CurtainControlActivity::class.java)
                intent.putExtra("devicePart", 1)
                startActivity(intent)
                return@setOnClickListener
            } else if (findViewById<TextView>(R.id.tv_deviceType1).text.contains("灯泡")) {
                // 灯泡
                val intent = Intent(this, BulbControlActivity::class.java)
                intent.putExtra("devicePart", 1)
                startActivity(intent)
                return@setOnClickListener
            }

            when (BleControlCenter.sendLinkPart(1, 1)) {
                BleControlCenter.WRITE_FAILED -> { //指令下发失败
                    ToastUtil.showMessage("指令下发失败")
                }
                BleControlCenter.NOT_CONNECTED -> {//主机未连接
                    ToastUtil.showMessage("请先连接主机设备")
                }
                else -> {
                    devicePart = 1
                    imageView = findViewById(R.id.iv_device1)
                    stateView = findViewById(R.id.tv_state1)
                    showDialog("正在搜索附近设备...")
                }
            }
        }
        findViewById<LinearLayout>(R.id.ll_2).setOnClickListener {

            if (findViewById<TextView>(R.id.tv_deviceType2).text.contains("沙发")) {
                // 沙发
                val intent = Intent(this, SofaControlActivity::class.java)
                intent.putExtra("devicePart", 2)
                startActivity(intent)
                return@setOnClickListener
            } else if (findViewById<TextView>(R.id.tv_deviceType2).text.contains("窗帘")) {
                // 窗帘
                val intent = Intent(this, CurtainControlActivity::class.java)
                intent.putExtra("devicePart", 2)
                startActivity(intent)
                return@setOnClickListener
            } else if (findViewById<TextView>(R.id.tv_deviceType2).text.contains("灯泡")) {
                // 灯泡
                val intent = Intent(this, BulbControlActivity::class.java)
                intent.putExtra("devicePart", 2)
                startActivity(intent)
                return@setOnClickListener
            }

            when (BleControlCenter.sendLinkPart(2, 1)) {
                BleControlCenter.WRITE_FAILED -> { //指令下发失败
                    ToastUtil.showMessage("指令下发失败")
                }
                BleControlCenter.NOT_CONNECTED -> {//主机未连接
                    ToastUtil.showMessage("请先连接主机设备")
                }
                else -> {
                    devicePart = 2
                    imageView = findViewById(R.id.iv_device2)
                    stateView = findViewById(R.id.tv_state2)
                    showDialog("正在搜索附近设备...")
                }
            }
        }
        findViewById<LinearLayout>(R.id.ll_3).setOnClickListener {
            if (findViewById<TextView>(R.id.tv_deviceType3).text.contains("沙发")) {
                // 沙发
                val intent = Intent(this, SofaControlActivity::class.java)
                intent.putExtra("devicePart", 3)
                startActivity(intent)
                return@setOnClickListener
            } else if (findViewById<TextView>(R.id.tv_deviceType3).text.contains("窗帘")) {
                // 窗帘
                val intent = Intent(this, CurtainControlActivity::class.java)
                intent.putExtra("devicePart", 3)
                startActivity(intent)
                return@setOnClickListener
            } else if (findViewById<TextView>(R.id.tv_deviceType3).text.contains("灯泡")) {
                // 灯泡
                val intent = Intent(this, BulbControlActivity::class.java)
                intent.putExtra("devicePart", 3)
                startActivity(intent)
                return@setOnClickListener
            }


            when (BleControlCenter.sendLinkPart(3, 1)) {
                BleControlCenter.WRITE_FAILED -> { //指令下发失败
                    ToastUtil.showMessage("指令下发失败")
                }
                BleControlCenter.NOT_CONNECTED -> {//主机未连接
                    ToastUtil.showMessage("请先连接主机设备")
                }
                else -> {
                    devicePart = 3
                    imageView = findViewById(R.id.iv_device3)
                    stateView = findViewById(R.id.tv_state3)
                    showDialog("正在搜索附近设备...")
                }
            }
        }
        findViewById<LinearLayout>(R.id.ll_4).setOnClickListener {
            if (findViewById<TextView>(R.id.tv_deviceType4).text.contains("沙发")) {
                // 沙发
                val intent = Intent(this, SofaControlActivity::class.java)
                intent.putExtra("devicePart", 4)
                startActivity(intent)
                return@setOnClickListener
            } else if (findViewById<TextView>(R.id.tv_deviceType4).text.contains("窗帘")) {
                // 窗帘
                val intent = Intent(this, CurtainControlActivity::class.java)
                intent.putExtra("devicePart", 4)
                startActivity(intent)
                return@setOnClickListener
            } else if (findViewById<TextView>(R.id.tv_deviceType4).text.contains("灯泡")) {
                // 灯泡
                val intent = Intent(this, BulbControlActivity::class.java)
                intent.putExtra("devicePart", 4)
                startActivity(intent)
                return@setOnClickListener
            }

            when (BleControlCenter.sendLinkPart(4, 1)) {
                BleControlCenter.WRITE_FAILED -> { //指令下发失败
                    ToastUtil.showMessage("指令下发失败")
                }
                BleControlCenter.NOT_CONNECTED -> {//主机未连接
                    ToastUtil.showMessage("请先连接主机设备")
                }
                else -> {
                    devicePart = 4
                    imageView = findViewById(R.id.iv_device4)
                    stateView = findViewById(R.id.tv_state4)
                    showDialog("正在搜索附近设备...")
                }
            }
        }
        findViewById<LinearLayout>(R.id.ll_5).setOnClickListener {
            if (findViewById<TextView>(R.id.tv_deviceType5).text.contains("沙发")) {
                // 沙发
                val intent = Intent(this, SofaControlActivity::class.java)
                intent.putExtra("devicePart", 5)
                startActivity(intent)
                return@setOnClickListener
            } else if (findViewById<TextView>(R.id.tv_deviceType5).text.contains("窗帘")) {
                // 窗帘
                val intent = Intent(this, CurtainControlActivity::class.java)
                intent.putExtra("devicePart", 5)
                startActivity(intent)
                return@setOnClickListener
            } else if (findViewById<TextView>(R.id.tv_deviceType5).text.contains("灯泡")) {
                // 灯泡
                val intent = Intent(this, BulbControlActivity::class.java)
                intent.putExtra("devicePart", 5)
                startActivity(intent)
                return@setOnClickListener
            }

            when (BleControlCenter.sendLinkPart(5, 1)) {
                BleControlCenter.WRITE_FAILED -> { //指令下发失败
                    ToastUtil.showMessage("指令下发失败")
                }
                BleControlCenter.NOT_CONNECTED -> {//主机未连接
                    ToastUtil.showMessage("请先连接主机设备")
                }
                else -> {
                    devicePart = 5
                    imageView = findViewById(R.id.iv_device5)
                    stateView = findViewById(R.id.tv_state5)
                    showDialog("正在搜索附近设备...")
                }
            }
        }
        findViewById<LinearLayout>(R.id.ll_6).setOnClickListener {
            if (findViewById<TextView>(R.id.tv_deviceType6).text.contains("沙发")) {
                // 沙发
                val intent = Intent(this, SofaControlActivity::class.java)
                intent.putExtra("devicePart", 6)
                startActivity(intent)
                return@setOnClickListener
            } else if (findViewById<TextView>(R.id.tv_deviceType6).text.contains("窗帘")) {
                // 窗帘
                val intent = Intent(this, CurtainControlActivity::class.java)
                intent.putExtra("devicePart", 6)
                startActivity(intent)
                return@setOnClickListener
            } else if (findViewById<TextView>(R.id.tv_deviceType6).text.contains("灯泡")) {
                // 灯泡
                val intent = Intent(this, BulbControlActivity::class.java)
                intent.putExtra("devicePart", 6)
                startActivity(intent)
                return@setOnClickListener
            }

            when (BleControlCenter.sendLinkPart(6, 1)) {
                BleControlCenter.WRITE_FAILED -> { //指令下发失败
                    ToastUtil.showMessage("指令下发失败")
                }
                BleControlCenter.NOT_CONNECTED -> {//主机未连接
                    ToastUtil.showMessage("请先连接主机设备")
                }
                else -> {
                    devicePart = 6
                    imageView = findViewById(R.id.iv_device6)
                    stateView = findViewById(R.id.tv_state6)
                    showDialog("正在搜索附近设备...")
                }
            }
        }
        // Row 7 is the last. MyHandler and the polling thread handle the same eight indexes, so
        // adding a row means extending all three places.
        findViewById<LinearLayout>(R.id.ll_7).setOnClickListener {
            if (findViewById<TextView>(R.id.tv_deviceType7).text.contains("沙发")) {
                // 沙发
                val intent = Intent(this, SofaControlActivity::class.java)
                intent.putExtra("devicePart", 7)
                startActivity(intent)
                return@setOnClickListener
            } else if (findViewById<TextView>(R.id.tv_deviceType7).text.contains("窗帘")) {
                // 窗帘
                val intent = Intent(this, CurtainControlActivity::class.java)
                intent.putExtra("devicePart", 7)
                startActivity(intent)
                return@setOnClickListener
            } else if (findViewById<TextView>(R.id.tv_deviceType7).text.contains("灯泡")) {
                // 灯泡
                val intent = Intent(this, BulbControlActivity::class.java)
                intent.putExtra("devicePart", 7)
                startActivity(intent)
                return@setOnClickListener
            }

            when (BleControlCenter.sendLinkPart(7, 1)) {
                BleControlCenter.WRITE_FAILED -> { //指令下发失败
                    ToastUtil.showMessage("指令下发失败")
                }
                BleControlCenter.NOT_CONNECTED -> {//主机未连接
                    ToastUtil.showMessage("请先连接主机设备")
                }
                else -> {
                    devicePart = 7
                    imageView = findViewById(R.id.iv_device7)
                    stateView = findViewById(R.id.tv_state7)
                    showDialog("正在搜索附近设备...")
                }
            }
        }
    }

    /**
     * Draws the searched row from the copied fields and returns its label for MyHandler to set.
     * Types 2 to 7 set the image and a state line, and any state other than 0, including the
     * initial -1, reads as online. Types 0 and 1 and unknown values return the unbound label and
     * leave the image and state views untouched. Example: type 6, state 0, name X gives the bulb
     * label with X in parentheses, the bulb image and the offline line.
     */
    private fun devicePartType(): String {
        var str = ""
        // Reads the fields the polling thread writes. It runs only from MyHandler, after the
        // message the thread posts once its copy for that pass is done.
        when (searchedType) {
            // Types 2, 4 and 5 return the bare word without the slot name, unlike types 3, 6 and
            // 7.
            2 -> {
                str = "心率带"
                //心率带
                imageView?.setImageResource(R.mipmap.img_device)
                if (searchedLineState == 0) {
                    stateView?.text = "状态：离线"
                } else {
                    stateView?.text = "状态：在线"
                }
            }
            // The labels for 3, 6 and 7 contain the words the row click checks, so once a search
            // finds one of these, the next click on that row opens its control screen instead of
            // searching again.
            3 -> {
                //窗帘
                str = "窗帘($searchedName)"
                imageView?.setImageResource(R.mipmap.img_curtains)
                if (searchedLineState == 0) {
                    stateView?.text = "状态：离线"
                } else {
                    stateView?.text = "状态：在线"
                }
            }
            4 -> {
                //升降架
                str = "升降架"
                imageView?.setImageResource(R.mipmap.img_device)
                if (searchedLineState == 0) {
                    stateView?.text = "状态：离线"
                } else {
                    stateView?.text = "状态：在线"
                }
            }
            5 -> {
                //遥控器
                str = "遥控器"
                imageView?.setImageResource(R.mipmap.img_device)
                if (searchedLineState == 0) {
                    stateView?.text = "状态：离线"
                } else {
                    stateView?.text = "状态：在线"
                }
            }
            6 -> {
                //灯泡
                str = "灯泡($searchedName)"
                imageView?.setImageResource(R.mipmap.img_bulb)
                if (searchedLineState == 0) {
                    stateView?.text = "状态：离线"
                } else {
                    stateView?.text = "状态：在线"
                }
            }
            7 -> {
                //沙发
                str = "沙发($searchedName)"
                imageView?.setImageResource(R.mipmap.img_sofa)
                if (searchedLineState == 0) {
                    stateView?.text = "状态：离线"
                } else {
                    stateView?.text = "状态：在线"
                }
            }
            else -> {
                //默认
                str = "未绑定"
            }
        }
        return str
    }

    /**
     * Starts a search for the row already stored in devicePart, imageView and stateView, so
     * callers must set those first. It shows the dialog, raises threadStart, resets timespan,
     * takes a new search number and starts one polling thread per call. With a null dialog nothing
     * happens at all, and no thread is started.
     */
    private fun showDialog(text: String) {
        if (loadingDialog != null) {
            val dialogTextView: TextView = loadingDialog!!.findViewById(R.id.tv_load_dialog)
            dialogTextView.text = text
            loadingDialog!!.show()
            threadStart = true
            timespan = 0
            // The thread keeps this number. Any later call bumps searchCount, so an older thread
            // exits at its next check even though threadStart is true again.
            val search = ++searchCount
            // 获取在线状态
            Thread(Runnable {
                // threadStart is only checked at the top of the loop, so after hideDialog,
                // onDestroy or the two stop branches clear it, the thread still finishes its
                // current 1 s sleep before exiting; a thread that wakes to a newer search ends.
                while (true) {
                    if (!threadStart || search != searchCount) {
                        break
                    }
                    // An interrupt during the sleep is caught here and printed, and the loop goes
                    // on to its flag check, so interrupting the thread does not by itself end it.
                    try {
                        // Copies the selected slot's type, state and name into the searched fields.
                        // This is re-read every second so a bind reported into DeviceBean shows up
                        // without an event.
                        if (devicePart == 0) {
                            // Only the branch matching devicePart 0 to 7 copies; any other value
                            // leaves the previous copies in place.
                            searchedType = DeviceBean.getInstance().devicePartType0
                            searchedLineState = DeviceBean.getInstance().devicePartLineState0
                            searchedName = DeviceBean.getInstance().devicePartName0
                        } else if (devicePart == 1) {
                            searchedType = DeviceBean.getInstance().devicePartType1
                            searchedLineState = DeviceBean.getInstance().devicePartLineState1
                            searchedName = DeviceBean.getInstance().devicePartName1
                        } else if (devicePart == 2) {
                            searchedType = DeviceBean.getInstance().devicePartType2
                            searchedLineState = DeviceBean.getInstance().devicePartLineState2
                            searchedName = DeviceBean.getInstance().devicePartName2
                        } else if (devicePart == 3) {
                            searchedType = DeviceBean.getInstance().devicePartType3
                            searchedLineState = DeviceBean.getInstance().devicePartLineState3
                            searchedName = DeviceBean.getInstance().devicePartName3
                        } else if (devicePart == 4) {
                            searchedType = DeviceBean.getInstance().devicePartType4
                            searchedLineState = DeviceBean.getInstance().devicePartLineState4
                            searchedName = DeviceBean.getInstance().devicePartName4
                        } else if (devicePart == 5) {
                            searchedType = DeviceBean.getInstance().devicePartType5
                            searchedLineState = DeviceBean.getInstance().devicePartLineState5
                            searchedName = DeviceBean.getInstance().devicePartName5
                        } else if (devicePart == 6) {
                            searchedType = DeviceBean.getInstance().devicePartType6
                            searchedLineState = DeviceBean.getInstance().devicePartLineState6
                            searchedName = DeviceBean.getInstance().devicePartName6
                        } else if (devicePart == 7) {
                            searchedType = DeviceBean.getInstance().devicePartType7
                            searchedLineState = DeviceBean.getInstance().devicePartLineState7
                            searchedName = DeviceBean.getInstance().devicePartName7
                        }

                        // Any type other than 0 or 1 ends the search. Example: the slot type
                        // changes from 1 to 6. This pass hides the dialog and clears threadStart,
                        // still posts the message so the row gets drawn, sleeps, and the next pass
                        // breaks out.
                        if (searchedType != 0 && searchedType != 1) {
                            // 不是未绑定跳出
                            // 如果已有设备则停止线程
                            hideDialog()
                            timespan = 0
                            // Clearing threadStart here as well as in hideDialog stops the thread
                            // even when the dialog is null and hideDialog does nothing.
                            threadStart = false
                        }

                        // msg.what carries the row index. The message is posted on every pass,
                        // including the one that stops the search, so the row label is refreshed
                        // each second while the search runs.
                        mHandler!!.sendEmptyMessage(devicePart)

                        // After a device is found, timespan was just reset to 0, so this makes it
                        // 1 and the timeout branch cannot also fire in the same pass.
                        timespan++
                        Log.v("搜索", "$timespan")
                        // One tick per loop pass with a 1000 ms sleep, so a search gives up after
                        // about 10 seconds. Each search starts counting from zero.
                        if (timespan == 10) {
                            // 超时停止搜索
                            hideDialog()
                            timespan = 0
                            threadStart = false
                            Log.v("搜索", "隐藏-$timespan")
                        }
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                }
            }).start()
        }
    }

    /**
     * Dismisses the dialog and clears threadStart; both steps are skipped when the dialog is null.
     * The polling thread calls it from both stop branches.
     */
    private fun hideDialog() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
            threadStart = false
        }
    }

    /**
     * Unregisters from EventBus, drops every queued handler message so none redraws a row after
     * destroy, and clears threadStart so a running search thread exits at its next check.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Passing null removes all of this handler's pending callbacks and messages.
        mHandler!!.removeCallbacksAndMessages(null)
        threadStart = false
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive; one handled after the
     * activity was collected is dropped. Each message rewrites one slot label from the copied
     * search fields.
     */
    class MyHandler(activity: DeviceInternetActivity) : Handler() {
        /**
         * A nested class without inner holds no hidden reference to the activity, so this
         * WeakReference is its only link to it.
         */
        private val cActivity: WeakReference<DeviceInternetActivity> = WeakReference(activity)

        /**
         * Runs on the handler's looper thread. msg.what 0 to 7 picks which label view to set, and
         * other values, such as -1, are ignored. The image and state are drawn by devicePartType
         * into the stored row views, not into views chosen by msg.what.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = cActivity.get() ?: return
            when (msg.what) {
                0 -> {
                    activity.findViewById<TextView>(R.id.tv_deviceType0).setText(activity.devicePartType())
                }
                1 -> {
                    activity.findViewById<TextView>(R.id.tv_deviceType1).setText(activity.devicePartType())
                }
                2 -> {
                    activity.findViewById<TextView>(R.id.tv_deviceType2).setText(activity.devicePartType())
                }
                3 -> {
                    activity.findViewById<TextView>(R.id.tv_deviceType3).setText(activity.devicePartType())
                }
                4 -> {
                    activity.findViewById<TextView>(R.id.tv_deviceType4).setText(activity.devicePartType())
                }
                5 -> {
                    activity.findViewById<TextView>(R.id.tv_deviceType5).setText(activity.devicePartType())
                }
                6 -> {
                    activity.findViewById<TextView>(R.id.tv_deviceType6).setText(activity.devicePartType())
                }
                7 -> {
                    activity.findViewById<TextView>(R.id.tv_deviceType7).setText(activity.devicePartType())
                }
            }
        }
    }
}
