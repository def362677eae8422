/*
 * Binds user records to rows that show the avatar, loaded from the image base URL with a
 * placeholder on failure, and the nickname.
 */
package com.jaltatix.sleep.adapter

import android.annotation.SuppressLint
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jaltatix.sleep.R

import java.util.ArrayList

import zzw.library.bean.UserInfoBean
import zzw.library.http.api.Api

class UserAdapter(data: ArrayList<UserInfoBean>) :
    BaseQuickAdapter<UserInfoBean, BaseViewHolder>(R.layout.item_user, data) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: UserInfoBean?) {
        val imageView = helper!!.getView<ImageView>(R.id.iv_user)
        Glide.with(mContext).load(Api.IMGURL + item!!.avatar).error(R.mipmap.head_null)
            .into(imageView)

        // The string template turns a null nickName into the literal text "null".
        helper.setText(R.id.tv_nickname, "${item.nickName}")
        // Taps on the apply button go to the adapter's child-click listener with this row's
        // position.
        helper.addOnClickListener(R.id.tv_apply)
    }
}
