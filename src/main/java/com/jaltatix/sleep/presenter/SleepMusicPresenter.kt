package com.jaltatix.sleep.presenter

import android.util.Log

import com.jaltatix.sleep.contract.SleepMusicContract
import com.jaltatix.sleep.utils.BaseObserver

import zzw.library.App
import zzw.library.bean.MusicBean
import zzw.library.http.api.RowsWrapper
import zzw.library.util.RxUtil

/** Loads a music list; the view gets it back with the type it asked for. */
class SleepMusicPresenter : SleepMusicContract.SleepMusicPresenter() {

    private val tag = "sleepMusic"

    override fun getMusicList(type: String) {
        App.app().getBpService().getMusicList(type)
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapper<MusicBean>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag, "onComplete")
                }

                override fun onNext(t: RowsWrapper<MusicBean>) {
                    if (check(t) && t.data != null) mView.setMusicList(t.data, type)
                }

                override fun onError(e: Throwable) {
                    Log.v(tag, "error====" + e.message)
                }
            })
    }
}
