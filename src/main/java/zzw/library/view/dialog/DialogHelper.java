/*
 * Builds a title-less dialog from the dialog_loading layout with a transparent window, so only the
 * layout's own content shows. RxUtil.io2mainLoad shows it and dismisses it around a call.
 */
package zzw.library.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import zzw.library.R;

public final class DialogHelper {
    private DialogHelper() {
    }

    /** A loading dialog (spinner and the text view tv_load_dialog) over activity. */
    public static Dialog getLoadingDialog(Activity activity, boolean cancelable) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        // The same flag governs back-key and outside-touch cancelling, so with false only code can
        // close it.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        Window window = dialog.getWindow();
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
