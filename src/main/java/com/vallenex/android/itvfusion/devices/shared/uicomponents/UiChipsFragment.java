/*
 * Demo screen showing each chip style on a set of sample buttons. It uses the same shell as the
 * other demos: the vod layout with its controller hidden, passed to presentView. getContentView
 * inflates the chips layout, looks up six views by id and styles each one through a UIUtils chip
 * helper with a label. The variable names do not match the ids they are bound to, so trace by id:
 * inputChip gets the dismiss style, filterChip gets the filter style and disabledChip gets the
 * main style.
 */
package com.vallenex.android.itvfusion.devices.shared.uicomponents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment;
import com.vallenex.android.itvfusion.devices.shared.views.FragmentLayout;
import com.vallenex.android.utils.UIUtils;

public class UiChipsFragment extends SharedFragment<Object> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast needs the root of the vod layout to be a FragmentLayout.
        FragmentLayout fragment = (FragmentLayout) inflater.inflate(R.layout.vod, container, false);
        fragment.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.common_background));
        View fragmentController = fragment.findViewById(R.id.fragment_controller);
        fragmentController.setVisibility(View.GONE);
        presentView(fragment);

        return fragment;
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.UI_CHIPS;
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
     * Empty because the chips are static sample content.
     */
    @Override
    public void refresh() {

    }

    @Override
    protected View getContentView(ViewGroup parent) {
        View uiChipsView = LayoutInflater.from(getActivity()).inflate(R.layout.ui_components_chips, parent, false);
        Button mainChipView = uiChipsView.findViewById(R.id.mainChip);
        Button flowMainChipView = uiChipsView.findViewById(R.id.inputChip);
        // The view with id filterChip must be a ToggleButton in the layout, since setFilterChip is
        // given a ToggleButton.
        ToggleButton disabledChipView = uiChipsView.findViewById(R.id.filterChip);
        Button quinaryChipView = uiChipsView.findViewById(R.id.disabledChip);
        Button chipLongString = uiChipsView.findViewById(R.id.longStringChip);
        Button chipLeadingTrailingIcon = uiChipsView.findViewById(R.id.chipLeadingTrailingIcon);
        UIUtils.setMainChip(mainChipView, "Label");
        // A long label with no spaces shows how a main chip lays out text that has no break
        // points.
        UIUtils.setMainChip(chipLongString, "dafdsffsdfsdfsfdsfsfsfdsfdsfsddfswefwfwewfwfwefwefwefwesdfffsdsgdfgd");
        // The view with id disabledChip receives the same main-chip styling as mainChip.
        UIUtils.setMainChip(quinaryChipView, "Label");
        UIUtils.setDismissChip(flowMainChipView, "Label");
        UIUtils.setFilterChip(disabledChipView, "Label");
        // Styled with the double-icon helper, matching its id, which names a leading and a
        // trailing icon.
        UIUtils.setDoubleIconChip(chipLeadingTrailingIcon, "Label");
        return uiChipsView;
    }
}
