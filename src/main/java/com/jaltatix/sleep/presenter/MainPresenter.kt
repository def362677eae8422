/*
 * Passes voice-driven hardness and lifting values straight to BleControlCenter and returns its
 * result. There is no server call, view call or subscription, so nothing here needs disposing.
 */
package com.jaltatix.sleep.presenter

import com.jaltatix.sleep.ble.BleControlCenter
import com.jaltatix.sleep.contract.MainContract

/** Voice commands drive the bed over BLE; the result is BleControlCenter's (500 / -1 / 0). */
class MainPresenter : MainContract.MainPresenter() {

    override fun sendHardnessByBle(leftTop: Int, rightTop: Int, leftBottom: Int, rightBottom: Int): Int =
        BleControlCenter.setHardness(leftTop, rightTop, leftBottom, rightBottom)

    override fun sendLiftingByBle(leftTop: Int, rightTop: Int, leftBottom: Int, rightBottom: Int): Int =
        BleControlCenter.setLifting(leftTop, rightTop, leftBottom, rightBottom)
}
