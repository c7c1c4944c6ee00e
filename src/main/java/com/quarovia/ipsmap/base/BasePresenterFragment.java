/*
 * Ties a fragment's lifecycle to its presenter: onAttach keeps the host, onCreate builds and
 * attaches the presenter, onViewCreated runs the setup hooks and marks the fragment prepared, and
 * onDestroy detaches it. View creation and visibility changes both go through one guard, and its
 * loaded flag is never reset, so a view rebuilt later does not trigger lazyLoad again.
 */
package com.quarovia.ipsmap.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quarovia.location.ipsmap.utils.IpsException;
import com.quarovia.location.ipsmap.utils.T;

/**
 * Fragment with a presenter P, created from the type argument and attached in onCreate. The
 * root view of getLayoutId() is inflated, then initView and initData run; lazyLoad runs once,
 * the first time the prepared fragment is not hidden.
 */
public abstract class BasePresenterFragment<P extends BasePresenter> extends Fragment implements IBaseView {

    protected View view;
    protected Context context;
    protected Activity activity;
    protected P presenter;
    private boolean isPrepared;
    private boolean isLoaded;

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void lazyLoad();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host context must be an Activity; any other context makes this cast throw.
        activity = (Activity) context;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The concrete subclass must name a presenter class with a public no-argument constructor
        // as its type argument, or create throws IllegalStateException.
        presenter = BasePresenter.create(getClass());
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(getLayoutId(), container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(savedInstanceState);
        initData();
        // Marked prepared only after initView and initData, so lazyLoad can use the views they set
        // up.
        isPrepared = true;
        tryLazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment added hidden skips the load in onViewCreated; showing it later calls this
        // with hidden false, which runs the load.
        tryLazyLoad();
    }

    private void tryLazyLoad() {
        if (isPrepared && !isHidden() && !isLoaded) {
            // The flag is set before the call, so a nested tryLazyLoad from inside lazyLoad cannot
            // run it twice.
            isLoaded = true;
            lazyLoad();
        }
    }

    @Override
    public void handleThrowable(IpsException e) {
        T.showShort(e.getMessage());
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
