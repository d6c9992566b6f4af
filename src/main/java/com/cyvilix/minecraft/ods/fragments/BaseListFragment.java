/*
 * Base fragment for paged lists that holds the shared paging state and toggles a progress bar and
 * a bottom loader. Subclasses inflate and assign rootView in onCreateView, and onViewCreated then
 * looks up the progress bar. Task callbacks hide the progress bar one second after success or
 * error.
 */
package com.cyvilix.minecraft.ods.fragments;

import android.os.Bundle;
import android.view.View;

import com.mosdminecraft.youngstermods.R;
import com.cyvilix.minecraft.ods.api.TaskCallback;

import lib.app.base.ui.BaseFragment;

public class BaseListFragment extends BaseFragment implements TaskCallback {
    protected View rootView;

    protected View progressBar;
    protected View bottomLoader;

    /**
     * Paging state shared with subclasses: canLoadMore blocks a second request while one is in
     * flight, page is the next page to ask for, and perPage is the page size.
     */
    Boolean canLoadMore = true;
    int page = 1;
    int perPage = 30;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSuccess(int code, Object data, String TAG) {
        super.onSuccess(code, data, TAG);
        hideProgressDelayed();
    }

    @Override
    public void onError(int code, String msg) {
        super.onError(code, msg);
        hideProgressDelayed();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Nothing is looked up when a subclass has not set rootView, so progressBar stays null and
        // the show and hide calls do nothing.
        if (rootView == null) {
            return;
        }

        progressBar = rootView.findViewById(R.id.progressBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String screenName = getClass().getSimpleName();
        super.onCreate(savedInstanceState);
    }

    public void hideBottomLoader() {
        if (bottomLoader == null) {
            return;
        }

        bottomLoader.setVisibility(View.GONE);
    }

    public void hideProgressDelayed() {
        if (progressBar == null) {
            return;
        }

        // The bar stays visible for 1000 ms after a response, and the hide runs on the bar's own
        // message queue.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        }, 1000);
    }

    public void showBottomLoader() {
        if (bottomLoader == null) {
            return;
        }

        bottomLoader.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        if (progressBar == null) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
    }

}
