/*
 * Base fragment that loads its data lazily. loadData runs only after the view exists and the
 * fragment is marked visible, in either order. It also keeps the host activity for toasts and
 * disposes collected Rx subscriptions on destroy.
 */
package com.calroza.booksapp.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalrorix.util.Utils;

import io.reactivex.disposables.CompositeDisposable;

public class BaseFragment extends Fragment {

    public BaseActivity activity;
    public CompositeDisposable disposables = new CompositeDisposable();

    private boolean viewCreated;//view加载完毕
    private boolean userVisible;//是否对用户可见
    private boolean dataLoaded;//数据是否加载完毕，true可避免重复加载,false可用于重新加载,请自行更改此值

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires every host activity to extend BaseActivity, or attaching throws
        // ClassCastException.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        loadIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            loadIfReady();
        }
    }

    /**
     * Both callbacks call this because either one can arrive last. If the visible hint comes
     * before onViewCreated, the first call fails on viewCreated and the second one loads.
     * dataLoaded is set before loadData, and this class never clears it, so this path loads at
     * most once.
     */
    protected void loadIfReady() {
        if (!dataLoaded && viewCreated && userVisible) {
            dataLoaded = true;
            loadData();
        }
    }

    /**
     * 只加载一次
     */
    public void loadData() {

    }

    public void showToast(String message) {
        if (activity != null) {
            Utils.toast(activity, message);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every subscription added to disposables is disposed here, so none outlives the fragment.
        disposables.dispose();
    }
}
