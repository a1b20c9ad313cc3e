/*
 * Menu screen listing the UI component demos in a grid and opening the chosen demo when a cell is
 * tapped. onCreateView inflates the shared vod shell, hides its controller and hands it to
 * presentView from SharedFragment. getContentView builds the grid from UIUtils.getComponents
 * through UIComponentsAdapter. On a tap, the listener maps the tapped string id to a demo fragment
 * and a fragment-type tag, then asks the main activity to present it.
 */
package com.vallenex.android.itvfusion.devices.shared.uicomponents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment;
import com.vallenex.android.itvfusion.devices.shared.fragments.VodFilteredListSharedFragment;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.ItemOffsetDecoration;
import com.vallenex.android.itvfusion.devices.shared.views.FragmentLayout;
import com.vallenex.android.utils.UIUtils;

public class UIComponentsFragment extends SharedFragment<Object> {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast needs the root of the vod layout to be a FragmentLayout, or it throws
        // ClassCastException.
        FragmentLayout fragment = (FragmentLayout) inflater.inflate(R.layout.vod, container, false);
        fragment.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.common_background));
        View fragmentController = fragment.findViewById(R.id.fragment_controller);
        // The controller area of the shared shell is hidden, leaving only the content.
        fragmentController.setVisibility(View.GONE);
        presentView(fragment);

        return fragment;
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.UI_COMPONENTS;
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    @Override
    protected View getTitleView(ViewGroup parent) {
        // Returning null means this screen supplies no separate title view.
        return null;
    }

    /**
     * Intentionally empty: the grid is built from a fixed list, so there is nothing to reload.
     */
    @Override
    public void refresh() {

    }

    @Override
    protected View getContentView(ViewGroup parent) {
        View componentsView = LayoutInflater.from(getActivity()).inflate(R.layout.ui_components_layout, parent, false);
        // The column count depends on the current screen, so the grid adapts to device width.
        int mNoOfColumns = AppUtils.getNumColumns(getContext(), 2, 64);
        RecyclerView recyclerView = componentsView.findViewById(R.id.ui_components_recycler_view);
        recyclerView.setLayoutManager(new VodFilteredListSharedFragment.CustomGridLayoutManager(getActivity(), mNoOfColumns));
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.vod_item_padding));
        UIComponentsAdapter adapter = new UIComponentsAdapter(getContext(), UIUtils.getComponents());
        // Stable ids are off, which matches the adapter not overriding getItemId.
        adapter.setHasStableIds(false);
        // The position argument here carries the resource id, because the adapter passes the view
        // tag in that slot.
        adapter.setOnItemClickListener((parent1, view, position, id) -> {
            SharedFragment fragment = null;
            String tag = null;
            // The tag is the string resource id set in onBindViewHolder. Any id without a case
            // leaves fragment null, and the tap is ignored.
            switch ((int) view.getTag()) {
                case R.string.ui_components_chip:
                    fragment = SharedFragment.newInstance(UiChipsFragment.class, null).setActionBarTitle(getString(R.string.ui_components_chip));
                    tag = ItvFragmentType.UI_CHIPS.name();
                    break;
                case R.string.ui_components_buttons:
                    // The buttons demo is created through a companion newInstance instead of
                    // SharedFragment.newInstance, but it gets its title the same way.
                    fragment = UiButtonsFragment.Companion.newInstance().setActionBarTitle(getString(R.string.ui_components_buttons));
                    // The enum name doubles as the fragment tag handed to presentFragment.
                    tag = ItvFragmentType.UI_BUTTONS.name();
                    break;
                case R.string.ui_components_progress_indicators:
                    fragment = SharedFragment.newInstance(UiProgressIndicatorFragment.class, null).setActionBarTitle(getString(R.string.ui_components_progress_indicators));
                    tag = ItvFragmentType.UI_PROGRESS_INDICATORS.name();
                    break;
                case R.string.ui_components_tags:
                    fragment = SharedFragment.newInstance(UiTagsFragment.class, null).setActionBarTitle(getString(R.string.ui_components_tags));
                    tag = ItvFragmentType.UI_TAGS.name();
                    break;
            }
            if (fragment != null) {
                try {
                    // If no main activity is returned, the demo is quietly not shown.
                    SharedMain main = getMainActivity();
                    if (main != null) {
                        main.presentFragment(fragment, tag);
                    }
                } catch (FragmentDetachedException e) {
                    // The listener interface cannot throw checked exceptions, so the checked
                    // throwable is rethrown wrapped in an unchecked one.
                    throw new RuntimeException(e);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        return componentsView;
    }
}
