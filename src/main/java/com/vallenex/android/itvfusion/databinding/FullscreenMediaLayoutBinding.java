/*
 * Gives typed access to the full-screen media layout: a ConstraintLayout root with audio and
 * subtitle sections, each having a container, a list container and a title, plus an exit image, a
 * separator and a bottom element. inflate creates the tree and hands its root to bind. bind finds
 * the nine children by id and throws, naming the first absent one, if any is missing. The results
 * are kept as final fields, so each lookup runs once per binding.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class FullscreenMediaLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout audioView;

    @NonNull
    public final LinearLayout audioViewList;

    @NonNull
    public final TextView audioViewTitle;

    /**
     * Typed as plain View, so the lookup accepts any widget carrying this id.
     */
    @NonNull
    public final View bottomElement;

    @NonNull
    public final ImageView exitButton;

    @NonNull
    public final View separator;

    @NonNull
    public final LinearLayout subtitleView;

    @NonNull
    public final LinearLayout subtitleViewList;

    @NonNull
    public final TextView subtitleViewTitle;

    private FullscreenMediaLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout audioView, @NonNull LinearLayout audioViewList,
            @NonNull TextView audioViewTitle, @NonNull View bottomElement,
            @NonNull ImageView exitButton, @NonNull View separator,
            @NonNull LinearLayout subtitleView, @NonNull LinearLayout subtitleViewList,
            @NonNull TextView subtitleViewTitle) {
        this.rootView = rootView;
        this.audioView = audioView;
        this.audioViewList = audioViewList;
        this.audioViewTitle = audioViewTitle;
        this.bottomElement = bottomElement;
        this.exitButton = exitButton;
        this.separator = separator;
        this.subtitleView = subtitleView;
        this.subtitleViewList = subtitleViewList;
        this.subtitleViewTitle = subtitleViewTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FullscreenMediaLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FullscreenMediaLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root; addView below attaches
        // it when asked.
        View root = inflater.inflate(R.layout.fullscreen_media_layout, parent, false);
        // A true flag with a null parent fails at addView, so callers attaching must pass a
        // parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FullscreenMediaLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Nine lookups run in field order, and the first null breaks out with id still set. If
        // audio_view_title and separator are both absent, the message names audio_view_title
        // because it is checked first.
        missingId: {
            id = R.id.audio_view;
            LinearLayout audioView = ViewBindings.findChildViewById(rootView, id);
            if (audioView == null) {
                break missingId;
            }

            id = R.id.audio_view_list;
            LinearLayout audioViewList = ViewBindings.findChildViewById(rootView, id);
            if (audioViewList == null) {
                break missingId;
            }

            id = R.id.audio_view_title;
            TextView audioViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (audioViewTitle == null) {
                break missingId;
            }

            id = R.id.bottom_element;
            // Like separator below, this needs no specific widget class, only a view with the id.
            View bottomElement = ViewBindings.findChildViewById(rootView, id);
            if (bottomElement == null) {
                break missingId;
            }

            id = R.id.exit_button;
            ImageView exitButton = ViewBindings.findChildViewById(rootView, id);
            if (exitButton == null) {
                break missingId;
            }

            id = R.id.separator;
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator == null) {
                break missingId;
            }

            id = R.id.subtitle_view;
            LinearLayout subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = R.id.subtitle_view_list;
            LinearLayout subtitleViewList = ViewBindings.findChildViewById(rootView, id);
            if (subtitleViewList == null) {
                break missingId;
            }

            id = R.id.subtitle_view_title;
            TextView subtitleViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitleViewTitle == null) {
                break missingId;
            }

            // The root is cast only after every lookup succeeds. A root that is not a
            // ConstraintLayout but has all its children present therefore fails with
            // ClassCastException, not the missing-id message.
            return new FullscreenMediaLayoutBinding((ConstraintLayout) rootView, audioView,
                    audioViewList, audioViewTitle, bottomElement, exitButton, separator,
                    subtitleView, subtitleViewList, subtitleViewTitle);
        }
        // Converts the id kept from the failed step into its resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
