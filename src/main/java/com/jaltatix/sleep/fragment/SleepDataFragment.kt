/*
 * Shows a left/right sleep dashboard with live heart and breath values from BLE events and today's
 * sleep grades from the presenter. initView sets up the views, reads userId and asks the presenter
 * for the user's devices. setUserDeviceList keeps the first device, and getSleepReport then
 * requests today's report by that device's mac. setSleepReport turns each side's grade into a
 * label and colour. bleConEvent copies values from the DeviceBean singleton and starts or stops
 * the two charts, and two flags track which charts are drawing so that startDraw is called once
 * per run.
 */
package com.jaltatix.sleep.fragment

import android.content.Intent
import android.util.Log
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.jaltatix.sleep.R
import com.jaltatix.sleep.activity.SleepReportActivity
import com.jaltatix.sleep.contract.SleepDataContract
import com.jaltatix.sleep.presenter.SleepDataPresenter
import com.jaltatix.sleep.view.BrokenLineChartView

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import zzw.library.base.BaseMvpFragment
import zzw.library.bean.AWeekReportBean
import zzw.library.bean.BedHeartRateReport
import zzw.library.bean.BleEvent
import zzw.library.bean.DeviceBean
import zzw.library.bean.SleepReportBean
import zzw.library.bean.StatisticsDataBean
import zzw.library.bean.UserDeviceBean
import zzw.library.util.PreferenceUtils

class SleepDataFragment : BaseMvpFragment<SleepDataPresenter>(), SleepDataContract.SleepDataView {

    /**
     * True while the heart chart is drawing. It stops later events from calling startDraw again,
     * and it is cleared only when both heart values drop to zero or below.
     */
    private var isStartDraw = false
    private var isStartBreathDraw = false
    private var userDeviceBean: UserDeviceBean? = null
    private var userId: Long = 0
    private var deviceData = arrayListOf<UserDeviceBean>()
    /**
     * Each of these fields is read once, when the fragment is built. A fragment kept past midnight
     * still requests the earlier day.
     */
    private val year = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Calendar.MONTH counts from zero, so one is added to get a month number from 1 to 12.
     */
    private val month = Calendar.getInstance().get(Calendar.MONTH) + 1
    private val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
    /**
     * Nothing is zero-padded, so month 3 and day 5 give "-3-5" rather than "-03-05".
     */
    private val date: String = "$year-$month-$day"

    /**
     * The layout request is also where the fragment subscribes. The isRegistered check stops a
     * second call from registering it twice, which EventBus rejects with an exception.
     */
    override fun getLayoutId(): Int {
        // Subscribe to BLE events as soon as the layout is requested
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        return R.layout.fragment_sleep_data
    }

    override fun initView() {
        val font = ResourcesCompat.getFont(requireContext(), R.font.din_medium)
        requireView().findViewById<TextView>(R.id.tvLeftGrade).typeface = font
        requireView().findViewById<TextView>(R.id.tvRightGrade).typeface = font
        // A maximum of 30 matches the top of the yAxis labels, which run from 30 down to 0.
        requireView().findViewById<BrokenLineChartView>(R.id.lineChartBreath).setMax(30)
        requireView().findViewById<BrokenLineChartView>(R.id.lineChartBreath).setYAxisData(yAxis)
        // Both cards open the same report screen, and isLeft tells it which side to show. The
        // userId is read from preferences again on each click.
        requireView().findViewById<LinearLayout>(R.id.ll_0).setOnClickListener {
            val intent = Intent(activity, SleepReportActivity::class.java)
            intent.putExtra("userId", PreferenceUtils.getLong("userId"))
            intent.putExtra("isLeft", true)
            startActivity(intent)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_1).setOnClickListener {
            val intent = Intent(activity, SleepReportActivity::class.java)
            intent.putExtra("userId", PreferenceUtils.getLong("userId"))
            intent.putExtra("isLeft", false)
            startActivity(intent)
        }
        // userId has to be set before getDeviceList runs, because the presenter request uses it.
        userId = PreferenceUtils.getLong("userId")
        getDeviceList()
    }

