/*
 * Drives a bed's lifting motors and air-pressure chambers from one screen, sending each change
 * either over Bluetooth or through the network. Whether the DeviceBean singleton holds a bleDevice
 * decides the route: with one, values go to sendLiftingByBle or sendHardnessByBle, and the
 * untouched positions are filled from the singleton's cached readings; without one, they go to
 * setMotorStrength or setPressure for the first device of the user's list, filled from that
 * device's last fetched state and sent only while it is marked reachable. The list is requested
 * through the presenter and comes back in setUserDeviceList, which also redraws the panels;
 * sendCmdSuccess requests it again. Bluetooth connect and disconnect arrive as BleEvent posts
 * handled on the main thread. A bed-type code from BleControlCenter.getBedType picks which panels
 * are shown and what the two hardness sliders mean.
 */
package com.jaltatix.sleep.fragment

import android.content.Intent
import android.util.Log
import android.view.View
import com.jaltatix.sleep.R
import com.jaltatix.sleep.activity.NetConfigActivity
import com.jaltatix.sleep.activity.ScanBleActivity
import com.jaltatix.sleep.activity.TowControlActivity
import com.jaltatix.sleep.ble.BleControlCenter
import com.jaltatix.sleep.contract.DeviceControlContract
import com.jaltatix.sleep.presenter.DevicePresenter
import com.jaltatix.sleep.view.CustomSeekBar
import kotlinx.android.synthetic.main.fragment_device_control.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import zzw.library.base.BaseMvpFragment
import zzw.library.bean.BleEvent
import zzw.library.bean.DeviceBean
import zzw.library.bean.UserDeviceBean

/**
 * Receives the presenter's callbacks from DeviceControlContract.DeviceView: setUserDeviceList,
 * sendCmdSuccess and success.
 */
class DeviceControlFragment: BaseMvpFragment<DevicePresenter>(), DeviceControlContract.DeviceView {

    /**
     * Log tag for the slider values chosen in stopSlider.
     */
    private val TAG = "设备操控"
    /**
     * Reachability of userDeviceBean as an int. Network commands go out only when it equals 1, and
     * it stays 0 until setUserDeviceList has run, so before the first list arrives no network
     * command is sent.
     */
    private var isReachable = 0
    /**
     * Side that the head and tail lifting sliders and the presets act on: true is the left side.
     * ll_changeLiftingState flips it.
     */
    private var isLeft = true
    /**
     * Used only for bed type "02": when true, leftSeekBar sets the left bed and rightSeekBar the
     * left waist; otherwise they set the right bed and the right waist.
     */
    private var isHardnessLeft = true
    /**
     * Bed-type code, starting as "01" and overwritten on each Bluetooth connect and each list
     * result. It is not reset on disconnect, so the hardness sliders keep the last mapping.
     */
    private var bedType = "01"
    /**
     * Device used for network control: the first entry of deviceData once a non-empty list has
     * arrived, and null before that.
     */
    private var userDeviceBean: UserDeviceBean? = null
    /**
     * Holds the latest list. It is cleared in getDeviceList before each request, so addAll in
     * setUserDeviceList does not pile new results onto old ones and index 0 belongs to the newest
     * list.
     */
    private var deviceData = arrayListOf<UserDeviceBean>()

    override fun getLayoutId(): Int {
            // Subscribes to EventBus so bleConEvent receives BleEvent posts. The isRegistered
            // check keeps a repeated call from registering the same subscriber twice, which
            // EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            return R.layout.fragment_device_control
        }

    override fun initView() {
    }

    /**
     * Starts a network refresh. The result comes back through setUserDeviceList, which then sets
     * userDeviceBean, isReachable, bedType and the value texts.
     */
    private fun getDeviceList(){
        deviceData.clear()
        presenter.userDeviceList()
    }

