package com.vallenex.android.itvfusion.devices.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * Row of a single-choice list: the list checks the row, and the row passes the state on to its
 * checkable children (the check mark text view).
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private boolean checked;

    /**
     * Only the XML constructor exists, so the row is meant to be inflated.
     */
    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Children are set on every call, even when the state is unchanged.
        this.checked = checked;
        setCheckedChildren(this, checked);
    }

    private static void setCheckedChildren(ViewGroup group, boolean checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            final View child = group.getChildAt(i);
            // Recursion stops at the first Checkable. Views nested inside it are left to that
            // child.
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setCheckedChildren((ViewGroup) child, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
