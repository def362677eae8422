package zzw.library.util;

import android.widget.Toast;

public final class ToastUtil {
    private ToastUtil() {
    }

    /** Shows msg briefly; null or empty shows nothing. Main thread only. */
    public static void showMessage(String msg) {
        if (msg == null || msg.isEmpty()) return;
        Toast.makeText(Utils.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
