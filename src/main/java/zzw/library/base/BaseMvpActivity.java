package zzw.library.base;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import zzw.library.R;
import zzw.library.view.dialog.DialogHelper;

/**
 * A screen with the presenter named by its type argument. The view is attached unchecked, as
 * some screens share a presenter without implementing its view.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseMvpActivity<P extends BaseMvpPresenter> extends AppCompatActivity {

    public P presenter;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        presenter = BaseMvpPresenter.create(this, BaseMvpActivity.class);
        presenter.attachView(this);
        initData();
        initView();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /** Shows the loading dialog with text, or its default text when text is empty. */
    public void showLoadingDialog(String text) {
        if (loadingDialog == null) loadingDialog = DialogHelper.getLoadingDialog(this, false);
        TextView label = loadingDialog.findViewById(R.id.tv_load_dialog);
        label.setText(text == null || text.isEmpty() ? getString(R.string.loading_dialog_text) : text);
        if (!isFinishing()) loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        if (presenter != null) presenter.detachView();
        super.onDestroy();
    }
}
