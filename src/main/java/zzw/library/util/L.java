package zzw.library.util;

/** Short messages to the user. */
public final class L {
    private L() {
    }

    /** Toasts msg. */
    public static void t(String msg) {
        ToastUtil.showMessage(msg);
    }
}
