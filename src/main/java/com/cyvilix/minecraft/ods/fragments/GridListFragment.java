/*
 * Shows one category in a single-column GridLayoutManager and fetches it page by page through
 * FetchTask. onCreateView builds the view once, starts the first fetch and logs a screen event.
 * The scroll listener asks for another page at the list end, and canLoadMore lets only one request
 * run at a time. Each successful response is passed to the adapter, and loading reopens only when
 * a full page arrives.
 */
package com.cyvilix.minecraft.ods.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mosdminecraft.youngstermods.R;
import com.cyvilix.minecraft.ods.MyApplication;
import com.cyvilix.minecraft.ods.SubCategoryActivity;
import com.cyvilix.minecraft.ods.adapter.ItemAdapter;
import com.cyvilix.minecraft.ods.api.FetchTask;
import com.cyvilix.minecraft.ods.keys.CategoryKeys;

import lib.app.base.model.ProductItem;
import lib.app.base.task.ApiCallback;
import lib.app.base.task.ApiAsyncTask;

import java.util.ArrayList;

/**
 * Paged list of one category's items in a single-column grid. args, kept in the arguments too,
 * must be non-null and hold the category name and cat_id.
 */
public class GridListFragment extends BaseListFragment {
    public GridListFragment() {
    }

    @SuppressLint("ValidFragment")
    public GridListFragment(ProductItem args) {
        this.args = args;
        Bundle arguments = new Bundle();
        arguments.putParcelable("args", args);
        setArguments(arguments);
    }

    RelativeLayout adsLayout;

    RecyclerView recyclerView;
    ProductItem args;

    ItemAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is returned as it is, so coming back to this fragment neither inflates the
        // layout again nor starts another first-page fetch.
        if (rootView != null) {
            return rootView;
        }

        // A fragment the system recreated gets its category back from the arguments.
        if (args == null) {
            args = getArguments().getParcelable("args");
        }
        rootView = inflater.inflate(R.layout.fragment_list, container, false);

        adsLayout = rootView.findViewById(R.id.rlViewDialogAds);

        // The category name goes to the adapter together with the ads container found in the
        // layout.
        adapter = new ItemAdapter(getActivity(), args.getString(CategoryKeys.NAME, ""), adsLayout);

        recyclerView = this.rootView.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                // GridLayoutManager is a subclass of LinearLayoutManager, so this cast works for
                // the grid manager set above.
                int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                int lastVisibleEnd = visibleItemCount + pastVisibleItems;

                // Load the next page once the end of a full page has been reached
                if (lastVisibleEnd >= totalItemCount) {
                    // For example, with 30 items loaded, the first visible at position 25 and 5 on
                    // screen, 25 + 5 = 30 reaches the total, and 30 is at least perPage, so a
                    // fetch starts. A list shorter than one page never triggers one.
                    if (totalItemCount >= perPage) {
                        loadNextPage();
                    }
                }
            }
        });


        recyclerView.setAdapter(adapter);

        loadNextPage();

        // The host activity must be a SubCategoryActivity, or this cast throws.
        SubCategoryActivity activity = (SubCategoryActivity) getActivity();
        MyApplication.getInstance().trackEvent("Screen", activity.getScreenName(), args.getString(CategoryKeys.NAME, ""));

        return this.rootView;
    }

    public void loadNextPage() {
        if (!canLoadMore) {
            return;
        }

        // The flag is cleared before the request starts, so repeated scroll events during the
        // fetch return early above.
        canLoadMore = false;

        ApiAsyncTask task = new FetchTask(new ApiCallback() {
            @Override
            public void onSuccess(int code, Object data, String TAG) {
                super.onSuccess(code, data, TAG);
                hideProgressDelayed();

                ArrayList<ProductItem> list = (ArrayList<ProductItem>) data;

                // page starts at 1 and only grows, so the first response goes through setItems.
                if (page == 0) {
                    adapter.replaceItems(list);
                } else {
                    adapter.setItems(list);
                }

                if (adapter.getItemCount() == 0) {
                    showBottomLoader();
                } else {
                    hideBottomLoader();
                }

                // A full page, such as 30 items, moves page to 2 and allows the next load. A short
                // page, such as 12 items, leaves canLoadMore false, so no further requests are
                // made.
                if (list.size() == perPage) {
                    page++;
                    canLoadMore = true;
                }
            }

            @Override
            public void onError(int code, String msg) {
                // canLoadMore is not restored here, so after a failed request scrolling starts no
                // further fetch.
                super.onError(code, msg);
                // After the screen is left there is no activity to show the toast on.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                }
                hideProgressDelayed();
            }
        }, 1, getActivity());

        // The request parameters travel as a single ProductItem under the "parram" key, with the
        // category taken from args' cat_id.
        ProductItem parram = new ProductItem();
        parram.putString("cat", args.getString("cat_id", ""));
        parram.putInt("per_page", perPage);
        parram.putInt("page", page);

        task.addParam("parram", parram);
        task.execute();

        showProgress();
    }
}
