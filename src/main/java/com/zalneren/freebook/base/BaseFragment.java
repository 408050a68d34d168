/*
 * Base for store fragments that use the Retrofit book service. On creation it keeps the activity
 * as mContext, builds a LemiBookService from the shared Retrofit instance and calls Initialize.
 * Its view is inflated from the layout id that onExecuteView returns, handed with a ViewFinder to
 * initView, and only after that LoadData runs. A request a subclass keeps in mCall is cancelled in
 * onDestroy.
 */
package com.zalneren.freebook.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalneren.phone.params.network.manager.RetrofitSingleton;
import com.zalneren.phone.params.network.url.api.LemiBookService;

import retrofit2.Call;

/**
 * Template of the store's fragments: Initialize, then the layout of onExecuteView, initView on it,
 * and LoadData; the request in mCall is cancelled with the fragment.
 */
public abstract class BaseFragment extends com.zalneren.freebook.baseactivity.BaseFragment {
    protected Context mContext;
    protected Call mCall;
    protected LemiBookService mLemiBookService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so mContext holds the activity rather than the
        // application context.
        mContext = getActivity();
        mLemiBookService = RetrofitSingleton.Instance().create(LemiBookService.class);
        // Initialize runs before any view exists, so it must not touch views.
        Initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, as onCreateView requires; the container
        // supplies only layout parameters.
        View view = inflater.inflate(onExecuteView(savedInstanceState), container, false);
        initView(view, new ViewFinder(view));
        // LoadData comes after initView so it can fill the views found there.
        LoadData(savedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
        if (mCall != null) {
            // Only the call stored last in mCall is cancelled.
            mCall.cancel();
        }
        super.onDestroy();
    }

    public abstract void Initialize();

    public abstract int onExecuteView(Bundle bundle);

    public abstract void initView(View view, ViewFinder viewFinder);

    public abstract void LoadData(Bundle bundle);
}
