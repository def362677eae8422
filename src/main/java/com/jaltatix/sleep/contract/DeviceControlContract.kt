/*
 * Defines the MVP contract between the device control screen and its presenter, with the presenter
 * bound to DeviceView through its BaseMvpPresenter type argument. The mattress commands for
 * hardness, lifting, heating and Wi-Fi setup return an Int status straight to the caller. The
 * device list, bind, unbind and calibration calls return nothing, so their results can reach the
 * screen only through DeviceView callbacks. The corner codes are Int for the Bluetooth commands
 * but String for the calibration calls.
 */
package com.jaltatix.sleep.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.UserDeviceBean

interface DeviceControlContract {
    /**
     * The unbind call takes deviceId as a String, while the calibration calls take it as a Long,
     * so callers holding one form must convert it.
     */
    abstract class DevicePresenter : BaseMvpPresenter<DeviceView>() {

        /**
         * 调整硬度
         * leftTop:    0：硬，1：适中，2：软
         * rightTop:   0：硬，1：适中，2：软
         * leftBottom: 0：硬，1：适中，2：软
         * rightBottom:0：硬，1：适中，2：软
         *
         */
        abstract fun sendHardnessByBle(leftTop:Int, rightTop: Int,leftBottom:Int,rightBottom:Int):Int
        /**
         * 调整升降
         * 0：适中，1：往上，2：往下
         * leftTop:    0：适中，1：往上，2：往下
         * rightTop:   0：适中，1：往上，2：往下
         * leftBottom: 0：适中，1：往上，2：往下
         * rightBottom:0：适中，1：往上，2：往下
         */
        abstract fun sendLiftingByBle(leftTop:Int, rightTop: Int,leftBottom:Int,rightBottom:Int):Int

        /**
         * 发送wifi 网络
         * account wifi 账号
         * password wifi 密码
         * return 0 发送成功， 1发送失败
         */
        abstract fun sendNetConfig(account: String, password: String):Int

        /**
         * 发送加热档位
         * gear: 0代表关闭，1：低，2：中，3：高
         */
        abstract fun sendHeatingGearByBle(gear: Int):Int

        /**
         * 查询用户设备
         */
        abstract fun userDeviceList()

        /**
         * 绑定设备
         */
        abstract fun userDeviceBind(
            mac: String,
            userId: Long,
            deviceType: String,
            deviceVersion: String,
            friendlyName: String,
            blueName: String
        )

        /**
         * 删除设备
         */
        abstract fun userDeviceUnBind(userId: Long, deviceId: String)

        /**
         * 电机强度调校
         */
        abstract fun setMotorStrength(
            leftTop: String,
            rightTop: String,
            leftBottom: String,
            rightBottom: String,
            deviceId: Long
        )

        /**
         * 压力调校
         */
        abstract fun setPressure(
            leftTop: String,
            rightTop: String,
            leftBottom: String,
            rightBottom: String,
            deviceId: Long
        )
    }

    interface DeviceView : BaseMvpView {
        /**
         * 指令发送成功
         */
        fun sendCmdSuccess()

        /**
         * Takes a List of UserDeviceBean; the argument-free, Unit-returning userDeviceList has no
         * other visible way to hand back its devices.
         */
        fun setUserDeviceList(data: List<UserDeviceBean>)

        /**
         * 删除
         */
        fun success()

    }

}
