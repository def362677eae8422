/*
 * Defines the MVP contract for the sleep data screen: the presenter fetches the device list, heart
 * rate and breathing data, statistics, and nightly, weekly and monthly reports, and each result
 * returns through its own SleepDataView setter. The report calls are keyed differently: by mac, by
 * deviceId, or by a sleepReportId. Dates, months and years are passed as Strings.
 */
package com.jaltatix.sleep.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.AWeekReportBean
import zzw.library.bean.BedHeartRateReport
import zzw.library.bean.SleepReportBean
import zzw.library.bean.StatisticsDataBean
import zzw.library.bean.UserDeviceBean

interface SleepDataContract {
    abstract class SleepDataPresenter : BaseMvpPresenter<SleepDataView>() {

        /**
         * 获取状态统计数据
         */
        abstract fun getStatisticsData(sleepReportId: Long)

        /**
         * 查询床垫设备
         */
        abstract fun getUserDeviceList(userId:Long)

        /**
         * 心率、呼吸
         */
        abstract fun getBedHeartBreathData(beginTime:String,endTime:String,mac:String)

        /**
         * 查询昨夜睡眠报表
         */
        abstract fun getSleepReport(date:String,mac:String)

        /**
         * 查询最近1周睡眠报表
         */
        abstract fun getAWeekReport(date:String,deviceId:Long)

        /**
         * 查询最近1个月睡眠报表
         */
        abstract fun getAMonthReport(mac:String,month:String,year:String)
    }

    /**
     * Weekly and monthly reports share the AWeekReportBean list type, so a view must not tell them
     * apart by data type.
     */
    interface SleepDataView : BaseMvpView {


        /**
         * Receives the single BedHeartRateReport for the time window given to
         * getBedHeartBreathData.
         */
        fun setBedHeartBreathData(data:BedHeartRateReport)

        /**
         * 返回状态统计数据
         */
        fun setStatisticsData(data: StatisticsDataBean)

        /**
         * Receives the device list that getUserDeviceList requests for a given userId.
         */
        fun setUserDeviceList(data: List<UserDeviceBean>)

        /**
         * 最近1周睡眠数据
         */
        fun setAWeekReport(data: List<AWeekReportBean>)

        /**
         * 最近1个月睡眠数据
         */
        fun setAMonthReport(data: List<AWeekReportBean>)

        /**
         * 昨夜睡眠数据
         */
        fun setSleepReport(data: SleepReportBean)
    }

}
