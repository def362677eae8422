package com.jaltatix.sleep.presenter

import com.jaltatix.sleep.contract.SleepMusicContract

import zzw.library.App

/** Loads a music list; the view gets it back with the type it asked for. */
class SleepMusicPresenter : SleepMusicContract.SleepMusicPresenter() {

    private val tag = "sleepMusic"

    override fun getMusicList(type: String) {
        App.app().getBpService().getMusicList(type)
            .load(mCompositeDisposable, tag, false) { t -> t.data?.let { mView.setMusicList(it, type) } }
    }
}
