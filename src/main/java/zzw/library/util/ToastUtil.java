package zzw.library.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtil {
    private ToastUtil() {
    }

    /** Shows msg briefly; null or empty shows nothing. Safe from any thread. */
    public static void showMessage(String msg) {
        if (msg == null || msg.isEmpty()) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showMessage(msg));
            return;
        }
        Toast.makeText(Utils.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
