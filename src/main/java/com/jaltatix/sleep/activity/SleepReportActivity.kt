/*
 * Loads one side's sleep data through SleepDataPresenter in a chain. The user's device list comes
 * first; then, for its first device, come last night's report, the week and month reports and the
 * heart and breath samples. Statistics are fetched once the report gives an id. Each setter picks
 * data.left or data.right by isLeft and fills only its own views, so replies may arrive in any
 * order.
 */
package com.jaltatix.sleep.activity

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.jaltatix.sleep.R
import com.jaltatix.sleep.contract.SleepDataContract
import com.jaltatix.sleep.presenter.SleepDataPresenter

import kotlinx.android.synthetic.main.activity_sleep_report.*

import java.util.Calendar
import java.util.Locale

import zzw.library.base.BaseMvpActivity
import zzw.library.bean.AWeekReportBean
import zzw.library.bean.BedHeartRateReport
import zzw.library.bean.SleepReportBean
import zzw.library.bean.StatisticsDataBean
import zzw.library.bean.UserDeviceBean
import zzw.library.util.StatusBarUtil

/**
 * One side ("isLeft") of the sleep data of a user ("userId") on that user's first device: last
 * night's grade and times, its status statistics and heart/breath samples, the last 7 nights and
 * this month. The night is keyed by the date it ended, built as SleepDataFragment builds it.
 */
class SleepReportActivity : BaseMvpActivity<SleepDataPresenter>(), SleepDataContract.SleepDataView {

    /**
     * Read once when the activity is built; every request uses this day.
     */
    private val today = Calendar.getInstance()
    private val year = today.get(Calendar.YEAR)
    private val month = today.get(Calendar.MONTH) + 1
    private val day = today.get(Calendar.DAY_OF_MONTH)
    /**
     * Month and day are not zero-padded here, unlike in noon().
     */
    private val date = "$year-$month-$day"
    private var isLeft = true

    override fun getLayoutId(): Int = R.layout.activity_sleep_report

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        tv_grade.typeface = ResourcesCompat.getFont(this, R.font.din_medium)
        tv_side.text = getString(if (isLeft) R.string.scr_left_side else R.string.scr_right_side, date)
        // A missing "userId" extra asks for user 0.
        presenter.getUserDeviceList(intent.getLongExtra("userId", 0L))
    }

    override fun initData() {
        isLeft = intent.getBooleanExtra("isLeft", true)
        iv_back.setOnClickListener { finish() }
    }

    override fun setUserDeviceList(data: List<UserDeviceBean>) {
        // With no device, no other request is made.
        if (data.isEmpty()) {
            tv_evaluate.text = getString(R.string.scr_no_device)
            return
        }
        // Only the first device is used; the sleep and month reports go by MAC, the week report by
        // deviceId.
        val device = data[0]
        presenter.getSleepReport(date, device.mac)
        presenter.getAWeekReport(date, device.deviceId)
        presenter.getAMonthReport(device.mac, month.toString(), year.toString())
        // The night that ended this morning lies between yesterday noon and today noon.
        val from = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        presenter.getBedHeartBreathData(noon(from), noon(today), device.mac)
    }

    /**
     * Zero-padded with Locale.US so digits stay ASCII; e.g. month index 2 and day 5 give "-03-05
     * 12:00:00" after the year.
     */
    private fun noon(c: Calendar): String = String.format(
        Locale.US, "%d-%02d-%02d 12:00:00",
        c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)
    )

    override fun setSleepReport(data: SleepReportBean) {
        // A missing side returns at once, leaving the views as they were.
        val side = (if (isLeft) data.left else data.right) ?: return
        // A missing or non-numeric grade counts as 0.
        val grade = side.grade?.toIntOrNull() ?: 0
        tv_grade.text = if (grade == 0) "00" else side.grade
        // E.g. 85 is excellent, 72 good and 55 pass; 1 to 49 and anything above 100 fall to the
        // low grade.
        val (text, color) = when (grade) {
            0 -> R.string.noGrade to R.color.colorWhite50
            in 80..100 -> R.string.excellent to R.color.colorGreen
            in 60..79 -> R.string.good to R.color.color3C7DFE
            in 50..59 -> R.string.pass to R.color.colorD7DBE6
            else -> R.string.scr_low_grade to R.color.colorWhite50
        }
        tv_evaluate.text = getString(text)
        tv_evaluate.setTextColor(ContextCompat.getColor(this, color))
        // Without a grade, the sleep time is not written.
        if (grade > 0) {
            // Minutes are split into hours and the rest, e.g. 455 gives 7 and 35.
            tv_sleep_time.text = getString(
                R.string.scr_sleep_time, side.bedTime, side.wakeTime,
                side.sleepMinutes / 60, side.sleepMinutes % 60
            )
        }
        // An id of 0 asks for no statistics.
        if (data.sleepReportId != 0L) presenter.getStatisticsData(data.sleepReportId)
    }

    override fun setStatisticsData(data: StatisticsDataBean) {
        val s = (if (isLeft) data.left else data.right) ?: return
        tv_deep.text = getString(R.string.scr_deep, s.deepMinutes)
        tv_light.text = getString(R.string.scr_light, s.lightMinutes)
        tv_awake.text = getString(R.string.scr_awake, s.awakeMinutes)
        tv_out_bed.text = getString(R.string.scr_out_of_bed, s.outOfBed)
        tv_turn_over.text = getString(R.string.scr_turn_over, s.turnOver)
        tv_snore.text = getString(R.string.scr_snore, s.snore)
    }

    override fun setBedHeartBreathData(data: BedHeartRateReport) {
        // A null sample list counts as empty.
        val samples = (if (isLeft) data.left else data.right).orEmpty()
        // Rates of 0 or below are dropped before averaging.
        tv_heart.text = rates(samples.map { it.heartRate }.filter { it > 0 }, R.string.scr_heart)
        tv_breath.text = rates(samples.map { it.breathRate }.filter { it > 0 }, R.string.scr_breath)
    }

    private fun rates(values: List<Int>, format: Int): String =
        if (values.isEmpty()) getString(R.string.sleep_value_none)
        else getString(format, Math.round(values.average()).toInt(), values.minOrNull(), values.maxOrNull())

    /** The grades of this side, "0" (no data) left out. */
    private fun grades(data: List<AWeekReportBean>): List<Int> =
        data.mapNotNull { (if (isLeft) it.left else it.right)?.grade?.toIntOrNull() }.filter { it > 0 }

    private fun average(data: List<AWeekReportBean>): String {
        val g = grades(data)
        return if (g.isEmpty()) getString(R.string.sleep_value_none)
        else getString(R.string.scr_average, Math.round(g.average()).toInt(), g.size)
    }

    override fun setAWeekReport(data: List<AWeekReportBean>) {
        tv_week_average.text = average(data)
        // Rebuilt from scratch on each reply, so nights never stack up.
        ll_week.removeAllViews()
        for (d in data) {
            val grade = (if (isLeft) d.left else d.right)?.grade?.toIntOrNull() ?: 0
            // The last two date parts lose leading zeros: a date ending "-03-05" is labelled
            // "3-5".
            val label = d.date?.split("-")?.takeLast(2)?.joinToString("-") { it.trimStart('0') }
            ll_week.addView(TextView(this).apply {
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                // An ungraded night shows "--".
                text = getString(R.string.scr_day, label, if (grade > 0) grade.toString() else "--")
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    override fun setAMonthReport(data: List<AWeekReportBean>) {
        // Uses the same averaging as the week, over the month's nights.
        tv_month_average.text = average(data)
    }
}
