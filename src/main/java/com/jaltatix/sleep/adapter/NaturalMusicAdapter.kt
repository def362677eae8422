/*
 * Binds music items to nature-sound rows that show the album image, with a fallback on load
 * failure, and the music name.
 */
package com.jaltatix.sleep.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jaltatix.sleep.R

import java.util.ArrayList

import zzw.library.bean.MusicBean
import zzw.library.http.api.Api

class NaturalMusicAdapter(data: ArrayList<MusicBean.DataBean>) :
    BaseQuickAdapter<MusicBean.DataBean, BaseViewHolder>(R.layout.item_natural_music, data) {

    override fun convert(helper: BaseViewHolder?, item: MusicBean.DataBean?) {
        val imageView = helper!!.getView<ImageView>(R.id.iv_image)
        Glide.with(mContext).load(Api.IMGURL + item!!.albumImg).error(R.mipmap.img_natural_bg)
            .into(imageView)
        helper.setText(R.id.tv_name, item.musicName)
        // Taps on the listen button reach the adapter's child-click listener together with this
        // row's position.
        helper.addOnClickListener(R.id.tv_listen)
    }
}
