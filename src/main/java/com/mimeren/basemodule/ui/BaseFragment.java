package com.mimeren.basemodule.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mimeren.basemodule.utils.ToastUtils;

/**
 * Base fragment: inflates getLayoutId into mRootView, then calls initView and initData once the
 * view exists. onVisibleToUser runs each time the fragment is shown to the user: on resume, and
 * when it is un-hidden or becomes the current pager page.
 */
public abstract class BaseFragment extends Fragment {

    public String TAG = getClass().getSimpleName();

    protected View mRootView;

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    public abstract void showDialog();

    public abstract void hideDialog();

    protected void initData(@Nullable Bundle savedInstanceState) {
    }

    public void onVisibleToUser() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && getUserVisibleHint()) {
            onVisibleToUser();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            onVisibleToUser();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onVisibleToUser();
        }
    }

    public void showErrorToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(msg);
        }
    }
}
