/*
 * Wraps the fullscreen_media_radio_button layout, whose root is the only view: inflate creates it,
 * and bind checks it for null and casts it to RadioButton with no child lookups.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.android.itvfusion.R;

public final class FullscreenMediaRadioButtonBinding implements ViewBinding {
    @NonNull
    private final RadioButton rootView;

    private FullscreenMediaRadioButtonBinding(@NonNull RadioButton rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public RadioButton getRoot() {
        return rootView;
    }

    @NonNull
    public static FullscreenMediaRadioButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FullscreenMediaRadioButtonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so the RadioButton itself is returned; it is attached only when
        // attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.fullscreen_media_radio_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FullscreenMediaRadioButtonBinding bind(@NonNull View rootView) {
        // There are no child lookups that could report a bad root, so null is checked explicitly;
        // a root that is not a RadioButton fails the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new FullscreenMediaRadioButtonBinding((RadioButton) rootView);
    }
}