    /**
     * Wires the presets, the two side toggles and the connection shortcuts. The slider listeners
     * are set up in initCustomSeekBar.
     */
    override fun initData() {
        initCustomSeekBar()

        // Opens the traction screen. This entry is made visible only for bed type "03".
        ll_tow.setOnClickListener {
            val intent = Intent(activity, TowControlActivity::class.java)
            startActivity(intent)
        }

        //放松
        ll_release.setOnClickListener {
            //头部设置为10，尾部设置为10
            leftLiftingSeekBar.setProgress(10)
            // Release preset: the lifting sliders show head 10 and tail 10, and that pair is sent
            // for the current side while the other side's heights are passed back unchanged.
            // sendLiftingByBle takes left head, right head, left tail, right tail.
            // setMotorStrength uses the same order with ms1, ms3, ms2, ms4, so a left release over
            // the network sends ("10", ms3, "10", ms4).
            rightLiftingSeekBar.setProgress(10)
            if (isLeft){//调节左边
                if (DeviceBean.getInstance().bleDevice != null) {//通过蓝牙设置左边，右边使用当前值
                    presenter.sendLiftingByBle(10, DeviceBean.getInstance().rightHeaderHeight, 10, DeviceBean.getInstance().rightBottomHeight)
                }else{//通过网络设置左边，右边使用当前值
                    // Without Bluetooth, a command needs a fetched device that is online.
                    // Otherwise the tap only moves the sliders and nothing is sent.
                    if (userDeviceBean != null && isReachable == 1) {
                        presenter.setMotorStrength("10", userDeviceBean!!.state.ms3, "10", userDeviceBean!!.state.ms4, userDeviceBean!!.deviceId)
                    }
                }
            }else{//调节右边，左边使用当前值
                if (DeviceBean.getInstance().bleDevice != null) {//通过蓝牙设置右边，左边使用当前值
                    presenter.sendLiftingByBle(DeviceBean.getInstance().leftHeaderHeight, 10, DeviceBean.getInstance().leftBottomHeight, 10)
                }else{
                    if (userDeviceBean != null && isReachable == 1) {
                        presenter.setMotorStrength(userDeviceBean!!.state.ms1, "10", userDeviceBean!!.state.ms2, "10", userDeviceBean!!.deviceId)
                    }
                }
            }
        }

        //玩手机
        ll_phone.setOnClickListener {
            //头部设置为20，尾部设置为10
            leftLiftingSeekBar.setProgress(20)
            // Phone preset: head 20, tail 10, routed the same way as the release preset.
            rightLiftingSeekBar.setProgress(10)
            if (isLeft){//调节左边
                if (DeviceBean.getInstance().bleDevice != null) {//通过蓝牙设置左边，右边使用当前值
                    presenter.sendLiftingByBle(20, DeviceBean.getInstance().rightHeaderHeight, 10, DeviceBean.getInstance().rightBottomHeight)
                }else{//通过网络设置左边，右边使用当前值
                    if (userDeviceBean != null && isReachable == 1) {
                        presenter.setMotorStrength("20", userDeviceBean!!.state.ms3, "10", userDeviceBean!!.state.ms4, userDeviceBean!!.deviceId)
                    }
                }
            }else{//调节右边，左边使用当前值
                if (DeviceBean.getInstance().bleDevice != null) {//通过蓝牙设置右边，左边使用当前值
                    presenter.sendLiftingByBle(DeviceBean.getInstance().leftHeaderHeight, 20, DeviceBean.getInstance().leftBottomHeight, 10)
                }else{
                    if (userDeviceBean != null && isReachable == 1) {
                        presenter.setMotorStrength(userDeviceBean!!.state.ms1, "20", userDeviceBean!!.state.ms2, "10", userDeviceBean!!.deviceId)
                    }
                }
            }
        }

        //看电视
        ll_tv.setOnClickListener {
            //头部设置为20，尾部设置为0
            leftLiftingSeekBar.setProgress(20)
            // TV preset: head 20, tail 0. For the right side over Bluetooth this sends (leftHead,
            // 20, leftTail, 0).
            rightLiftingSeekBar.setProgress(0)
            if (isLeft){//调节左边
                if (DeviceBean.getInstance().bleDevice != null) {//通过蓝牙设置左边，右边使用当前值
                    presenter.sendLiftingByBle(20, DeviceBean.getInstance().rightHeaderHeight, 0, DeviceBean.getInstance().rightBottomHeight)
                }else{//通过网络设置左边，右边使用当前值
                    if (userDeviceBean != null && isReachable == 1) {
                        presenter.setMotorStrength("20", userDeviceBean!!.state.ms3, "0", userDeviceBean!!.state.ms4, userDeviceBean!!.deviceId)
                    }
                }
            }else{//调节右边，左边使用当前值
                if (DeviceBean.getInstance().bleDevice != null) {//通过蓝牙设置右边，左边使用当前值
                    presenter.sendLiftingByBle(DeviceBean.getInstance().leftHeaderHeight, 20, DeviceBean.getInstance().leftBottomHeight, 0)

                }else{
                    if (userDeviceBean != null && isReachable == 1) {
                        presenter.setMotorStrength(userDeviceBean!!.state.ms1, "20", userDeviceBean!!.state.ms2, "0", userDeviceBean!!.deviceId)
                    }
                }
            }
        }

        //平躺
        ll_flat.setOnClickListener {
            //头部和尾部都设置为0
            leftLiftingSeekBar.setProgress(0)
            // Flat ignores isLeft. All four heights on both sides are set to 0, so no cached value
            // is needed.
            rightLiftingSeekBar.setProgress(0)
            if (DeviceBean.getInstance().bleDevice != null) {//通过蓝牙设置,左右头尾都设置为0
                presenter.sendLiftingByBle(0, 0, 0, 0)
            }else{//通过网络设置
                if (userDeviceBean != null && isReachable == 1) {
                    presenter.setMotorStrength("0", "0", "0", "0", userDeviceBean!!.deviceId)
                }
            }
        }

        //头腿部升降切换
        ll_changeLiftingState.setOnClickListener {
            // Switches the side the lifting controls address. With Bluetooth, the label shows that
            // side's cached heights at once. Over the network it shows placeholders and refetches;
            // setUserDeviceList then fills in ms1/ms2 or ms3/ms4 according to the new isLeft.
            isLeft = !isLeft
            tvLiftingState.text = if (isLeft) getString(R.string.nowLeftState) else getString(R.string.nowRightState)
            if (isLeft){
                if (DeviceBean.getInstance().bleDevice != null) {
                    liftingValue.text = "头：${DeviceBean.getInstance().leftHeaderHeight}　尾：${DeviceBean.getInstance().leftBottomHeight}"
                }else{
                    liftingValue.text = "头：--　尾：--"
                    getDeviceList()
                }
            }else{
                if (DeviceBean.getInstance().bleDevice != null) {
                    liftingValue.text = "头：${DeviceBean.getInstance().rightHeaderHeight}　尾：${DeviceBean.getInstance().rightBottomHeight}"
                }else{
                    liftingValue.text = "头：--　尾：--"
                    getDeviceList()
                }
            }
        }

        //硬度控制切换
        ll_changeState.setOnClickListener {
            // Matters only for bed type "02", the only type for which ll_changeState is made
            // visible. Besides the value text, it relabels both sliders because their meaning
            // follows isHardnessLeft. On the network path the labels are set by setUserDeviceList
            // after the refetch.
            isHardnessLeft = !isHardnessLeft
            tvState.text = if (isHardnessLeft) getString(R.string.nowLeftState) else getString(R.string.nowRightState)
            if (isHardnessLeft){
                if (DeviceBean.getInstance().bleDevice != null) {
                    hardnessValue.text = "左床：${DeviceBean.getInstance().leftNowPressure}　左腰：${DeviceBean.getInstance().leftWaistNowPressure}"
                    tvLeftState.text = getString(R.string.leftBed)
                    tvRightState.text = getString(R.string.leftWaist)
                }else{
                    // The same placeholder is shown for either side until the refetched list
                    // replaces it.
                    hardnessValue.text = "左床：--　右床：--"
                    getDeviceList()
                }
            }else{
                if (DeviceBean.getInstance().bleDevice != null) {
                    hardnessValue.text = "右床：${DeviceBean.getInstance().rightNowPressure}　右腰：${DeviceBean.getInstance().rightWaistNowPressure}"
                    tvLeftState.text = getString(R.string.rightBed)
                    tvRightState.text = getString(R.string.rightWaist)
                }else{
                    hardnessValue.text = "左床：--　右床：--"
                    getDeviceList()
                }
            }
        }

        //蓝牙
        ivBleConnect.setOnClickListener {
            // Opens the Bluetooth scan screen; the wifi icon below opens network setup.
            val intent = Intent(activity, ScanBleActivity::class.java)
            startActivity(intent)
        }

        //wifi
        ivWifiConnect.setOnClickListener {
            val intent = Intent(activity, NetConfigActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * With no Bluetooth device, each return to this screen refetches the list, so the value texts
     * and the values reused by network commands are current. With Bluetooth, the singleton's
     * cached values are used instead.
     */
    override fun onResume() {
        super.onResume()
        if (DeviceBean.getInstance().bleDevice == null){
            getDeviceList()
        }
    }

    /**
     * Runs on the main thread because it updates views. On connect it reads the name from the
     * singleton's bleDevice, so the singleton must already hold the device when the event is
     * posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bleConEvent(conEvent: BleEvent) {
        if (conEvent.isConnect) {//连接成功
            tvDevice.text = DeviceBean.getInstance().bleDevice.name
            ivBleConnect.setImageResource(R.mipmap.img_ble_connect)
            // A wifiState of 1 selects the connected wifi icon; any other value shows the plain
            // one.
            if (DeviceBean.getInstance().wifiState == 1) {//wifi已连接
                ivWifiConnect.setImageResource(R.mipmap.img_wifi_connect)
            } else {
                ivWifiConnect.setImageResource(R.mipmap.img_wifi)
            }
            // The bed type is derived from the Bluetooth name. A code other than "01", "02" or
            // "03" matches no branch and leaves the panel visibility and labels as they were.
            bedType = BleControlCenter.getBedType(DeviceBean.getInstance().bleDevice.name)
            when(bedType) {//切换控制界面
                "01" -> {
                    // Basic split bed: no traction entry and no hardness side toggle. The two
                    // sliders are the left bed and the right bed.
                    tvDeviceType.text = "左右分体基础款"
                    ll_tow.visibility = View.GONE
                    ll_changeState.visibility = View.GONE
                    hardnessValue.text = "左床：${DeviceBean.getInstance().leftNowPressure}　右床：${DeviceBean.getInstance().rightNowPressure}"
                    tvLeftState.text = getString(R.string.leftBed)
                    tvRightState.text = getString(R.string.rightBed)
                }
                "02" -> {
                    // Three-section bed: the side toggle is shown, and the text pairs the bed and
                    // waist pressure of the side chosen by isHardnessLeft.
                    tvDeviceType.text = "三段式分体床"
                    ll_changeState.visibility = View.VISIBLE
                    ll_tow.visibility = View.GONE
                    if (isHardnessLeft) {
                        hardnessValue.text = "左床：${DeviceBean.getInstance().leftNowPressure}　左腰：${DeviceBean.getInstance().leftWaistNowPressure}"
                        tvLeftState.text = getString(R.string.leftBed)
                        tvRightState.text = getString(R.string.leftWaist)
                    } else {
                        hardnessValue.text = "右床：${DeviceBean.getInstance().rightNowPressure}　右腰：${DeviceBean.getInstance().rightWaistNowPressure}"
                        tvLeftState.text = getString(R.string.rightBed)
                        tvRightState.text = getString(R.string.rightWaist)
                    }
                }
                "03" -> {
                    // Traction model: the same as the basic bed, but with the traction entry
                    // shown.
                    tvDeviceType.text = "左右分体牵引款"
                    ll_tow.visibility = View.VISIBLE
                    ll_changeState.visibility = View.GONE
                    hardnessValue.text = "左床：${DeviceBean.getInstance().leftNowPressure}　右床：${DeviceBean.getInstance().rightNowPressure}"
                    tvLeftState.text = getString(R.string.leftBed)
                    tvRightState.text = getString(R.string.rightBed)
                }
            }
            // Shows the cached heights of the side currently chosen for lifting.
            if (isLeft){
                liftingValue.text = "头：${DeviceBean.getInstance().leftHeaderHeight}　尾：${DeviceBean.getInstance().leftBottomHeight}"
            }else{
                liftingValue.text = "头：${DeviceBean.getInstance().rightHeaderHeight}　尾：${DeviceBean.getInstance().rightBottomHeight}"
            }
        }else{
            // On disconnect, the icons, name, labels and all four sliders go back to their
            // defaults. Clearing bleDevice routes later commands to the network path, which still
            // uses the userDeviceBean and isReachable that were last fetched.
            ivBleConnect.setImageResource(R.mipmap.img_ble)
            ivWifiConnect.setImageResource(R.mipmap.img_wifi)
            tvDevice.text = getString(R.string.noDevice)
            ll_changeState.visibility = View.GONE
            ll_tow.visibility = View.GONE
            tvLeftState.text = getString(R.string.leftBed)
            tvRightState.text = getString(R.string.rightBed)
            leftSeekBar.setProgress(0)
            rightSeekBar.setProgress(0)
            leftLiftingSeekBar.setProgress(0)
            rightLiftingSeekBar.setProgress(0)
            DeviceBean.getInstance().bleDevice = null
            hardnessValue.text = "左床：--　右床：--"
            liftingValue.text = "头：--　尾：--"
        }
    }


    /**
     * Sets up the touch handling and the release-to-send listeners for the four sliders.
     */
    private fun initCustomSeekBar() {//添加事件
        //拖动时不让父布局拦截触摸事件
        leftSeekBar.setOnTouchListener { v, _ ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            // Asks the parent not to intercept the drag, then returns false so the event is not
            // consumed and the seek bar still handles it itself.
            false
        }
        rightSeekBar.setOnTouchListener { v, _ ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            false
        }
        leftLiftingSeekBar.setOnTouchListener { v, _ ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            false
        }
        rightLiftingSeekBar.setOnTouchListener { v, _ ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            false
        }
        // Commands go out only in stopSlider, when the finger lifts. onSlider is empty, so
        // dragging alone sends nothing.
        leftSeekBar.setOnSliderTouchEvent(object : CustomSeekBar.SliderTouchEvent{
            override fun stopSlider(progress: Int) {
                var s = 0
                // Rounds to the nearest multiple of 5 using the integer remainder. For 13 the
                // remainder is 3, which is above 2.5, so the result is (2 + 1) * 5 = 15. For 12
                // the remainder is 2, so the result is 2 * 5 = 10.
                if (progress % 5 > 2.5){//四舍五入求5的倍数
                    s = (progress / 5 + 1) * 5
                }else{
                    s = (progress / 5) * 5
                }
                Log.v(TAG, "左床气压设置值：$s")
                // For "01" and "03" this slider is the left bed, and the other three pressures are
                // passed back unchanged. sendHardnessByBle and setPressure both take left bed,
                // right bed, left waist, right waist; over the network these are psbl, psbr, pswl,
                // pswr.
                if (bedType == "01" || bedType == "03") {//基础款和牵引款都是发送左右气压
                    if (DeviceBean.getInstance().bleDevice != null) {//通过蓝牙设置,左边是progress，右边使用当前值
                        presenter.sendHardnessByBle(s, DeviceBean.getInstance().rightPressure, DeviceBean.getInstance().leftWaistPressure, DeviceBean.getInstance().rightWaistPressure)
                    }else{
                        if (userDeviceBean != null && isReachable == 1) {
                            presenter.setPressure(s.toString(), userDeviceBean!!.state.psbr, userDeviceBean!!.state.pswl, userDeviceBean!!.state.pswr, userDeviceBean!!.deviceId)
                        }
                    }
                } else if (bedType == "02") {//三段式
                    // In the three-section layout this slider sets the bed chamber of the side
                    // chosen by isHardnessLeft. Any bedType other than "01", "02" or "03" sends
                    // nothing from either hardness slider.
                    if (isHardnessLeft) {//调节左床
                        if (DeviceBean.getInstance().bleDevice != null) {//通过蓝牙设置,左床是progress，其他的使用当前值
                            presenter.sendHardnessByBle(s, DeviceBean.getInstance().rightPressure, DeviceBean.getInstance().leftWaistPressure, DeviceBean.getInstance().rightWaistPressure)
                        }else{
                            if (userDeviceBean != null && isReachable == 1) {
                                presenter.setPressure(s.toString(), userDeviceBean!!.state.psbr, userDeviceBean!!.state.pswl, userDeviceBean!!.state.pswr, userDeviceBean!!.deviceId)
                            }
                        }
                    } else {//调节右床
                        if (DeviceBean.getInstance().bleDevice != null) {//通过蓝牙设置,右床是progress
                            presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure, s, DeviceBean.getInstance().leftWaistPressure, DeviceBean.getInstance().rightWaistPressure)
                        }else{
                            if (userDeviceBean != null && isReachable == 1) {
                                presenter.setPressure(userDeviceBean!!.state.psbl ,s.toString(), userDeviceBean!!.state.pswl, userDeviceBean!!.state.pswr, userDeviceBean!!.deviceId)
                            }
                        }
                    }
                }
            }

            override fun onSlider(progress: Int) {

            }
        })

        // For "01" and "03" this slider is the right bed. For "02" it is the waist of the selected
        // side, matching the tvRightState label.
        rightSeekBar.setOnSliderTouchEvent(object : CustomSeekBar.SliderTouchEvent{
            override fun stopSlider(progress: Int) {
                var s = 0
                // Same rounding as the left slider: for 24 the remainder is 4, giving 25; for 21
                // the remainder is 1, giving 20.
                if (progress % 5 > 2.5){//四舍五入求5的倍数
                    s = (progress / 5 + 1) * 5
                }else{
                    s = (progress / 5) * 5
                }
                Log.v(TAG, "右床气压设置值：$s")
                if (bedType == "01" || bedType == "03") {//基础款和牵引款都是发送左右气压
                    if (DeviceBean.getInstance().bleDevice != null) {//通过蓝牙设置,右边是progress
                        presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure, s, DeviceBean.getInstance().leftWaistPressure, DeviceBean.getInstance().rightWaistPressure)
                    }else{
                        if (userDeviceBean != null && isReachable == 1) {
                            presenter.setPressure(userDeviceBean!!.state.psbl, s.toString(), userDeviceBean!!.state.pswl, userDeviceBean!!.state.pswr, userDeviceBean!!.deviceId)
                        }
                    }
                } else if (bedType == "02") {//三段式
                    if (isHardnessLeft) {//调节左腰
                        if (DeviceBean.getInstance().bleDevice != null) {//通过蓝牙设置,左腰是progress，其他的使用当前值
                            presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure, DeviceBean.getInstance().rightPressure, s, DeviceBean.getInstance().rightWaistPressure)
                        }else{
                            if (userDeviceBean != null && isReachable == 1) {
                                presenter.setPressure(userDeviceBean!!.state.psbl, userDeviceBean!!.state.psbr, s.toString(), userDeviceBean!!.state.pswr, userDeviceBean!!.deviceId)
                            }
                        }
                    } else {//调节右腰
                        if (DeviceBean.getInstance().bleDevice != null) {//通过蓝牙设置,右腰是progress
                            presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure, DeviceBean.getInstance().rightPressure, DeviceBean.getInstance().leftWaistPressure, s)
                        }else{
                            if (userDeviceBean != null && isReachable == 1) {
                                presenter.setPressure(userDeviceBean!!.state.psbl, userDeviceBean!!.state.psbr, userDeviceBean!!.state.pswl, s.toString(), userDeviceBean!!.deviceId)
                            }
                        }
                    }
                }
            }

            override fun onSlider(progress: Int) {

            }
        })

