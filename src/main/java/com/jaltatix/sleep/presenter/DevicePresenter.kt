package com.jaltatix.sleep.presenter

import android.util.Log

import com.jaltatix.sleep.ble.BleControlCenter
import com.jaltatix.sleep.contract.DeviceControlContract
import com.jaltatix.sleep.utils.BaseObserver

import zzw.library.App
import zzw.library.bean.UserDeviceBean
import zzw.library.http.api.RowsWrapper
import zzw.library.http.api.RowsWrapperList
import zzw.library.util.PreferenceUtils
import zzw.library.util.RxUtil
import zzw.library.util.ToastUtil

/**
 * BLE senders go to BleControlCenter and never touch mView: nine device screens hold this
 * presenter without being DeviceViews. Only DeviceControlFragment (a DeviceView) asks for the
 * results that reach mView; userDeviceBind (ScanBleActivity) only toasts.
 */
class DevicePresenter : DeviceControlContract.DevicePresenter() {

    private val tag = "device"

    override fun sendHardnessByBle(leftTop: Int, rightTop: Int, leftBottom: Int, rightBottom: Int): Int =
        BleControlCenter.setHardness(leftTop, rightTop, leftBottom, rightBottom)

    override fun sendLiftingByBle(leftTop: Int, rightTop: Int, leftBottom: Int, rightBottom: Int): Int =
        BleControlCenter.setLifting(leftTop, rightTop, leftBottom, rightBottom)

    override fun sendNetConfig(account: String, password: String): Int = BleControlCenter.sendWifi(account, password)

    override fun sendHeatingGearByBle(gear: Int): Int = BleControlCenter.setHeating(gear)

    override fun userDeviceList() {
        App.app().getBpService().userDeviceList(PreferenceUtils.getLong("userId"))
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapperList<UserDeviceBean>>(mCompositeDisposable) {
                override fun onComplete() {}

                override fun onNext(t: RowsWrapperList<UserDeviceBean>) {
                    if (!check(t)) return
                    mView.setUserDeviceList(t.getData())
                }

                override fun onError(e: Throwable) {
                    Log.v(tag, "userDeviceList error====" + e.message)
                }
            })
    }

    override fun userDeviceBind(mac: String, userId: Long, deviceType: String, deviceVersion: String, friendlyName: String, blueName: String) {
        App.app().getBpService().userDeviceBind(mac, userId, deviceType, deviceVersion, friendlyName, blueName)
            .compose(RxUtil.io2main())
            .subscribe(stringObserver { ToastUtil.showMessage(it.msg) })
    }

    override fun userDeviceUnBind(userId: Long, deiceId: String) {
        App.app().getBpService().userDeviceUnBind(userId, deiceId)
            .compose(RxUtil.io2main())
            .subscribe(stringObserver { mView.success() })
    }

    override fun setMotorStrength(leftTop: String, rightTop: String, leftBottom: String, rightBottom: String, deviceId: Long) {
        App.app().getBpService().setMotorStrength(leftTop, rightTop, leftBottom, rightBottom, deviceId)
            .compose(RxUtil.io2main())
            .subscribe(stringObserver { mView.sendCmdSuccess() })
    }

    override fun setPressure(leftTop: String, rightTop: String, leftBottom: String, rightBottom: String, deviceId: Long) {
        App.app().getBpService().setPressure(leftTop, rightTop, leftBottom, rightBottom, deviceId)
            .compose(RxUtil.io2main())
            .subscribe(stringObserver { mView.sendCmdSuccess() })
    }

    /** Runs onSuccess for a code-200 answer; other codes are handled by check (toast, or Login on 401). */
    private fun stringObserver(onSuccess: (RowsWrapper<String>) -> Unit) =
        object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {
            override fun onComplete() {}

            override fun onNext(t: RowsWrapper<String>) {
                if (check(t)) onSuccess(t)
            }

            override fun onError(e: Throwable) {
                Log.v(tag, "error====" + e.message)
                ToastUtil.showMessage(e.message)
            }
        }
}
