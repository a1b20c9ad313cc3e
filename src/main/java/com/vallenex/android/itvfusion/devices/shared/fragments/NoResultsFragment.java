/*
 * Fragment that shows a fixed no-results layout. It has no title or content views of its own, so
 * both builders return null and onCreateView inflates the whole layout.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;

/**
 * Shows feedback when there are no results.
 */
public class NoResultsFragment extends SharedFragment<Void> {

    /**
     * Created with an empty arguments bundle, which the fragment framework keeps across
     * recreation.
     */
    public static NoResultsFragment newInstance() {
        Bundle arguments = new Bundle();
        NoResultsFragment fragment = new NoResultsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_results, container, false);
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.NO_RESULTS;
    }

    @Override
    protected View getContentView(ViewGroup root) {
        return null;
    }

    @Override
    protected View getTitleView(ViewGroup root) {
        return null;
    }

}
