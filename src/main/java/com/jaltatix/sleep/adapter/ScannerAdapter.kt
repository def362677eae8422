/*
 * Lists Bluetooth devices found by a scan. Each row shows the device name and a pairing state read
 * from the shared DeviceBean instance, which holds the current connection. The caller supplies the
 * row layout.
 */
package com.jaltatix.sleep.adapter

import android.annotation.SuppressLint

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.clj.fastble.data.BleDevice
import com.jaltatix.sleep.R

import java.util.ArrayList

import zzw.library.bean.DeviceBean

class ScannerAdapter(layout: Int, data: ArrayList<BleDevice>) :
    BaseQuickAdapter<BleDevice, BaseViewHolder>(layout, data) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: BleDevice?) {

        helper!!.setText(R.id.tv_name, item!!.name)

        // With no connected device, every row invites pairing. Otherwise, only the row whose MAC
        // equals the connected device's MAC reads as connected, and the rest still invite pairing.
        if (DeviceBean.getInstance().bleDevice == null) {//没有连接设备
            helper.setText(R.id.tv_state, mContext.getString(R.string.clickToPair))
        } else {//已经有设备连接
            // Rows are matched by MAC address: units of one model share a name.
            if (DeviceBean.getInstance().bleDevice.mac == item.mac) {//当前连接是扫出来的设备
                helper.setText(R.id.tv_state, mContext.getString(R.string.connected))
            } else {//不是
                helper.setText(R.id.tv_state, mContext.getString(R.string.clickToPair))
            }
        }

    }
}
