/*
 * Binds music items to horizontal rows. Each row shows the album image, clipped to rounded corners
 * with a fallback on error, and the music name. No child clicks are registered.
 */
package com.jaltatix.sleep.adapter

import android.graphics.Bitmap
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.tools.ScreenUtils
import com.jaltatix.sleep.R

import java.util.ArrayList

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import zzw.library.bean.MusicBean
import zzw.library.http.api.Api

class MusicAdapter(data: ArrayList<MusicBean.DataBean>) :
    BaseQuickAdapter<MusicBean.DataBean, BaseViewHolder>(R.layout.item_music_h, data) {

    override fun convert(helper: BaseViewHolder?, item: MusicBean.DataBean?) {
        val imageView = helper!!.getView<ImageView>(R.id.iv_image)

        //圆角
        val multi = MultiTransformation<Bitmap>(
            RoundedCornersTransformation(ScreenUtils.dip2px(mContext, 30f), 0, RoundedCornersTransformation.CornerType.ALL)
        )
        // The radius is 30 dp converted to pixels for the screen density, with zero margin, on all
        // four corners. The MultiTransformation wraps just this one transformation, and
        // img_music_bg is shown when loading fails.
        val requestOptions = RequestOptions.bitmapTransform(multi).error(R.mipmap.img_music_bg)
        Glide.with(mContext).load(Api.IMGURL + item!!.albumImg)
            .apply(requestOptions)
            .into(imageView)

        helper.setText(R.id.tv_name, item.musicName)
    }

}
