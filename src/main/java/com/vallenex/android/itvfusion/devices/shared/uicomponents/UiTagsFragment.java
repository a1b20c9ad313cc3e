/*
 * Demo screen showing tag labels in several styles. Like the other demo screens, it inflates the
 * vod shell, hides the controller and hands the layout to presentView. getContentView inflates the
 * tags layout and styles six TextViews by id through UIUtils.setUiTag. It uses two overloads: one
 * takes a colour resource and one omits it. Only the fifth tag passes true as the last flag, and
 * it is the only one given a literal string instead of a string resource.
 */
package com.vallenex.android.itvfusion.devices.shared.uicomponents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment;
import com.vallenex.android.itvfusion.devices.shared.views.FragmentLayout;
import com.vallenex.android.utils.UIUtils;

public class UiTagsFragment extends SharedFragment<Object> {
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
        return ItvFragmentType.UI_TAGS;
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
     * Empty because the tags are fixed sample content.
     */
    @Override
    public void refresh() {

    }

    @Override
    protected View getContentView(ViewGroup parent) {
        View tagsView = LayoutInflater.from(getActivity()).inflate(R.layout.ui_components_tags, parent, false);
        // These overloads take a colour resource before the flag, here yellow and then green.
        UIUtils.setUiTag((TextView) tagsView.findViewById(R.id.tag_1), getResources().getString(R.string.series_tag_name), R.color.yellow, false);
        UIUtils.setUiTag((TextView) tagsView.findViewById(R.id.tag_2), getResources().getString(R.string.live_tag_name), R.color.green, false);
        // This overload has no colour argument, so the colour comes from inside setUiTag.
        UIUtils.setUiTag((TextView) tagsView.findViewById(R.id.tag_3), getResources().getString(R.string.cc), false);
        UIUtils.setUiTag((TextView) tagsView.findViewById(R.id.tag_4), getResources().getString(R.string.meta_lbl_hd), false);
        // The only call that passes true as the flag, paired with a literal string and the yellow
        // colour.
        UIUtils.setUiTag((TextView) tagsView.findViewById(R.id.tag_5), "e965", R.color.yellow, true);
        // A long settings description string is used as the label, exercising a tag with long
        // text.
        UIUtils.setUiTag((TextView) tagsView.findViewById(R.id.tag_6), getResources().getString(R.string.debug_setting_player_channel_zapping_delay_millis_desc), false);
        return tagsView;
    }
}
