/*
 * Robolectric tests of the bed and accessory screens, run at a fixed 360 by 640 dp screen so
 * slider sizes are the same on every run. StandInBed.get() returns the bed object whose range,
 * MAC, bed type, status frames and write failures the tests set. Its writtenFrames list holds the
 * frames the app writes. Expected frames are built with BleControlCenter.frame and compared as hex
 * strings. Server state is read back through userDeviceList. Clicks and slides idle afterwards, so
 * queued main-thread work has run before each check.
 */
package com.jaltatix.sleep

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.clj.fastble.StandInBed
import com.jaltatix.sleep.TestSupport.idle
import com.jaltatix.sleep.activity.*
import com.jaltatix.sleep.ble.BleControlCenter
import com.jaltatix.sleep.view.CustomSeekBar
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import zzw.library.App
import zzw.library.constant.VariableName
import zzw.library.util.PreferenceUtils

/** Bed and accessory screens against the stand-in bed and server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DeviceTest {
    private val bed = StandInBed.get()

    @Before
    fun setUp() = TestSupport.fresh()

    private fun <A : Activity> open(c: Class<A>, i: Intent? = null): A = Robolectric.buildActivity(c, i).setup().get()
    private fun follow(): Activity = shadowOf(App.app()).nextStartedActivity.let { open(Class.forName(it.component!!.className).asSubclass(Activity::class.java), it) }
    /**
     * Clicks through the view tree and then idles, so the click's consequences are visible to the
     * next line.
     */
    private fun View.click(id: Int) = assertTrue(findViewById<View>(id).performClick()).also { idle() }
    private fun Activity.click(id: Int) = window.decorView.click(id)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = window.decorView.text(id)
    private fun Activity.on(id: Int) = findViewById<CompoundButton>(id).isChecked
    /**
     * setChecked fires the button's change listener just as a tap does, so the screen's handler
     * may undo the check.
     */
    private fun Activity.check(id: Int) = findViewById<CompoundButton>(id).setChecked(true).also { idle() }
    private fun Activity.type(vararg t: Pair<Int, String>) = t.forEach { findViewById<EditText>(it.first).setText(it.second) }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Hex strings make a failed comparison show the differing bytes.
     */
    private fun sent() = bed.writtenFrames.map { StandInBed.hex(it) }
    /**
     * The !! fails the test at once if frame yields no frame for these values.
     */
    private fun fr(cmd: Int, vararg p: Int) = StandInBed.hex(BleControlCenter.frame(cmd, p)!!)
    private fun devices(user: Long) = App.app().getBpService().userDeviceList(user).blockingFirst().data
    /**
     * Only the first row is read, since the scans here show at most one device.
     */
    private fun Activity.row() = findViewById<RecyclerView>(R.id.rv_ble).getChildAt(0)

    /** Drags slider id and lets go where it reads progress p, or at its top. */
    private fun View.slide(id: Int, p: Int? = null) = findViewById<CustomSeekBar>(id).run {
        fun touch(action: Int, y: Int) = dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 9f, y.toFloat(), 0))
        // Presses at y = 0, 1, 2 and so on until the bar reads p, then releases there. If no p is
        // given, it releases at y 0, the top, which is the bar's maximum: the right lifting bar
        // gives 20 there. If no y yields p, first throws and the test fails.
        touch(MotionEvent.ACTION_UP, if (p == null) 0 else (0..height).first { touch(MotionEvent.ACTION_DOWN, it); progress == p })
        idle()
    }

    /** MainActivity with its device control tab open; the tab's view. */
    private fun deviceTab() = open(MainActivity::class.java).run {
        click(R.id.ll_device)
        // The device tab is the fragment tagged three. requireView fails if the click did not
        // create its view.
        supportFragmentManager.findFragmentByTag("three")!!.requireView()
    }

    @Test
    fun scanConnectAndBindToUser() {
        TestSupport.login("13800000004") // a new bed for a user without one
        bed.setMac("C8:47:8C:5B:10:04")
        val a = open(ScanBleActivity::class.java).also { idle() }
        assertEquals("找到 1 台设备，点击连接", a.text(R.id.tv_scan_state))
        assertEquals(listOf("SleepBed-01", "点击配对"), listOf(a.row().text(R.id.tv_name), a.row().text(R.id.tv_state)))
        // One click connects and binds. single() then demands exactly one server device for user
        // id 4.
        a.row().performClick().also { idle() }
        assertEquals("已连接", a.row().text(R.id.tv_state))
        assertEquals("绑定成功", toast())
        val d = devices(4).single()
        assertEquals(listOf(bed.mac, "SleepBed-01", "01"), listOf(d.mac, d.blueName, d.deviceType))
    }

    @Test
    fun scanFindsNoneOutOfRangeAndBindRefusesAnotherUsersBed() {
        TestSupport.login("13800000002")
        bed.setInRange(false)
        // Range is switched between steps. The first scan finds nothing, the rescan in range finds
        // the bed, and leaving range before the click makes the connection fail.
        val a = open(ScanBleActivity::class.java).also { idle() }
        assertEquals("没有找到设备，请靠近后重新搜索", a.text(R.id.tv_scan_state))
        bed.setInRange(true)
        a.click(R.id.tv_scan)
        bed.setInRange(false)
        a.row().performClick().also { idle() }
        assertEquals("连接失败，请重试", toast())
        bed.setInRange(true)
        // Back in range the connection works, but the bind is refused, so user 2 gains no device
        // with this MAC.
        a.row().performClick().also { idle() }
        assertEquals("设备已被其他用户绑定", toast()) // the seeded owner's bed
        assertTrue(devices(2).none { it.mac == bed.mac })
    }

    @Test
    fun deviceTabDrivesTheBedOverBle() {
        TestSupport.login()
        TestSupport.connectBed()
        val v = deviceTab()
        // The hardness readout shows the first two values of status 0x22. The lifting readout
        // shows the first and third values of status 0x23.
        bed.sendStatus(0x22, 40, 55, 45, 50, 40, 55, 45, 50)
        bed.sendStatus(0x23, 5, 6, 7, 8)
        idle()
        assertEquals(listOf("SleepBed-01", "左右分体基础款", "左床：40　右床：55", "头：5　尾：7"),
            listOf(R.id.tvDevice, R.id.tvDeviceType, R.id.hardnessValue, R.id.liftingValue).map { v.text(it) })
        v.slide(R.id.leftSeekBar, 13) // rounded to 15
        v.slide(R.id.rightLiftingSeekBar) // its top: 20
        for (id in listOf(R.id.ll_release, R.id.ll_phone, R.id.ll_tv, R.id.ll_flat)) v.click(id)
        // Command 1 resends the four hardness values from the status, with the left one now 15.
        // Command 2 starts from 5, 6, 7, 8, and the right lifting slider sets the third value to
        // 20. Each of the four buttons then sends one command 2 frame, with flat zeroing all four.
        assertEquals(listOf(fr(1, 15, 55, 45, 50), fr(2, 5, 6, 20, 8), fr(2, 10, 6, 10, 8), fr(2, 20, 6, 10, 8),
            fr(2, 20, 6, 0, 8), fr(2, 0, 0, 0, 0)), sent())
        // a touch on the drawn thumb at either end of the track reads that end
        val bar = v.findViewById<CustomSeekBar>(R.id.leftSeekBar).apply { draw(Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))) }
        // The thumb centre at either end lies half of (width minus 10 dp) plus 6 dp in from the
        // edge. The bar is drawn on a bitmap just before this, so these touches meet a drawn bar.
        val ends = (bar.width - CustomSeekBar.dip2px(bar.context, 10f)) / 2 + CustomSeekBar.dip2px(bar.context, 6f)
        // A press that far from the top reads 100 and one that far from the bottom reads 0.
        assertEquals(listOf(100, 0), listOf(ends, bar.height - ends).map { bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9f, it.toFloat(), 0)); bar.progress })
        // Losing the connection resets the tab to its no-device texts, with dashes for the
        // hardness values.
        bed.dropConnection().also { idle() }
        assertEquals(listOf("暂无设备", "左床：--　右床：--"), listOf(v.text(R.id.tvDevice), v.text(R.id.hardnessValue)))
    }

    @Test
    fun withoutBedTheTabGoesToTheServerForTheFirstDevice() {
        TestSupport.login()
        val v = deviceTab()
        // With no bed connected, the tab shows the user's first server device and its stored
        // state.
        assertEquals(listOf("主卧智能床(在线)", "左床：40　右床：55"), listOf(v.text(R.id.tvDevice), v.text(R.id.hardnessValue)))
        v.slide(R.id.leftSeekBar, 12) // rounded to 10
        v.click(R.id.ll_tv)
        // Here the slider and ll_tv change the server record instead of sending a frame. psbl
        // holds the left 10, psbr keeps 55, and ms1 and ms2 match the lifting readout.
        val s = devices(1)[0].state
        assertEquals(listOf("10", "55", "20", "0"), listOf(s.psbl, s.psbr, s.ms1, s.ms2))
        assertEquals(listOf("左床：10　右床：55", "头：20　尾：0"), listOf(v.text(R.id.hardnessValue), v.text(R.id.liftingValue)))
    }

    @Test
    fun offlineFirstDeviceGetsNoServerCommand() {
        TestSupport.login("13800000002")
        val v = deviceTab()
        assertEquals(listOf("次卧智能床(离线)", "三段式分体床"), listOf(v.text(R.id.tvDevice), v.text(R.id.tvDeviceType)))
        v.slide(R.id.leftSeekBar, 20)
        v.click(R.id.ll_flat)
        val s = devices(2)[0].state
        // User 2's first device is offline, so its stored state keeps 60 and 5 rather than the
        // slid 20 or the flat values.
        assertEquals(listOf("60", "5"), listOf(s.psbl, s.ms1))
    }

    @Test
    fun bedTypeSwitchesTheLayout() {
        TestSupport.login()
        val v = deviceTab()
        // Each type is reached by dropping the connection, setting the type and reconnecting. Only
        // 02 shows ll_changeState and only 03 shows ll_tow. The loop ends on 02 for the checks
        // below.
        for ((type, name) in listOf("03" to "左右分体牵引款", "01" to "左右分体基础款", "02" to "三段式分体床")) {
            bed.dropConnection()
            bed.setBedType(type)
            TestSupport.connectBed()
            assertEquals(name, v.text(R.id.tvDeviceType))
            assertEquals(type == "02", v.findViewById<View>(R.id.ll_changeState).visibility == View.VISIBLE)
            assertEquals(type == "03", v.findViewById<View>(R.id.ll_tow).visibility == View.VISIBLE)
        }
        assertEquals("左腰", v.text(R.id.tvRightState)) // three-section bed: the right slider sets the left waist
        v.slide(R.id.rightSeekBar, 30)
        // On that bed the right slider's 30 goes into the third slot of command 1, with the other
        // slots zero.
        assertEquals(fr(1, 0, 0, 30, 0), sent().last())
    }

    @Test
    fun wifiConfigSendsSsidAndPasswordAndClosesOnWifi() {
        TestSupport.connectBed()
        val a = open(NetConfigActivity::class.java)
        a.type(R.id.et_ssid to "HomeNet", R.id.et_password to "pw1234")
        a.click(R.id.btn_commit)
        // Command 4 carries 7 and then the bytes of the SSID and the password, run together with
        // no separator.
        assertEquals(listOf(fr(4, 7, *"HomeNetpw1234".toByteArray().map { it.toInt() }.toIntArray())), sent())
        assertFalse(a.isFinishing) // acknowledged, not yet on Wi-Fi
        bed.sendStatus(0x25, 1).also { idle() }
        // Only after status 0x25 with value 1 does the screen finish.
        assertTrue(a.isFinishing)
    }

    @Test
    fun sendersReportNoBedAndFailedWrites() {
        val parts = open(DeviceInternetActivity::class.java)
        parts.click(R.id.ll_0)
        // Without a bed, slot 0 refuses at once.
        assertEquals("请先连接主机设备", toast())
        TestSupport.connectBed()
        bed.setFailWrites(true)
        parts.click(R.id.ll_1)
        assertEquals("指令下发失败", toast())
        open(com.jaltatix.sleep.CurtainControlActivity::class.java).click(R.id.tv_close)
        assertEquals("指令下发失败", toast())
        // Both the slot and the curtain screen report the failing writes, and failed writes add
        // nothing to writtenFrames.
        assertTrue(sent().isEmpty())
    }

    @Test
    fun tractionAndHeatingGears() {
        bed.setBedType("03")
        TestSupport.connectBed()
        val t = open(TowControlActivity::class.java)
        t.click(R.id.leftTowStart)
        t.click(R.id.rightTowEnd)
        deviceTab().slide(R.id.leftSeekBar, 50) // the waist slots keep the bed's values, not traction codes
        val h = open(HotActivity::class.java)
        for (id in listOf(R.id.btn_add, R.id.btn_add, R.id.level_5, R.id.btn_add, R.id.btn_reduce)) h.click(id)
        // Tow start and end set the third and fourth slots of command 1 to 0x14 and 0x0A. The heat
        // gear starts at 0: add gives 1 and then 2, level_5 gives 5, add at 5 stays at 5, and
        // reduce gives 4.
        assertEquals(listOf(fr(1, 0, 0, 0x14, 0), fr(1, 0, 0, 0, 0x0A), fr(1, 50, 0, 0, 0), fr(3, 1), fr(3, 2), fr(3, 5), fr(3, 5), fr(3, 4)), sent())
    }

    @Test
    fun modesAndSnoreGears() {
        val refused = open(SnoreActivity::class.java)
        refused.check(R.id.low_selector)
        assertFalse(refused.on(R.id.low_selector))
        // Without a connection the snore button is unchecked again and a toast asks for a device.
        assertEquals("请先连接设备", toast())
        TestSupport.connectBed()
        val m = open(ModeSettingActivity::class.java)
        m.check(R.id.child_selector)
        assertEquals("设置成功", toast())
        m.check(R.id.pregnant_selector)
        assertFalse(m.on(R.id.child_selector))
        val s = open(SnoreActivity::class.java)
        s.check(R.id.mid_selector)
        s.check(R.id.high_selector)
        assertFalse(s.on(R.id.mid_selector))
        // Child and pregnant send command 5 with 4 and 8, and checking one mode unchecks the
        // other. Each snore gear sends command 5 with 9, then command 6 with the gear, 8 and 30
        // twice: 5 for mid and 7 for high. The last gear is stored.
        assertEquals(listOf(fr(5, 4), fr(5, 8), fr(5, 9), fr(6, 5, 8, 30, 5, 8, 30), fr(5, 9), fr(6, 7, 8, 30, 7, 8, 30)), sent())
        assertEquals(7, PreferenceUtils.getInt(VariableName.SNORE_GEAR))
    }

    @Test
    fun intelligentDetectionRunsItsSequence() {
        TestSupport.connectBed()
        val c = Robolectric.buildActivity(IntelligentDetectionActivity::class.java).setup()
        val a = c.get()
        a.type(R.id.et_high to "170", R.id.et_weight to "65", R.id.et_age to "30")
        a.click(R.id.btn_start)
        assertEquals("停止检测", a.text(R.id.btn_start))
        // The screen ticks from a thread at 0.5-2 s; the test ticks its handler instead.
        val ticks = IntelligentDetectionActivity::class.java.getDeclaredField("handler").apply { isAccessible = true }.get(a) as Handler
        // Ticks and idles until the button shows its start text again, at most 201 ticks.
        for (i in 0..200) if (a.text(R.id.btn_start) != "开始检测") ticks.sendEmptyMessage(0).also { idle() }
        assertEquals("当前气压值：70", a.text(R.id.tvPressure))
        assertTrue(a.findViewById<EditText>(R.id.et_age).isEnabled) // the run is over: a new one can start
        a.click(R.id.btn_start)
        assertEquals("停止检测", a.text(R.id.btn_start))
        c.destroy()
        // The first run writes nine pressures ending at 70, and the second start writes one 100.
        // destroy stopped the second run, since nothing follows.
        assertEquals(listOf(100, 50, 80, 20, 60, 15, 50, 100, 70, 100).map { fr(1, it, 0, 0, 0) }, sent())
    }

    @Test
    fun smartPartsSlotsBindSearchAndControls() {
        TestSupport.connectBed()
        val a = open(DeviceInternetActivity::class.java)
        bed.sendStatus(0x24, 0, 6, 1, "B1")
        bed.sendStatus(0x24, 1, 7, 1, "S1")
        bed.sendStatus(0x24, 2, 3, 0, "C1")
        idle()
        // Status 0x24 gives a slot index, a part type, an online flag and a name. The label joins
        // the type and the name, and slot 3 starts unbound.
        assertEquals(listOf("灯泡(B1)", "沙发(S1)", "窗帘(C1)", "未绑定"), (0..3).map { a.text(a.resources.getIdentifier("tv_deviceType$it", "id", a.packageName)) })
        assertEquals(listOf("在线", "离线"), listOf(a.text(R.id.tv_state0), a.text(R.id.tv_state2)))
        a.click(R.id.ll_3)
        val search = ShadowDialog.getLatestDialog()
        assertTrue(search.isShowing)
        bed.sendStatus(0x24, 3, 2, 1, "H1")
        val end = System.currentTimeMillis() + 5000
        // The search dialog is polled in real time for up to five seconds, idling the main looper
        // between checks.
        while (search.isShowing && System.currentTimeMillis() < end) Thread.sleep(100).also { idle() }
        assertEquals("心率带" to "状态：在线", a.text(R.id.tv_deviceType3) to a.text(R.id.tv_state3))
        a.click(R.id.ll_0)
        follow().click(R.id.iv_bulb)
        a.click(R.id.ll_1)
        follow().click(R.id.tv_mode_1)
        a.click(R.id.ll_2)
        val curtain = follow()
        curtain.click(R.id.tv_open)
        curtain.click(R.id.tv_next)
        assertTrue(curtain.isFinishing)
        // Command 7 opens and closes the list: first with slot 3 from the search, last with slot 2
        // from the curtain screen's next button. The frames between come from the part screens in
        // click order.
        assertEquals(listOf(fr(7, 3, 1), fr(8, 0), fr(9, 100, 255, 255, 255, 0), fr(0x0A, 20, 1), fr(0x0B, 200, 2, 0), fr(7, 2, 0)), sent())
    }
}
