package com.jaltatix.sleep.presenter

import android.util.Log
import com.jaltatix.sleep.utils.BaseObserver
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import zzw.library.util.RxUtil
import zzw.library.util.ToastUtil

/**
 * Subscribes a server call as the presenters do: io to the main thread, held by the presenter's
 * disposables; a result that passes NetUtil's check goes to next; an error is logged and, when
 * toastError, shown.
 */
internal fun <T : Any> Observable<T>.load(disposables: CompositeDisposable, tag: String, toastError: Boolean, next: (T) -> Unit) {
    compose(RxUtil.io2main())
        .subscribe(object : BaseObserver<T>(disposables) {
            override fun onComplete() {
                Log.v(tag, "onComplete")
            }

            override fun onNext(t: T) {
                if (check(t)) next(t)
            }

            override fun onError(e: Throwable) {
                Log.v(tag, "error====" + e.message)
                if (toastError) ToastUtil.showMessage(e.message)
            }
        })
}
