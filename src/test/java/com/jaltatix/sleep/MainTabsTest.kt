/*
 * Robolectric tests of MainActivity's four bottom tabs, the Mine tab, the sleep-data tab and
 * SleepReportActivity, run against StandInServer and StandInBed after TestSupport resets both and
 * logs in. The Ui object holds the probes that MineScreensTest also uses. Ui.main empties the
 * started-activity queue before clicking a tab, so each later Ui.next sees only what the test's
 * own taps start. Ui.click and the other helpers idle the main looper after acting, so fragment
 * switches, server replies and recorded starts have settled before each assertion.
 */
package com.jaltatix.sleep

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.clj.fastble.StandInBed
import com.jaltatix.sleep.TestSupport.idle
import com.jaltatix.sleep.activity.*
import com.jaltatix.sleep.fragment.*
import com.jaltatix.sleep.server.StandInServer
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import zzw.library.util.PreferenceUtils
import java.io.File
import java.nio.file.Files

/** Screen probes of the main-screen and Mine-screen tests. */
internal object Ui {
    /**
     * Index n names the fragment of tabs[n]; the first test checks that the fragment under tag i
     * has the type of tab i.
     */
    val tags = listOf("one", "two", "three", "four")
    /**
     * These are the clickable bottom-bar containers, in the same order as tags.
     */
    val tabs = listOf(R.id.ll_homepage, R.id.ll_heart, R.id.ll_device, R.id.ll_mine)
    /**
     * The default tab 0 clicks the first tab again, which must leave it shown.
     */
    fun main(tab: Int = 0) = Robolectric.buildActivity(MainActivity::class.java).setup().also {
        idle(); while (next() != null) Unit // its permission request
        click(it.get().window.decorView, tabs[tab])
    }
    /**
     * Both !! and requireView throw, so asking for a tab that was never opened fails at once
     * instead of returning null.
     */
    fun tab(m: ActivityController<MainActivity>, n: Int) = m.get().supportFragmentManager.findFragmentByTag(tags[n])!!.requireView()
    /**
     * setup() takes the activity through creation to a visible, resumed state; idle() then runs
     * the work it posted.
     */
    fun <A : Activity> open(cls: Class<A>, i: Intent? = null): A = Robolectric.buildActivity(cls, i).setup().get().also { idle() }
    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * Returns performClick's result, true only when a listener handled the click.
     */
    fun click(v: View, id: Int) = v.findViewById<View>(id).performClick().also { idle() }
    /**
     * Each call removes one recorded activity start, and returns null once none are left.
     */
    fun next(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    /** Lays the list out; its row views. */
    fun rows(v: View, id: Int): List<View> = v.findViewById<RecyclerView>(id).run {
        // RecyclerView creates row views only during layout, so the list is measured 1080 wide and
        // at most 4000 high and then laid out. Only rows that fit are children, so rows past 4000
        // would be missing.
        measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(4000, AT_MOST)); layout(0, 0, 1080, measuredHeight)
        (0 until childCount).map { getChildAt(it) }
    }
    /** Waits for Glide's picture; true when it is not the error image. */
    fun loaded(iv: ImageView, error: Int): Boolean {
        // Polls up to 100 times, 50 ms apart, about 5 seconds, and idles between polls so Glide's
        // main-thread delivery can run. It returns on the first drawable it sees.
        repeat(100) { if (iv.drawable != null) return shadowOf(iv.drawable).createdFromResId != error; Thread.sleep(50); idle() }
        // If no drawable ever appears, the image counts as not loaded.
        return false
    }
}

/** The main screen's tabs, Mine, sleep data and its report screen. */
@RunWith(RobolectricTestRunner::class)
class MainTabsTest {
    /**
     * Each test starts with freshly seeded server data, a reset bed and PHONE logged in.
     */
    @Before fun setUp() { TestSupport.fresh(); TestSupport.login() }

