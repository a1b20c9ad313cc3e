/*
 * A RecyclerView holder whose whole item view is a single TextView, which getTextView exposes so
 * callers can set its text.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class NoResultViewHolder extends RecyclerView.ViewHolder {
    TextView textView;

    public NoResultViewHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }

    public TextView getTextView() {
        return textView;
    }
}
