/*
 * Defines the MVP contract for loading sleep music, where the list type is a String code: "1" for
 * music, "2" for white noise.
 */
package com.jaltatix.sleep.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.MusicBean

interface SleepMusicContract {
    abstract class SleepMusicPresenter : BaseMvpPresenter<SleepMusicView>() {

        /**
         * 获取音乐列表
         * @param type 1：音乐，2：白噪音
         */
        abstract fun getMusicList(type: String)
    }

    /**
     * The view gets the type back with each MusicBean, so replies for both types can be told
     * apart.
     */
    interface SleepMusicView : BaseMvpView {

        /**
         * 返回睡眠音乐列表
         *
         * @param data MusicBean
         */
        fun setMusicList(data: MusicBean,type: String)

    }

}