    /**
     * Tabs are visited in the order 1, 2, 3, 0, 2, so each tab is entered from another one, and
     * tab 2 is entered a second time after it already exists hidden.
     */
    @Test fun fourTabsSwitchByHideShowWithIconAndColour() {
        val m = Ui.main().get()
        val types = listOf(HelpSleepFragment::class, SleepDataFragment::class, DeviceControlFragment::class, MineFragment::class)
        val icons = listOf(R.id.ivMain to R.mipmap.img_helpsleep, R.id.ivHeart to R.mipmap.img_heart_rate, R.id.ivDevice to R.mipmap.img_device, R.id.ivMine to R.mipmap.img_mine)
        val lit = listOf(R.mipmap.img_helpsleep_selected, R.mipmap.img_heart_rate_selected, R.mipmap.img_device_selected, R.mipmap.img_mine_selected)
        val labels = listOf(R.id.tvMain, R.id.tvHeart, R.id.tvDevice, R.id.tvMine)
        for (to in listOf(1, 2, 3, 0, 2)) {
            Ui.click(m.window.decorView, Ui.tabs[to])
            for (i in 0..3) {
                val f = m.supportFragmentManager.findFragmentByTag(Ui.tags[i])
                // The chosen tab's fragment must have the right type and be visible; any other
                // tab's fragment is either not yet created or hidden.
                assertTrue(if (i == to) types[i].isInstance(f) && !f!!.isHidden else f == null || f.isHidden)
                // Each icon's drawable must come from the selected resource on the current tab and
                // from the normal resource on every other tab.
                assertEquals(if (i == to) lit[i] else icons[i].second, shadowOf(m.findViewById<ImageView>(icons[i].first).drawable).createdFromResId)
                val colour = if (i == to) R.color.bottomMenuSelectedFontColor else R.color.bottomMenuNormalFontColor
                assertEquals(m.getColor(colour), m.findViewById<TextView>(labels[i]).currentTextColor)
            }
        }
        // Once all four tabs have been visited, every tag still resolves.
        assertTrue(Ui.tags.all { m.supportFragmentManager.findFragmentByTag(it) != null }) // hidden, not removed
    }

    @Test fun mineShowsUserAndPartsAndOpensEveryEntry() {
        // The relative path names a file the server serves; loaded() below passes only if Mine
        // shows something other than head_empty.
        PreferenceUtils.putString("headImg", "files/img/avatar1.png") // as LoginActivity stores it
        // Connects through BleControlCenter first, so the status frames sent below arrive over a
        // live connection.
        TestSupport.connectBed()
        val m = Ui.main(3)
        val v = Ui.tab(m, 3)
        // The nickname comes from the server's data for PHONE, the user logged in by setUp.
        assertEquals("小眠", Ui.text(v, R.id.tvNickName))
        assertTrue(Ui.loaded(v.findViewById(R.id.iv_head), R.mipmap.head_empty))
        // Each list is spread after 0x24 into one status frame. The rows checked next follow the
        // order sent, and the fourth becomes 未知设备.
        listOf(listOf(0, 6, 1, "B1"), listOf(1, 7, 0, "S1"), listOf(2, 3, 1, "C1"), listOf(3, 2, 1, "H1")).forEach { StandInBed.get().sendStatus(0x24, *it.toTypedArray()) }
        idle()
        val rows = Ui.rows(v, R.id.rv_data_list)
        assertEquals(listOf("智能灯泡", "智能沙发", "智能窗帘", "未知设备"), rows.map { Ui.text(it, R.id.tv_deviceTypeName) })
        // The first three rows each open their control screen with devicePart equal to the row
        // index; the default of -1 exposes a missing extra.
        for ((i, cls) in listOf(BulbControlActivity::class, SofaControlActivity::class, CurtainControlActivity::class).withIndex()) {
            rows[i].performClick()
            assertEquals(cls.java.name to i, Ui.next()!!.run { component!!.className to getIntExtra("devicePart", -1) })
        }
        // The unknown device starts no activity and only shows a toast.
        rows[3].performClick()
        assertEquals(null to "不支持控制的设备类型", Ui.next() to Ui.toast())
        // mapOf keeps insertion order, so the entries are clicked top to bottom. Each click must
        // start exactly the listed activity, and next() removes that record before the following
        // check.
        mapOf(R.id.ivSetting to BaseSettingActivity::class, R.id.ll_mode to ModeSettingActivity::class, R.id.ll_snore to SnoreActivity::class,
            R.id.ll_inflation to InflationActivity::class, R.id.ll_awaken to AutoAwakenActivity::class, R.id.ll_security to SecurityCenterActivity::class,
            R.id.ll_feedback to FeedbackActivity::class, R.id.cl_check to IntelligentDetectionActivity::class, R.id.cl_hot to HotActivity::class,
            R.id.cl_friends to RelativesActivity::class, R.id.addDevice to DeviceInternetActivity::class, R.id.tvChangeAccount to LoginActivity::class
        ).forEach { (id, cls) -> Ui.click(v, id); assertEquals(cls.java.name, Ui.next()?.component?.className) }
        // After the last entry, tvChangeAccount, has opened LoginActivity, MainActivity must be
        // finishing.
        assertTrue(m.get().isFinishing)
    }

    /**
     * The empty nickname is stored after setUp's login and before the screen is built, so Mine
     * must fall back to the account PHONE.
     */
    @Test fun mineShowsAccountWithoutNickname() {
        PreferenceUtils.putString("nickName", "")
        val v = Ui.tab(Ui.main(3), 3)
        assertEquals(TestSupport.PHONE, Ui.text(v, R.id.tvNickName))
    }

