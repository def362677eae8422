package com.jaltatix.sleep.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView

interface MainContract {
    /**
     * Repeats the hardness and lifting signatures of DeviceControlContract.DevicePresenter, so the
     * value codes in both must stay in step.
     */
    abstract class MainPresenter : BaseMvpPresenter<MainView>() {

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
    }

    /**
     * Only command success is reported here.
     */
    interface MainView : BaseMvpView {
        /**
         * 指令发送成功
         */
        fun sendCmdSuccess()
    }
}