        // Head lifting sends the raw progress, with no rounding, into the head position of the
        // side chosen by isLeft: first position for the left side, second for the right.
        leftLiftingSeekBar.setOnSliderTouchEvent(object : CustomSeekBar.SliderTouchEvent{
            override fun stopSlider(progress: Int) {
                Log.v(TAG, "头部升降设置值：$progress")
                if (isLeft){//调节左床
                    if (DeviceBean.getInstance().bleDevice != null) {//通过蓝牙设置,左边是progress，右边使用当前值
                        presenter.sendLiftingByBle(progress, DeviceBean.getInstance().rightHeaderHeight, DeviceBean.getInstance().leftBottomHeight, DeviceBean.getInstance().rightBottomHeight)
                    }else{
                        if (userDeviceBean != null && isReachable == 1) {
                            presenter.setMotorStrength(progress.toString(), userDeviceBean!!.state.ms3, userDeviceBean!!.state.ms2, userDeviceBean!!.state.ms4, userDeviceBean!!.deviceId)
                        }
                    }
                }else{//调节右床
                    if (DeviceBean.getInstance().bleDevice != null) {//通过蓝牙设置,右边是progress，其他使用当前值
                        presenter.sendLiftingByBle(DeviceBean.getInstance().leftHeaderHeight, progress, DeviceBean.getInstance().leftBottomHeight, DeviceBean.getInstance().rightBottomHeight)
                    }else{
                        if (userDeviceBean != null && isReachable == 1) {
                            presenter.setMotorStrength(userDeviceBean!!.state.ms1, progress.toString(), userDeviceBean!!.state.ms2, userDeviceBean!!.state.ms4, userDeviceBean!!.deviceId)
                        }
                    }
                }
            }

            override fun onSlider(progress: Int) {

            }

        })

