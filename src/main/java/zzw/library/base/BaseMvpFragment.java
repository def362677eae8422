/*
 * Creates the fragment's presenter only once its view exists, from the type argument the subclass
 * gives this class, attaches the fragment as its view, then runs initData before initView.
 * onDestroyView detaches it and disposes its pending requests, so a view recreated from the back
 * stack gets a new presenter.
 */
package zzw.library.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/** A fragment with the presenter named by its type argument, live while its view is. */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseMvpFragment<P extends BaseMvpPresenter> extends Fragment {

    public P presenter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws IllegalStateException when the presenter class has no no-argument constructor.
        presenter = BaseMvpPresenter.create(this, BaseMvpFragment.class);
        presenter.attachView(this);
        initData();
        initView();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onDestroyView() {
        if (presenter != null) presenter.detachView();
        super.onDestroyView();
    }
}
