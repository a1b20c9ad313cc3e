/*
 * Inflates button_minerva into itself during construction, keeps its button_text view, and
 * forwards text and the enabled state to that view. The frame itself takes clicks and focus. The
 * label comes from android:text in XML or from setText later.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenex.android.itvfusion.R;

/**
 * The app's button: a clickable frame around the button_minerva text, labelled by android:text.
 */
public class MinervaButton extends FrameLayout {

    /**
     * A single attribute, so its value is read at index 0 below.
     */
    private static final int[] ATTRS = {android.R.attr.text};

    private final TextView buttonText;

    public MinervaButton(Context context) {
        this(context, null);
    }

    public MinervaButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinervaButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.button_minerva, this, true);
        buttonText = findViewById(R.id.button_text);
        ((LayoutParams) buttonText.getLayoutParams()).gravity = Gravity.CENTER;
        setClickable(true);
        setFocusable(true);

        // With null attrs, as from the one-argument constructor, getText returns null and the
        // label starts empty.
        final TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        buttonText.setText(a.getText(0));
        // The TypedArray is released once the single value has been read.
        a.recycle();
    }

    public void setText(CharSequence text) {
        buttonText.setText(text);
    }

    public CharSequence getText() {
        return buttonText.getText();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forwarding the state lets the text view's state-dependent colours or drawables follow
        // the button.
        buttonText.setEnabled(enabled);
    }
}
