/*
 * Holds typed references to the views of the main layout, whose root must be a RelativeLayout.
 * Four children are required: a back-arrow button, a cast-controller ViewStub, a fragment holder
 * and a player holder. Four others, the flipper, the remote-control include and two overlay
 * holders, are optional and become null fields when absent. The inflate overloads create the
 * layout and pass its root to bind. bind fails with a NullPointerException naming the first
 * missing required id, and it never fails for the optional ones.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.MseFlipper;
import com.vallenex.android.itvfusion.devices.tablets.views.OverlayHolder;

public final class MainBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageButton backArrowBtn;

    /**
     * Holds the ViewStub found at bind time. Any later inflation of the stub happens outside this
     * class, and this field still refers to the stub object.
     */
    @NonNull
    public final ViewStub castController;

    @NonNull
    public final FrameLayout mainFragmentHolder;

    /**
     * Nullable: bind stores null here when main_mse_flipper is absent, so callers must check it
     * before use.
     */
    @Nullable
    public final MseFlipper mainMseFlipper;

    @NonNull
    public final RelativeLayout mainPlayerHolder;

    /**
     * Set only when main_remote_control exists, in which case RemoteControlBinding.bind wraps it.
     * Otherwise it is null.
     */
    @Nullable
    public final RemoteControlBinding mainRemoteControl;

    /**
     * Holds the same object as rootView and getRoot, because bind assigns the cast root to both.
     */
    @NonNull
    public final RelativeLayout mainRoot;

    /**
     * Both overlay holders are optional lookups with no null check, so either field can be null.
     */
    @Nullable
    public final OverlayHolder mseOverlayHolder;

    @Nullable
    public final OverlayHolder rcOverlayHolder;

    /**
     * Private; bind passes null for any optional view it did not find.
     */
    private MainBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton backArrowBtn,
            @NonNull ViewStub castController, @NonNull FrameLayout mainFragmentHolder,
            @Nullable MseFlipper mainMseFlipper, @NonNull RelativeLayout mainPlayerHolder,
            @Nullable RemoteControlBinding mainRemoteControl, @NonNull RelativeLayout mainRoot,
            @Nullable OverlayHolder mseOverlayHolder, @Nullable OverlayHolder rcOverlayHolder) {
        this.rootView = rootView;
        this.backArrowBtn = backArrowBtn;
        this.castController = castController;
        this.mainFragmentHolder = mainFragmentHolder;
        this.mainMseFlipper = mainMseFlipper;
        this.mainPlayerHolder = mainPlayerHolder;
        this.mainRemoteControl = mainRemoteControl;
        this.mainRoot = mainRoot;
        this.mseOverlayHolder = mseOverlayHolder;
        this.rcOverlayHolder = rcOverlayHolder;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and does not attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflation never attaches, so the call returns the main root itself for bind. Attaching,
        // when asked, is done just after.
        View root = inflater.inflate(R.layout.main, parent, false);
        // A true attachToParent needs a non-null parent, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Only the four required lookups can break out, in the order back_arrow_btn,
        // cast_controller, main_fragment_holder, main_player_holder. If only the flipper and the
        // overlay holders are missing, bind still succeeds.
        missingId: {
            ImageButton backArrowBtn = ViewBindings.findChildViewById(rootView, R.id.back_arrow_btn);
            if (backArrowBtn == null) {
                id = R.id.back_arrow_btn;
                break missingId;
            }

            ViewStub castController = ViewBindings.findChildViewById(rootView, R.id.cast_controller);
            if (castController == null) {
                id = R.id.cast_controller;
                break missingId;
            }

            FrameLayout mainFragmentHolder = ViewBindings.findChildViewById(rootView, R.id.main_fragment_holder);
            if (mainFragmentHolder == null) {
                id = R.id.main_fragment_holder;
                break missingId;
            }

            // No null check: a missing flipper leaves this null, and bind continues.
            MseFlipper mainMseFlipper = ViewBindings.findChildViewById(rootView, R.id.main_mse_flipper);

            RelativeLayout mainPlayerHolder = ViewBindings.findChildViewById(rootView, R.id.main_player_holder);
            if (mainPlayerHolder == null) {
                id = R.id.main_player_holder;
                break missingId;
            }

            View mainRemoteControlView = ViewBindings.findChildViewById(rootView, R.id.main_remote_control);
            // The remote-control include is bound only when present. If it is present but lacks
            // its own required views, RemoteControlBinding.bind can still throw.
            RemoteControlBinding mainRemoteControl = mainRemoteControlView != null ? RemoteControlBinding.bind(mainRemoteControlView) : null;

            // No lookup is needed here: the root itself is the main_root view, so it is cast and
            // reused.
            RelativeLayout mainRoot = (RelativeLayout) rootView;

            OverlayHolder mseOverlayHolder = ViewBindings.findChildViewById(rootView, R.id.mse_overlay_holder);

            OverlayHolder rcOverlayHolder = ViewBindings.findChildViewById(rootView, R.id.rc_overlay_holder);

            // The root must be a RelativeLayout, or this cast throws ClassCastException even after
            // every required view was found.
            return new MainBinding((RelativeLayout) rootView, backArrowBtn, castController,
                    mainFragmentHolder, mainMseFlipper, mainPlayerHolder, mainRemoteControl,
                    mainRoot, mseOverlayHolder, rcOverlayHolder);
        }
        // The id saved at the break is turned into its package:type/entry name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
