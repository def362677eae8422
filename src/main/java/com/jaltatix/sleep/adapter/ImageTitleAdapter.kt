/*
 * Supplies banner pages for music items. Each page inflates the banner layout, loads the album
 * image with rounded corners and a fallback picture, and shows the music name and a date line.
 */
package com.jaltatix.sleep.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jaltatix.sleep.R
import com.youth.banner.adapter.BannerAdapter

import java.util.ArrayList

import zzw.library.bean.MusicBean
import zzw.library.http.api.Api

class ImageTitleAdapter(mDatas: ArrayList<MusicBean.DataBean>) :
    BannerAdapter<MusicBean.DataBean, ImageTitleHolder>(mDatas) {
    private var context: Context? = null


    /**
     * The parent's context is kept for the Glide call in onBindView, so a holder must be created
     * before any page is bound.
     */
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageTitleHolder {
        context = parent!!.context
        return ImageTitleHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.banner_image_title, parent, false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindView(holder: ImageTitleHolder?, data: MusicBean.DataBean?, position: Int, size: Int) {
        // RoundedCorners takes a radius in pixels, here 10, and img_banner replaces any image that
        // fails to load.
        var requestOptions = RequestOptions
            .bitmapTransform(RoundedCorners(10))
            .error(R.mipmap.img_banner)

        Glide.with(context!!).load(Api.IMGURL+data!!.albumImg).apply(requestOptions).into(holder!!.imageView)
        holder.title.text = data.musicName
        holder.date.text = "2021-05-04"
    }
}
