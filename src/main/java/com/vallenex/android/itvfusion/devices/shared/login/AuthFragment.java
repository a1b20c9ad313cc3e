/*
 * Base class for login screens that plug into a host implementing CommonLoginCallbacks. A
 * top-level fragment (one with no parent fragment) requires that host on attach. It registers
 * itself as the login listener in onStart, may trigger login through the subclass's
 * shouldAutoLogin, and unregisters in onDestroy. Child fragments skip all of this and leave
 * commonLoginCallbacks null. setEnabled walks the whole view tree to toggle every descendant,
 * recording the previous states in mStates.
 */
package com.vallenex.android.itvfusion.devices.shared.login;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.vallenex.android.LoginListener;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.login.chooser.CommonLoginCallbacks;

import java.util.ArrayList;

public abstract class AuthFragment extends Fragment implements LoginListener {

    public static final String EXTRA_TRY_LOGIN_USERNAME = "try_login_username";
    public static final String EXTRA_SHOWING_ON_TOP = "showing_on_top";

    /**
     * Maps a child's id to its enabled state just before it was disabled; a child with id 0 is
     * keyed by its position in the walk instead. Nothing is ever removed from this map here.
     */
    protected final SparseBooleanArray mStates = new SparseBooleanArray();
    protected CommonLoginCallbacks commonLoginCallbacks;

    protected boolean isTablet;
    protected boolean isTabletAutoLoginEnabled;
    protected boolean subAccountsEnabled;
    private boolean isShowingOnTop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.tablet);
        isTabletAutoLoginEnabled = getResources().getBoolean(R.bool.auto_login_tablet);
        subAccountsEnabled = getResources().getBoolean(R.bool.support_subaccounts);
        // Without arguments, the fragment is treated as not showing on top.
        isShowingOnTop = (getArguments() != null) ? getArguments().getBoolean(EXTRA_SHOWING_ON_TOP) : false;
    }

    public boolean isChildFragment() {
        return getParentFragment() != null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only top-level fragments need the callbacks. A host that lacks them fails here, at
        // attach time, rather than on first use.
        if (!isChildFragment()) {
            if (context instanceof CommonLoginCallbacks) {
                commonLoginCallbacks = (CommonLoginCallbacks) context;
            } else {
                throw new ClassCastException(context.toString() + " must implement CommonLoginCallbacks");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isChildFragment()) {
            commonLoginCallbacks.setLoginListener(this);

            // This runs on every start, so subclasses clear their auto-login flag to avoid
            // repeating the login.
            if (shouldAutoLogin(getArguments())) {
                login();
            }
        }
    }

    protected abstract boolean shouldAutoLogin(Bundle arguments);

    @Override
    public void onDestroy() {
        if (!isChildFragment()) {
            commonLoginCallbacks.removeLoginListener(this);
        }
        super.onDestroy();
    }

    protected abstract void login();

    private void setEnabled(boolean enabled, ViewGroup container) {
        ArrayList<View> allChildren = new ArrayList<>();
        getChildViews(container, allChildren);

        for (int i = 0, size = allChildren.size(); i < size; i++) {
            View child = allChildren.get(i);
            int index = child.getId();
            // A view without an id is keyed by its index in the collected list; for example, the
            // third collected view is stored under key 2.
            if (index == 0) {
                index = i;
            }

            // Enabling turns every child on regardless of its stored state. Subclasses can change
            // this by overriding enableChild.
            if (enabled) {
                enableChild(child);
            } else {
                mStates.put(index, child.isEnabled());
                child.setEnabled(false);
            }
        }

        container.setEnabled(enabled);
    }

    protected void enableChild(View child) {
        child.setEnabled(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        ViewGroup container = (ViewGroup) getView();
        // Before onCreateView, or after the view is destroyed, there is nothing to toggle.
        if (container == null) return;

        setEnabled(enabled, container);
    }

    /**
     * Walks the tree depth-first, each parent before its children. A ViewPager is itself collected
     * and toggled, but its pages are not.
     */
    private static void getChildViews(ViewGroup container, ArrayList<View> views) {
        final int childCount = container.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = container.getChildAt(i);
            views.add(child);

            if (child instanceof ViewGroup) {
                if (!(child instanceof ViewPager)) { // children of a ViewPager are not collected
                    getChildViews((ViewGroup) child, views);
                }
            }
        }
    }

    public boolean isShowingOnTop() {
        return isShowingOnTop;
    }
}
