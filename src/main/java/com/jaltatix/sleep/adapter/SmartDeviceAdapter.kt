/*
 * Binds paired smart devices to rows. Each row shows the type name, the Bluetooth name after a
 * fixed label, an online or offline dot with matching text, and a device image.
 */
package com.jaltatix.sleep.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jaltatix.sleep.R
import com.jaltatix.sleep.bean.PartDeviceBean

import java.util.ArrayList

import zzw.library.view.CircleImageView

class SmartDeviceAdapter(data: ArrayList<PartDeviceBean>) :
    BaseQuickAdapter<PartDeviceBean, BaseViewHolder>(R.layout.item_smart_device, data) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: PartDeviceBean?) {
        val stateDot = helper!!.getView<View>(R.id.v1)
        val tvState = helper.getView<TextView>(R.id.tv_deviceState)
        val imageView = helper.getView<CircleImageView>(R.id.iv_deviceImg)

        helper.setText(R.id.tv_deviceTypeName, item!!.deviceTypeName)
        helper.setText(R.id.tv_deviceBleName, "蓝牙编号：" + item.deviceName)

        // Only deviceState 0 counts as offline, so any other value, not just 1, gets the green dot
        // and online text. Both branches set the dot, the colour and the text, so a recycled row
        // never keeps an earlier state.
        if (item.deviceState == 0) {//0不在线 1在线
            stateDot.setBackgroundResource(R.drawable.shape_circle_gray)
            tvState.setTextColor(ContextCompat.getColor(mContext, R.color.colorGray))
            tvState.text = mContext.getString(R.string.underLine)
        } else {//在线
            stateDot.setBackgroundResource(R.drawable.shape_circle_green)
            tvState.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreen))
            tvState.text = mContext.getString(R.string.onLine)
        }

        // deviceImg holds a drawable resource id, and 0 means none. In that case the generic
        // smart-device icon is shown.
        if (item.deviceImg != 0) {
            imageView.setImageResource(item.deviceImg)
        } else {
            imageView.setImageResource(R.mipmap.ic_list_smart)
        }

    }

}
