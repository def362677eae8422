/*
 * Sends bed commands (hardness, lifting, heating gear, Wi-Fi credentials) to BleControlCenter
 * synchronously and hands its Int straight back to the caller. Device-account and motor settings
 * go to the server through the shared load helper, tied to mCompositeDisposable. Server results
 * reach the view only through the callbacks below.
 */
package com.jaltatix.sleep.presenter

import com.jaltatix.sleep.ble.BleControlCenter
import com.jaltatix.sleep.contract.DeviceControlContract

import zzw.library.App
import zzw.library.util.PreferenceUtils
import zzw.library.util.ToastUtil

/**
 * BLE senders go to BleControlCenter and never touch mView: nine device screens hold this
 * presenter without being DeviceViews. Only DeviceControlFragment (a DeviceView) asks for the
 * results that reach mView; userDeviceBind (ScanBleActivity) only toasts.
 */
class DevicePresenter : DeviceControlContract.DevicePresenter() {

    /**
     * Log tag that load uses for its onComplete and error lines.
     */
    private val tag = "device"

    /**
     * The four values are passed on in left-top, right-top, left-bottom, right-bottom order, and
     * BleControlCenter's result is returned unchanged for the caller to interpret.
     */
    override fun sendHardnessByBle(leftTop: Int, rightTop: Int, leftBottom: Int, rightBottom: Int): Int =
        BleControlCenter.setHardness(leftTop, rightTop, leftBottom, rightBottom)

    override fun sendLiftingByBle(leftTop: Int, rightTop: Int, leftBottom: Int, rightBottom: Int): Int =
        BleControlCenter.setLifting(leftTop, rightTop, leftBottom, rightBottom)

    override fun sendNetConfig(account: String, password: String): Int = BleControlCenter.sendWifi(account, password)

    override fun sendHeatingGearByBle(gear: Int): Int = BleControlCenter.setHeating(gear)

    override fun userDeviceList() {
        // The user id is read from the "userId" preference, not passed in. toastError is false, so
        // a failed load is only logged and the view gets no list.
        App.app().getBpService().userDeviceList(PreferenceUtils.getLong("userId"))
            .load(mCompositeDisposable, tag, false) { mView.setUserDeviceList(it.getData()) }
    }

    override fun userDeviceBind(mac: String, userId: Long, deviceType: String, deviceVersion: String, friendlyName: String, blueName: String) {
        // toastError is true, so a network failure is toasted as well as logged.
        App.app().getBpService().userDeviceBind(mac, userId, deviceType, deviceVersion, friendlyName, blueName)
            .load(mCompositeDisposable, tag, true) { ToastUtil.showMessage(it.msg) }
    }

    override fun userDeviceUnBind(userId: Long, deviceId: String) {
        App.app().getBpService().userDeviceUnBind(userId, deviceId)
            .load(mCompositeDisposable, tag, true) { mView.success() }
    }

    override fun setMotorStrength(leftTop: String, rightTop: String, leftBottom: String, rightBottom: String, deviceId: Long) {
        // These go to the server rather than over BLE, with values as Strings and a deviceId.
        // Motor strength and pressure both answer with sendCmdSuccess, so the view cannot tell
        // which one finished.
        App.app().getBpService().setMotorStrength(leftTop, rightTop, leftBottom, rightBottom, deviceId)
            .load(mCompositeDisposable, tag, true) { mView.sendCmdSuccess() }
    }

    override fun setPressure(leftTop: String, rightTop: String, leftBottom: String, rightBottom: String, deviceId: Long) {
        App.app().getBpService().setPressure(leftTop, rightTop, leftBottom, rightBottom, deviceId)
            .load(mCompositeDisposable, tag, true) { mView.sendCmdSuccess() }
    }
}
