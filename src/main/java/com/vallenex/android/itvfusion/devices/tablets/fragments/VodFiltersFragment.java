/*
 * A dialog that lists VOD filter groups in a RecyclerView, using an adapter built from the list's
 * pager promise and its applied filters. newInstance must supply the promise, adapter and listener
 * before the dialog is shown. onStart sizes the window and subscribes two recurring callbacks: one
 * toggles the error view and the other feeds the adapter. onStop unsubscribes them. Retry reloads
 * the filters, Done dismisses the dialog, and every dismissal notifies the close listener.
 */
package com.vallenex.android.itvfusion.devices.tablets.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.PagerPromise;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.backoffice.vod.VodFilterResult;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.VodFilterGroupsAdapter;
import com.vallenex.android.itvfusion.devices.shared.interfaces.VodFiltersCloseListener;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.async.Promise;

import java.util.List;

public class VodFiltersFragment extends DialogFragment {
    public static final String TAG = VodFiltersFragment.class.getSimpleName();

    private VodFilterGroupsAdapter mAdapter;
    private PagerPromise<VodFilterResult> mPagerPromise;
    private View errorView;
    private VodFiltersCloseListener listener;

    /**
     * Fields are set directly instead of through arguments, so a fragment recreated by the system
     * has a null promise, adapter and listener, and dismisses itself in onCreate.
     */
    public static VodFiltersFragment newInstance(Context context, PagerPromise<VodFilterResult> promise, List<VodFilterItem> appliedFilters, VodFiltersCloseListener listener) {
        VodFiltersFragment frag = new VodFiltersFragment();
        frag.mPagerPromise = promise;
        frag.listener = listener;
        frag.mAdapter = new VodFilterGroupsAdapter(context, promise, appliedFilters);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it happens in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, STYLE_NORMAL);
        // Without a promise there is nothing to show, so the dialog closes right away.
        if (mPagerPromise == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.vod_filter_group_recycler_view, container, false);

        RecyclerView rv = (RecyclerView) v.findViewById(R.id.vod_filter_group_recycler_view);
        rv.setAdapter(mAdapter);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        errorView = v.findViewById(R.id.filters_error_view);
        errorView.findViewById(R.id.vod_filter_retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes through the adapter, whose callback is subscribed to the same
                // promise.
                mAdapter.reloadFilters();
            }
        });

        v.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes are given in dp and converted to pixels; at a density of 2.0 the dialog is 1480 by
        // 1080 pixels.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 740, LayoutUtils.getMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 540, LayoutUtils.getMetrics());
        // getDialog or its window can be null, in which case the default size is kept.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(width, height);
        }
        mPagerPromise.subscribeRecurring(new Promise.UICallback<VodFilterResult>(this) {
            @Override
            protected void onArrival(VodFilterResult result) {
                // INVISIBLE keeps the error view's space, so the layout does not jump when an
                // error is cleared.
                errorView.setVisibility(View.INVISIBLE);
            }

            @Override
            protected void onError(Exception error) {
                errorView.setVisibility(View.VISIBLE);
            }
        });
        // Subscribed after the error callback, in the same onStart, so each start adds both
        // callbacks again.
        mPagerPromise.subscribeRecurring(mAdapter.getCallback(Promise.Fragile.from(this)));
    }

    @Override
    public void onStop() {
        // Unsubscribing here pairs with the subscriptions in onStart, so a stopped dialog gets no
        // more results.
        mPagerPromise.unsubscribe(this);
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including Done, the retry flow ending, or a back press.
        listener.onVodFiltersClose();
    }
}
