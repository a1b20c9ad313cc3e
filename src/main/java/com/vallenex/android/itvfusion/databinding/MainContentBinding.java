/*
 * Holds typed references to the views of the main_content layout, whose root must be a
 * FrameLayout: a DrawerLayout with its NavigationView and container, plus two included layouts.
 * bind finds five required children in order and binds the drawer header with
 * DrawerHeaderLayoutBinding and the login container with LoginBinding. If a child is missing, bind
 * throws a NullPointerException naming the first absent id. The inflate overloads create the
 * layout and route its root through bind.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.vallenex.android.itvfusion.R;

public final class MainContentBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout drawerContainer;

    /**
     * Binding of the included drawer header. It is built inside this class's bind, so a fault
     * within the header surfaces from DrawerHeaderLayoutBinding.bind.
     */
    @NonNull
    public final DrawerHeaderLayoutBinding drawerHeaderLayout;

    @NonNull
    public final DrawerLayout drawerLayout;

    @NonNull
    public final NavigationView drawerNavigationView;

    /**
     * The view found under login_flipper_container, wrapped by LoginBinding.bind. Its type is
     * whatever that binding requires of its root.
     */
    @NonNull
    public final LoginBinding loginFlipperContainer;

    /**
     * Holds the same object as rootView, because bind reuses the cast root for both fields.
     */
    @NonNull
    public final FrameLayout mainContentRoot;

    /**
     * Called only from bind, after all five lookups have passed.
     */
    private MainContentBinding(@NonNull FrameLayout rootView,
            @NonNull LinearLayout drawerContainer,
            @NonNull DrawerHeaderLayoutBinding drawerHeaderLayout,
            @NonNull DrawerLayout drawerLayout, @NonNull NavigationView drawerNavigationView,
            @NonNull LoginBinding loginFlipperContainer, @NonNull FrameLayout mainContentRoot) {
        this.rootView = rootView;
        this.drawerContainer = drawerContainer;
        this.drawerHeaderLayout = drawerHeaderLayout;
        this.drawerLayout = drawerLayout;
        this.drawerNavigationView = drawerNavigationView;
        this.loginFlipperContainer = loginFlipperContainer;
        this.mainContentRoot = mainContentRoot;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainContentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and leaves the root unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainContentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches, so bind receives the main_content root rather than parent.
        View root = inflater.inflate(R.layout.main_content, parent, false);
        // With attachToParent true, parent must not be null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainContentBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Lookups run in field order. If drawer_layout and login_flipper_container are both
        // absent, the block breaks at drawer_layout, so only that id is reported.
        missingId: {
            LinearLayout drawerContainer = ViewBindings.findChildViewById(rootView, R.id.drawer_container);
            if (drawerContainer == null) {
                id = R.id.drawer_container;
                break missingId;
            }

            View drawerHeaderLayout = ViewBindings.findChildViewById(rootView, R.id.drawer_header_layout);
            if (drawerHeaderLayout == null) {
                id = R.id.drawer_header_layout;
                break missingId;
            }
            // The header is bound before drawer_layout is even looked up, so a view missing inside
            // the header throws first.
            DrawerHeaderLayoutBinding binding_drawerHeaderLayout = DrawerHeaderLayoutBinding.bind(drawerHeaderLayout);

            DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, R.id.drawer_layout);
            if (drawerLayout == null) {
                id = R.id.drawer_layout;
                break missingId;
            }

            NavigationView drawerNavigationView = ViewBindings.findChildViewById(rootView, R.id.drawer_navigation_view);
            if (drawerNavigationView == null) {
                id = R.id.drawer_navigation_view;
                break missingId;
            }

            View loginFlipperContainer = ViewBindings.findChildViewById(rootView, R.id.login_flipper_container);
            if (loginFlipperContainer == null) {
                id = R.id.login_flipper_container;
                break missingId;
            }
            // A view missing inside the login include throws from LoginBinding.bind at this point,
            // since all other lookups have already passed.
            LoginBinding binding_loginFlipperContainer = LoginBinding.bind(loginFlipperContainer);

            // The root itself stands for main_content_root, so it is cast instead of looked up. A
            // root that is not a FrameLayout throws ClassCastException here.
            FrameLayout mainContentRoot = (FrameLayout) rootView;

            return new MainContentBinding((FrameLayout) rootView, drawerContainer,
                    binding_drawerHeaderLayout, drawerLayout, drawerNavigationView,
                    binding_loginFlipperContainer, mainContentRoot);
        }
        // Resolves the saved id to its full resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