    override fun initData() {
        // The view moves down by 35% of its own height. With REVERSE and a large repeat count, it
        // moves back and forth nearly without end.
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0.35F
        )
        animation.duration = 1500
        animation.fillAfter = false
        animation.repeatCount = 9999
        animation.repeatMode = Animation.REVERSE
        requireView().findViewById<LinearLayout>(R.id.ll_0).startAnimation(animation)
        // Both cards share one Animation object, so they move in step.
        requireView().findViewById<LinearLayout>(R.id.ll_1).startAnimation(animation)
    }

    private fun getDeviceList() {
        // The list is cleared before reloading because setUserDeviceList appends to it. Without
        // the clear, a second load would hold every device twice.
        deviceData.clear()
        presenter.getUserDeviceList(userId)
    }

    private fun getSleepReport() {
        // If there is no device, no report is requested and the grade views keep their current
        // text.
        userDeviceBean?.run {
            presenter.getSleepReport(date, mac)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bleConEvent(conEvent: BleEvent) {
        if (conEvent.isConnect) {

            // The values are shown as raw integers from the singleton, including zero.
            requireView().findViewById<TextView>(R.id.leftHeartValue).text =
                DeviceBean.getInstance().lHeartBeat.toString()

            requireView().findViewById<TextView>(R.id.tvRightHeartValue).text =
                DeviceBean.getInstance().rHeartBeat.toString()

            requireView().findViewById<TextView>(R.id.leftBreathValue).text =
                DeviceBean.getInstance().lBreathFreq.toString()

            requireView().findViewById<TextView>(R.id.tvRightBreathValue).text =
                DeviceBean.getInstance().rBreathFreq.toString()
            // The heart chart runs while either side has a positive heart rate. For example, left
            // 0 and right 62 starts it once, and a later reading of 0 and 0 stops it and clears
            // the flag so the next positive value can restart it.
            if (DeviceBean.getInstance().lHeartBeat > 0 || DeviceBean.getInstance().rHeartBeat > 0) {
                if (!isStartDraw) {
                    requireView().findViewById<BrokenLineChartView>(R.id.lineChart).startDraw()
                    isStartDraw = true
                }
            } else {
                requireView().findViewById<BrokenLineChartView>(R.id.lineChart).stopDraw()
                isStartDraw = false
            }

            // The breath chart follows the same rule, using the two breath frequencies and its own
            // flag.
            if (DeviceBean.getInstance().lBreathFreq > 0 || DeviceBean.getInstance().rBreathFreq > 0) {
                if (!isStartBreathDraw) {
                    requireView().findViewById<BrokenLineChartView>(R.id.lineChartBreath).startDraw()
                    isStartBreathDraw = true
                }
            } else {
                requireView().findViewById<BrokenLineChartView>(R.id.lineChartBreath).stopDraw()
                isStartBreathDraw = false
            }
        } else {
            // On disconnect, both charts stop, the singleton's bleDevice is cleared and all four
            // readings show "--".
            requireView().findViewById<BrokenLineChartView>(R.id.lineChart).stopDraw()
            requireView().findViewById<BrokenLineChartView>(R.id.lineChartBreath).stopDraw()
            DeviceBean.getInstance().bleDevice = null
            requireView().findViewById<TextView>(R.id.leftHeartValue).text = "--"
            requireView().findViewById<TextView>(R.id.tvRightHeartValue).text = "--"
            requireView().findViewById<TextView>(R.id.leftBreathValue).text = "--"
            requireView().findViewById<TextView>(R.id.tvRightBreathValue).text = "--"
        }
    }

    override fun setSleepReport(data: SleepReportBean) {
        data?.run {
            Log.d("首页", "右床睡眠评分：${data.right.grade}")
            // parseInt throws NumberFormatException if a grade string is not a plain integer, and
            // that stops the whole update.
            val left = Integer.parseInt(data.left.grade)
            val right = Integer.parseInt(data.right.grade)

            // Zero means no grade. Non-zero scores outside 50..100 read as a low grade.
            if (left == 0) {
                // The zero branch sets no colour, so the label keeps whatever colour an earlier
                // report gave it.
                requireView().findViewById<TextView>(R.id.tvLeftGrade).text = "00"
                requireView().findViewById<TextView>(R.id.tvLeftEvaluate).text = getString(R.string.noGrade)
            } else {

                // The grade text is shown exactly as the server sent it, while the parsed number
                // only picks the label. For example, 72 picks good in the 3C7DFE colour.
                requireView().findViewById<TextView>(R.id.tvLeftGrade).text = data.left.grade
                if (left in 80..100) {
                    requireView().findViewById<TextView>(R.id.tvLeftEvaluate).text = getString(R.string.excellent)
                    requireView().findViewById<TextView>(R.id.tvLeftEvaluate)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorGreen))
                } else if (left in 60..79) {
                    requireView().findViewById<TextView>(R.id.tvLeftEvaluate).text = getString(R.string.good)
                    requireView().findViewById<TextView>(R.id.tvLeftEvaluate)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.color3C7DFE))
                } else if (left in 50..59) {
                    requireView().findViewById<TextView>(R.id.tvLeftEvaluate).text = getString(R.string.pass)
                    requireView().findViewById<TextView>(R.id.tvLeftEvaluate)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorD7DBE6))
                } else {
                    requireView().findViewById<TextView>(R.id.tvLeftEvaluate).text = getString(R.string.scr_low_grade)
                    requireView().findViewById<TextView>(R.id.tvLeftEvaluate)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite50))
                }
            }
            // The right side uses the same rules as the left, with its own views.
            if (right == 0) {
                requireView().findViewById<TextView>(R.id.tvRightGrade).text = "00"
                requireView().findViewById<TextView>(R.id.tvRightEvaluate).text = getString(R.string.noGrade)
            } else {
                requireView().findViewById<TextView>(R.id.tvRightGrade).text = data.right.grade
                if (right in 80..100) {
                    requireView().findViewById<TextView>(R.id.tvRightEvaluate).text = getString(R.string.excellent)
                    requireView().findViewById<TextView>(R.id.tvRightEvaluate)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorGreen))
                } else if (right in 60..79) {
                    requireView().findViewById<TextView>(R.id.tvRightEvaluate).text = getString(R.string.good)
                    requireView().findViewById<TextView>(R.id.tvRightEvaluate)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.color3C7DFE))
                } else if (right in 50..59) {
                    requireView().findViewById<TextView>(R.id.tvRightEvaluate).text = getString(R.string.pass)
                    requireView().findViewById<TextView>(R.id.tvRightEvaluate)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorD7DBE6))
                } else {
                    requireView().findViewById<TextView>(R.id.tvRightEvaluate).text = getString(R.string.scr_low_grade)
                    requireView().findViewById<TextView>(R.id.tvRightEvaluate)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite50))
                }
            }
        }
    }

    /**
     * All returned devices are kept in deviceData, but only the first one drives the sleep report.
     */
    override fun setUserDeviceList(data: List<UserDeviceBean>) {
        if (data.isNotEmpty()) {
            Log.d("睡眠报告", data.size.toString())
            deviceData.addAll(data)
            userDeviceBean = data[0]
            getSleepReport()
        } else {
            // An empty list clears the device, but the grade views keep the text from any earlier
            // report.
            userDeviceBean = null
        }
    }

    /**
     * This screen ignores these contract callbacks, so their data is dropped.
     */
    override fun setBedHeartBreathData(data: BedHeartRateReport) {

    }

    override fun setStatisticsData(data: StatisticsDataBean) {
    }

    override fun setAMonthReport(data: List<AWeekReportBean>) {
    }

    override fun setAWeekReport(data: List<AWeekReportBean>) {
    }

    /**
     * This is a property initializer, so it runs while the fragment is built and the list is ready
     * before initView reads it. The labels run top to bottom to match the setMax(30) scale.
     */
    private val yAxis = arrayListOf("30", "20", "10", "0")
}
