/*
 * Binds each family-member record to a list row. The avatar is loaded from the image base URL with
 * a placeholder on failure, and the nickname is shown. The record's status string decides which of
 * the agree, reuse, my and data labels are visible. Taps on the agree, data and reuse labels go to
 * the adapter's child-click listener, which the hosting screen sets.
 */
package com.jaltatix.sleep.adapter

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jaltatix.sleep.R

import java.util.ArrayList

import zzw.library.bean.UseFamilyBean
import zzw.library.http.api.Api
import zzw.library.util.PreferenceUtils
import zzw.library.view.CircleImageView

class FriendsAdapter(data: ArrayList<UseFamilyBean>) :
    BaseQuickAdapter<UseFamilyBean, BaseViewHolder>(R.layout.item_friend, data) {

    override fun convert(helper: BaseViewHolder?, item: UseFamilyBean?) {
        Glide.with(mContext).load(Api.IMGURL + item!!.avatar).error(R.mipmap.head_null)
            .into(helper!!.getView<CircleImageView>(R.id.iv_user))
        helper.setText(R.id.tv_nickname, item.nickName)

        val tvAgree = helper.getView<TextView>(R.id.tv_agree)
        val tvReuse = helper.getView<TextView>(R.id.tv_reuse)
        val tvMy = helper.getView<TextView>(R.id.tv_my)
        val tvData = helper.getView<TextView>(R.id.tv_data)


        // Status "2" shows a muted agreed label next to the data label. Only statuses "1" and "2"
        // have a branch, so a row with any other status keeps whatever label text and visibility
        // its recycled view last had.
        if (item.status == "2") {
            tvAgree.setBackgroundResource(R.drawable.shape_frame_e5f0ff_14)
            tvAgree.text = "已同意"
            tvAgree.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite50))

            tvData.visibility = View.VISIBLE
            tvReuse.visibility = View.GONE
            tvAgree.visibility = View.VISIBLE
            tvMy.visibility = View.GONE
        } else if (item.status == "1") {
            tvData.visibility = View.GONE
            // For a status "1" request, a null userId or an id other than the stored "userId"
            // preference gets active agree and reuse buttons. When the id matches the stored one,
            // only the my label shows.
            if (item.userId == null || item.userId != PreferenceUtils.getLong("userId")){
                tvMy.visibility = View.GONE
                tvAgree.visibility = View.VISIBLE
                tvReuse.visibility = View.VISIBLE
                tvAgree.text = "同意"
                tvAgree.setBackgroundResource(R.drawable.shape_frame_0054ff_14)
                tvAgree.setTextColor(ContextCompat.getColor(mContext,R.color.colorWhite))
            }else{
                tvReuse.visibility = View.GONE
                tvAgree.visibility = View.GONE
                tvMy.visibility = View.VISIBLE
            }
        }

        // These listeners are registered on every bind whether or not the labels are visible; a
        // hidden label cannot be tapped.
        helper.addOnClickListener(R.id.tv_agree, R.id.tv_data, R.id.tv_reuse)
    }
}
