/*
 * Gives typed access to the fullscreen_pip_layout: a ConstraintLayout root holding exit and stop
 * controls, each a FrameLayout paired with its own ImageView, plus a pause image and a progress
 * bar. inflate builds the tree and hands the root to bind, which finds six children by id in field
 * order. Only when all are present does bind cast the root and build the binding; otherwise it
 * throws, naming the first missing id.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class FullscreenPipLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The clickable area is a FrameLayout, and its image is held separately in exitButtonImage;
     * stopButton pairs with stopButtonImage the same way.
     */
    @NonNull
    public final FrameLayout exitButton;

    @NonNull
    public final ImageView exitButtonImage;

    @NonNull
    public final ImageView pauseButton;

    /**
     * A ProgressBar rather than a SeekBar, so the field offers only ProgressBar methods.
     */
    @NonNull
    public final ProgressBar pipSeek;

    @NonNull
    public final FrameLayout stopButton;

    @NonNull
    public final ImageView stopButtonImage;

    private FullscreenPipLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout exitButton, @NonNull ImageView exitButtonImage,
            @NonNull ImageView pauseButton, @NonNull ProgressBar pipSeek,
            @NonNull FrameLayout stopButton, @NonNull ImageView stopButtonImage) {
        this.rootView = rootView;
        this.exitButton = exitButton;
        this.exitButtonImage = exitButtonImage;
        this.pauseButton = pauseButton;
        this.pipSeek = pipSeek;
        this.stopButton = stopButton;
        this.stopButtonImage = stopButtonImage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FullscreenPipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FullscreenPipLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the layout root is returned; attaching happens below only on
        // request.
        View root = inflater.inflate(R.layout.fullscreen_pip_layout, parent, false);
        // Requires a non-null parent when true, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FullscreenPipLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Each null lookup breaks out with id still holding the missing id. If pause_button and
        // stop_button are both absent, pause_button is reported because it comes first.
        missingId: {
            id = R.id.exit_button;
            FrameLayout exitButton = ViewBindings.findChildViewById(rootView, id);
            if (exitButton == null) {
                break missingId;
            }

            id = R.id.exit_button_image;
            ImageView exitButtonImage = ViewBindings.findChildViewById(rootView, id);
            if (exitButtonImage == null) {
                break missingId;
            }

            id = R.id.pause_button;
            ImageView pauseButton = ViewBindings.findChildViewById(rootView, id);
            if (pauseButton == null) {
                break missingId;
            }

            id = R.id.pip_seek;
            ProgressBar pipSeek = ViewBindings.findChildViewById(rootView, id);
            if (pipSeek == null) {
                break missingId;
            }

            id = R.id.stop_button;
            FrameLayout stopButton = ViewBindings.findChildViewById(rootView, id);
            if (stopButton == null) {
                break missingId;
            }

            id = R.id.stop_button_image;
            ImageView stopButtonImage = ViewBindings.findChildViewById(rootView, id);
            if (stopButtonImage == null) {
                break missingId;
            }

            // The root is cast only after all six lookups succeed, so a root of the wrong type
            // with all its children present throws ClassCastException instead.
            return new FullscreenPipLayoutBinding((ConstraintLayout) rootView, exitButton,
                    exitButtonImage, pauseButton, pipSeek, stopButton, stopButtonImage);
        }
        // Turns the kept numeric id into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