    private fun texts(v: View, vararg ids: Int) = ids.map { Ui.text(v, it) }
    /**
     * isLeft is passed as a Boolean extra, and userId as a Long.
     */
    private fun report(userId: Long, left: Boolean) = Ui.open(SleepReportActivity::class.java, Intent().putExtra("userId", userId).putExtra("isLeft", left))
    /**
     * Order: left score, left rating, right score, right rating.
     */
    private val grades = intArrayOf(R.id.tvLeftGrade, R.id.tvLeftEvaluate, R.id.tvRightGrade, R.id.tvRightEvaluate)

    @Test fun sleepDataTabShowsLastNightAndLiveVitals() {
        TestSupport.connectBed()
        val v = Ui.tab(Ui.main(1), 1)
        // The seed data gives last night's left side 86 (优秀) and right side 72 (良好).
        assertEquals(listOf("86", "优秀", "72", "良好"), texts(v, *grades))
        val vitals = intArrayOf(R.id.leftHeartValue, R.id.tvRightHeartValue, R.id.leftBreathValue, R.id.tvRightBreathValue)
        // The four values of the 0x21 frame land in order on left heart, right heart, left breath
        // and right breath: 62, 70, 14, 16.
        StandInBed.get().sendStatus(0x21, 62, 70, 14, 16); idle()
        assertEquals(listOf("62", "70", "14", "16"), texts(v, *vitals))
        // Once the connection is gone, every vital must fall back to "--".
        StandInBed.get().dropConnection(); idle()
        assertEquals(List(4) { "--" }, texts(v, *vitals))
        // Both tiles open the report for user 1. The first next() is ll_1's start with isLeft
        // false, and the second is ll_0's with true; extras.get returns null for a missing extra
        // instead of a default.
        Ui.click(v, R.id.ll_0); Ui.click(v, R.id.ll_1) // next() gives the latest first
        assertEquals(listOf(false, true).map { Triple(SleepReportActivity::class.java.name, 1L, it) },
            listOf(Ui.next()!!, Ui.next()!!).map { Triple(it.component!!.className, it.getLongExtra("userId", 0), it.extras!!.get("isLeft")) })
    }

    /**
     * Rewrites the seed so that left 86 becomes 59 and right 72 becomes 0. Then 59 must read 及格,
     * and 0 must show as 00 with 暂无评分.
     */
    @Test fun zeroIsNoGradeAndFiftyNineIsPass() {
        val dir = Files.createTempDirectory("seed").toFile()
        // The quoted form changes only string values that are exactly 86 or 72.
        File(dir, "seed.json").writeText(File("stubs/server/seed.json").readText().replace("\"86\"", "\"59\"").replace("\"72\"", "\"0\""))
        // setUp has already started the server with the normal seed, so fresh() and login() run
        // again after this property points the restart at the edited copy.
        System.setProperty("sleep.server.dir", dir.path)
        try {
            TestSupport.fresh(); TestSupport.login()
            assertEquals(listOf("59", "及格", "00", "暂无评分"), texts(Ui.tab(Ui.main(1), 1), *grades))
        } finally {
            // Runs even if an assertion fails, so later tests start from the normal seed.
            System.clearProperty("sleep.server.dir"); StandInServer.stop()
        }
    }

    /**
     * User 1's right side shows the same 72 and 良好 as the sleep-data tab, and six nights averaging
     * 71.
     */
    @Test fun reportScreenShowsOneSideFromServer() {
        val a = report(1, false)
        val v = a.window.decorView
        assertEquals(listOf("72", "良好", "深睡\n110分钟", "心率 平均64 · 最低60 · 最高70 次/分", "呼吸 平均16 · 最低14 · 最高17 次/分", "平均 71 分 · 共 6 晚"),
            texts(v, R.id.tv_grade, R.id.tv_evaluate, R.id.tv_deep, R.id.tv_heart, R.id.tv_breath, R.id.tv_week_average))
        assertEquals("入睡 23:20 · 起床 07:00 · 睡眠 6小时50分", Ui.text(v, R.id.tv_sleep_time))
        // Only the prefix is checked, so the monthly number itself is not pinned here.
        assertTrue(Ui.text(v, R.id.tv_month_average).startsWith("平均 "))
        Ui.click(v, R.id.iv_back)
        assertTrue(a.isFinishing)
    }

    /**
     * Logs in as 13800000004, the user with userId 4, who has no device.
     */
    @Test fun reportTellsNoDevice() {
        TestSupport.login("13800000004")
        assertEquals("暂无设备", Ui.text(report(4, true).window.decorView, R.id.tv_evaluate))
    }
}
