/*
 * Binds the single text view of the button_minerva layout, whose views are inflated straight into
 * a caller-supplied parent; that parent then serves as this binding's root.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class ButtonMinervaBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final AppCompatTextView buttonText;

    private ButtonMinervaBinding(@NonNull View rootView, @NonNull AppCompatTextView buttonText) {
        this.rootView = rootView;
        this.buttonText = buttonText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ButtonMinervaBinding inflate(@NonNull LayoutInflater inflater,
                                               @NonNull ViewGroup parent) {
        // The annotation does not block null at run time, so this check fails with the argument
        // name before the inflater is reached.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate with a non-null root attaches the layout's views to parent, so
        // parent itself becomes this binding's root.
        inflater.inflate(R.layout.button_minerva, parent);
        return bind(parent);
    }

    @NonNull
    public static ButtonMinervaBinding bind(@NonNull View rootView) {
        AppCompatTextView buttonText = ViewBindings.findChildViewById(rootView, R.id.button_text);
        if (buttonText == null) {
            String missingId = rootView.getResources().getResourceName(R.id.button_text);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new ButtonMinervaBinding(rootView, buttonText);
    }
}
