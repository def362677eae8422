package zzw.library.util;

import android.app.Activity;
import android.app.Dialog;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import zzw.library.view.dialog.DialogHelper;

/** Thread switches for the server calls. */
public final class RxUtil {
    private RxUtil() {
    }

    /** Works on the io threads, delivers on the main thread. */
    public static <T> ObservableTransformer<T, T> io2main() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** As io2main, with a loading dialog over activity from subscription to the end. */
    public static <T> ObservableTransformer<T, T> io2mainLoad(Activity activity) {
        return upstream -> {
            Dialog dialog = DialogHelper.getLoadingDialog(activity, false);
            return upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(d -> {
                        if (!activity.isFinishing()) dialog.show();
                    })
                    .doFinally(dialog::dismiss);
        };
    }
}
