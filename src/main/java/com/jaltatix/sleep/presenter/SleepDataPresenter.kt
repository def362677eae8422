/*
 * Each getter makes one server call through the private load, which fixes the tag and passes
 * toastError false. Failures are therefore only logged, and the view simply gets no setter call.
 */
package com.jaltatix.sleep.presenter

import com.jaltatix.sleep.contract.SleepDataContract

import io.reactivex.Observable

import zzw.library.App

/** Sleep data loads; each result that passes NetUtil's check goes to its setter. */
class SleepDataPresenter : SleepDataContract.SleepDataPresenter() {

    private val tag = "sleepData"

    private fun <T : Any> load(call: Observable<T>, next: (T) -> Unit) = call.load(mCompositeDisposable, tag, false, next)

    override fun getStatisticsData(sleepReportId: Long) {
        // Statistics, heart/breath and report results skip their setter when data is null. Week,
        // month and device-list results pass data on as it is.
        load(App.app().getBpService().getStatisticsData(sleepReportId)) { t -> t.data?.let { mView.setStatisticsData(it) } }
    }

    override fun getUserDeviceList(userId: Long) {
        // Same endpoint as DevicePresenter.userDeviceList, but here the caller supplies the user
        // id.
        load(App.app().getBpService().userDeviceList(userId)) { mView.setUserDeviceList(it.data) }
    }

    override fun getBedHeartBreathData(beginTime: String, endTime: String, mac: String) {
        load(App.app().getBpService().getBedHeartBreathData(beginTime, endTime, mac)) { t -> t.data?.let { mView.setBedHeartBreathData(it) } }
    }

    override fun getSleepReport(date: String, mac: String) {
        load(App.app().getBpService().getSleepReport(date, mac)) { t -> t.data?.let { mView.setSleepReport(it) } }
    }

    override fun getAWeekReport(date: String, deviceId: Long) {
        load(App.app().getBpService().getAWeekReport(date, deviceId)) { mView.setAWeekReport(it.data) }
    }

    override fun getAMonthReport(mac: String, month: String, year: String) {
        load(App.app().getBpService().getAMonthReport(mac, month, year)) { mView.setAMonthReport(it.data) }
    }
}
