package zzw.library.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import zzw.library.R;
import zzw.library.view.dialog.DialogHelper;

/** A fragment with the presenter named by its type argument, live while its view is. */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseMvpFragment<P extends BaseMvpPresenter> extends Fragment {

    public P presenter;
    private Dialog loadingDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = BaseMvpPresenter.create(this, BaseMvpFragment.class);
        presenter.attachView(this);
        initData();
        initView();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    public void showLoadingDialog(String text) {
        if (loadingDialog == null) loadingDialog = DialogHelper.getLoadingDialog(requireActivity(), false);
        TextView label = loadingDialog.findViewById(R.id.tv_load_dialog);
        label.setText(text == null || text.isEmpty() ? getString(R.string.loading_dialog_text) : text);
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        hideLoadingDialog();
        loadingDialog = null;
        if (presenter != null) presenter.detachView();
        super.onDestroyView();
    }
}