        // Tail lifting puts the progress into the tail position: third for the left side (ms2 over
        // the network), fourth for the right side (ms4).
        rightLiftingSeekBar.setOnSliderTouchEvent(object : CustomSeekBar.SliderTouchEvent{
            override fun stopSlider(progress: Int) {
                Log.v(TAG, "腿部升降设置值：$progress")
                if (isLeft){//调节左床
                    if (DeviceBean.getInstance().bleDevice != null) {
                        presenter.sendLiftingByBle(DeviceBean.getInstance().leftHeaderHeight, DeviceBean.getInstance().rightHeaderHeight, progress, DeviceBean.getInstance().rightBottomHeight)
                    }else{
                        if (userDeviceBean != null && isReachable == 1) {
                            presenter.setMotorStrength(userDeviceBean!!.state.ms1, userDeviceBean!!.state.ms3, progress.toString(), userDeviceBean!!.state.ms4, userDeviceBean!!.deviceId)
                        }
                    }
                }else{//调节右床
                    if (DeviceBean.getInstance().bleDevice != null) {
                        presenter.sendLiftingByBle(DeviceBean.getInstance().leftHeaderHeight, DeviceBean.getInstance().rightHeaderHeight, DeviceBean.getInstance().leftBottomHeight, progress)
                    }else{
                        if (userDeviceBean != null && isReachable == 1) {
                            presenter.setMotorStrength(userDeviceBean!!.state.ms1, userDeviceBean!!.state.ms3, userDeviceBean!!.state.ms2, progress.toString(), userDeviceBean!!.deviceId)
                        }
                    }
                }
            }

            override fun onSlider(progress: Int) {

            }

        })
    }

    /**
     * Handles the presenter's list result. Only index 0 is used, and an empty list leaves
     * userDeviceBean, isReachable and every label as they were. The name and bedType are updated
     * even when state is null, but the panels and value texts need state and are skipped in that
     * case.
     */
    override fun setUserDeviceList(data: List<UserDeviceBean>) {
        if (data.isNotEmpty()){
            deviceData.addAll(data)
            if (deviceData.size > 0){
                userDeviceBean = deviceData[0]
                // Stored as an int for the == 1 checks on the command paths. The name suffix marks
                // 0 as offline and any other value as online.
                isReachable = userDeviceBean!!.isReachable.toInt()
                tvDevice.text = if (isReachable == 0) "${userDeviceBean!!.friendlyName}(离线)" else "${userDeviceBean!!.friendlyName}(在线)" //设备名称
                // On this path the bed type comes from the device's stored blueName, so network
                // control gets the same panel layout as a Bluetooth connection.
                bedType = BleControlCenter.getBedType(userDeviceBean!!.blueName)
                if (userDeviceBean!!.state != null){
                    when(bedType) {//切换控制界面
                        "01" -> {
                            tvDeviceType.text = "左右分体基础款"
                            ll_tow.visibility = View.GONE
                            ll_changeState.visibility = View.GONE
                            // The texts show the readings pnbl, pnbr, pnwl and pnwr, while the
                            // pressure commands send back psbl, psbr, pswl and pswr.
                            hardnessValue.text = "左床：${userDeviceBean!!.state.pnbl}　右床：${userDeviceBean!!.state.pnbr}"
                            tvLeftState.text = getString(R.string.leftBed)
                            tvRightState.text = getString(R.string.rightBed)
                        }
                        "02" -> {
                            tvDeviceType.text = "三段式分体床"
                            ll_changeState.visibility = View.VISIBLE
                            ll_tow.visibility = View.GONE
                            if (isHardnessLeft) {
                                hardnessValue.text = "左床：${userDeviceBean!!.state.pnbl}　左腰：${userDeviceBean!!.state.pnwl}"
                                tvLeftState.text = getString(R.string.leftBed)
                                tvRightState.text = getString(R.string.leftWaist)
                            } else {
                                hardnessValue.text = "右床：${userDeviceBean!!.state.pnbr}　右腰：${userDeviceBean!!.state.pnwr}"
                                tvLeftState.text = getString(R.string.rightBed)
                                tvRightState.text = getString(R.string.rightWaist)
                            }
                        }
                        "03" -> {
                            tvDeviceType.text = "左右分体牵引款"
                            ll_tow.visibility = View.VISIBLE
                            ll_changeState.visibility = View.GONE
                            hardnessValue.text = "左床：${userDeviceBean!!.state.pnbl}　右床：${userDeviceBean!!.state.pnbr}"
                            tvLeftState.text = getString(R.string.leftBed)
                            tvRightState.text = getString(R.string.rightBed)
                        }
                    }
                    // Lifting text: ms1 and ms2 are the left head and tail, ms3 and ms4 the right,
                    // matching the argument order used by setMotorStrength.
                    if (isLeft){
                        liftingValue.text = "头：${userDeviceBean!!.state.ms1}　尾：${userDeviceBean!!.state.ms2}"
                    }else{
                        liftingValue.text = "头：${userDeviceBean!!.state.ms3}　尾：${userDeviceBean!!.state.ms4}"
                    }
                }
            }
        }
    }

    /**
     * When the presenter reports a command as successful, the list is refetched. The texts then
     * show the new state, and the next network command is built from those fresh values.
     */
    override fun sendCmdSuccess() {
        getDeviceList()//设置成功，刷新界面
    }

    override fun success() {

    }
}
