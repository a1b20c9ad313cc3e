/*
 * Binds the live_tv_content layout: a FrameLayout root holding a DrawerLayout, a ListView of
 * channels, a ViewStub and a view with id thumb. inflate builds the views and passes the root to
 * bind. bind looks up the four children in a fixed order and constructs the binding only when all
 * of them are found.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class LiveTvContentBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ListView channelsList;

    @NonNull
    public final DrawerLayout drawerLayout;

    /**
     * This is still a ViewStub at bind time. Inflating a ViewStub replaces it in the hierarchy, so
     * this field keeps pointing at the stub and not at the view that takes its place.
     */
    @NonNull
    public final ViewStub epgViewStub;

    @NonNull
    public final View thumb;

    private LiveTvContentBinding(@NonNull FrameLayout rootView, @NonNull ListView channelsList,
            @NonNull DrawerLayout drawerLayout, @NonNull ViewStub epgViewStub,
            @NonNull View thumb) {
        this.rootView = rootView;
        this.channelsList = channelsList;
        this.drawerLayout = drawerLayout;
        this.epgViewStub = epgViewStub;
        this.thumb = thumb;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LiveTvContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LiveTvContentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.live_tv_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LiveTvContentBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // Each lookup sets id before searching, so a break leaves id on the first view not found.
        // For example, if drawer_layout is absent, the channels_list check passes, id becomes
        // drawer_layout, and that name appears in the exception. Lookups after the missing one are
        // never run.
        missingId: {
            id = R.id.channels_list;
            ListView channelsList = ViewBindings.findChildViewById(rootView, id);
            if (channelsList == null) {
                break missingId;
            }

            id = R.id.drawer_layout;
            DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
            if (drawerLayout == null) {
                break missingId;
            }

            id = R.id.epg_view_stub;
            ViewStub epgViewStub = ViewBindings.findChildViewById(rootView, id);
            if (epgViewStub == null) {
                break missingId;
            }

            id = R.id.thumb;
            View thumb = ViewBindings.findChildViewById(rootView, id);
            if (thumb == null) {
                break missingId;
            }

            // The cast assumes the root is a FrameLayout; any other root throws ClassCastException
            // here.
            return new LiveTvContentBinding((FrameLayout) rootView, channelsList, drawerLayout,
                    epgViewStub, thumb);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
