/*
 * Adapts any plain Fragment to the SharedFragment contract: it hosts the fragment as a child
 * inside the shared_fragment_wrapper layout, with the type and root flag supplied at creation.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;

public class SharedFragmentWrapper extends SharedFragment<Object> {

    private ItvFragmentType mType;
    private Fragment mInnerFragment;
    private boolean mIsRootFragment;
    /**
     * The inner fragment is kept only in a field, not in the empty arguments bundle. In this
     * variant getType returns null and isRootFragment returns false.
     */
    public static SharedFragmentWrapper newInstance(final Fragment innerFragment) {

        final Bundle args = new Bundle();
        final SharedFragmentWrapper fragmentWrapper = new SharedFragmentWrapper();
        fragmentWrapper.setInnerFragment(innerFragment);
        fragmentWrapper.setArguments(args);

        return fragmentWrapper;
    }

    public static SharedFragmentWrapper newInstance(final Fragment innerFragment, final ItvFragmentType fragmentType, final boolean isRootFragment) {

        final Bundle args = new Bundle();
        final SharedFragmentWrapper fragmentWrapper = new SharedFragmentWrapper();
        fragmentWrapper.setInnerFragment(innerFragment);
        fragmentWrapper.setType(fragmentType);
        fragmentWrapper.setIsRootFragment(isRootFragment);
        fragmentWrapper.setArguments(args);

        return fragmentWrapper;
    }

    /**
     * Both view hooks return null, since the inner child fragment owns everything shown.
     */
    @Override
    protected View getTitleView(ViewGroup controllerHolder) {
        return null;
    }

    @Override
    protected View getContentView(ViewGroup contentHolder) {
        return null;
    }

    @Override
    public ItvFragmentType getType() {
        return mType;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.shared_fragment_wrapper, container, false);

        // Replaces the child on each view creation. When the inner fragment is null, the child
        // restored by the child fragment manager is kept.
        if (mInnerFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.inner_fragment, mInnerFragment)
                    .commit();
        }

        return view;
    }

    /**
     * Stores only; the child transaction happens in onCreateView.
     */
    private void setInnerFragment(Fragment fragment) {
        mInnerFragment = fragment;
    }

    @Override
    public boolean isRootFragment() {
        return mIsRootFragment;
    }

    public void setIsRootFragment(boolean isRootFragment) {
        this.mIsRootFragment = isRootFragment;
    }

    public void setType(ItvFragmentType type) {
        this.mType = type;
    }
}
