/*
 * Demo screen showing four ProgressBar variants side by side. It reuses the common shell: the vod
 * layout with its controller hidden, handed to presentView. getContentView inflates the progress
 * indicator layout, finds the four bars by id and configures each one through
 * UIUtils.setProgressIndicator. All four get the same value and differ only in the drawable, so
 * the colours can be compared at equal fill.
 */
package com.vallenex.android.itvfusion.devices.shared.uicomponents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment;
import com.vallenex.android.itvfusion.devices.shared.views.FragmentLayout;
import com.vallenex.android.utils.UIUtils;

public class UiProgressIndicatorFragment extends SharedFragment<Object> {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast needs the vod layout root to be a FragmentLayout.
        FragmentLayout fragment = (FragmentLayout) inflater.inflate(R.layout.vod, container, false);
        fragment.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.common_background));
        View fragmentController = fragment.findViewById(R.id.fragment_controller);
        fragmentController.setVisibility(View.GONE);
        presentView(fragment);

        return fragment;
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.UI_PROGRESS_INDICATORS;
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    @Override
    protected View getTitleView(ViewGroup parent) {
        return null;
    }

    /**
     * No-op: the bars show fixed sample values, so there is nothing to refresh.
     */
    @Override
    public void refresh() {

    }

    @Override
    protected View getContentView(ViewGroup parent) {
        View progressIndicatorView = LayoutInflater.from(getActivity()).inflate(R.layout.ui_components_progress_indicator, parent, false);
        // All four ids must resolve to ProgressBar views in the layout for these assignments to
        // work.
        ProgressBar mainIndicatorView = progressIndicatorView.findViewById(R.id.mainProgress);
        ProgressBar secondaryIndicatorView = progressIndicatorView.findViewById(R.id.accentProgress);
        ProgressBar recordingsIndicatorView = progressIndicatorView.findViewById(R.id.recordingsProgress);
        ProgressBar liveTVIndicatorView = progressIndicatorView.findViewById(R.id.liveTvProgress);
        // Every bar gets the value 30, so only the progress drawable passed as the third argument
        // changes between them.
        UIUtils.setProgressIndicator(mainIndicatorView, 30, R.drawable.progress_indicator_default_progress_color);
        UIUtils.setProgressIndicator(secondaryIndicatorView, 30, R.drawable.progress_indicator_accent_progress_color);
        UIUtils.setProgressIndicator(recordingsIndicatorView, 30, R.drawable.progress_indicator_recordings_progress_color);
        // The live TV bar uses its own progress drawable, the last of the four variants.
        UIUtils.setProgressIndicator(liveTVIndicatorView, 30, R.drawable.progress_indicator_live_tv_progress_color);
        return progressIndicatorView;
    }
}
