package com.vallenex.android.itvfusion.devices.shared.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

/**
 * A {@link android.widget.HorizontalScrollView} with an opaque black solid color
 * and support for an initial scroll position applied before the first draw.
 */
public class ExtendedHorizontalScrollView extends HorizontalScrollView {

    private int initialScrollPosition;

    public ExtendedHorizontalScrollView(Context context) {
        super(context);
        initialize();
    }

    public ExtendedHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ExtendedHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Initializes the widget
     */
    private void initialize() {
        // -1 means no initial scroll is pending.
        initialScrollPosition = -1;
    }

    /** {@inheritDoc} */
    @Override
    public int getSolidColor() {
        // Opaque black is the solid colour, which the scroll view's fading edges use.
        return Color.argb(0xFF, 0x00, 0x00, 0x00);
    }

    /**
     * Sets the initial scroll position for this widget
     *
     * @param position the integer for the initial scroll position
     */
    public void setInitialScrollPosition(int position) {
        // Registers only one pre-draw listener; later calls before the first draw just replace the
        // stored position.
        if (this.initialScrollPosition == -1) {
            this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // The listener removes itself, so the scroll is applied once at most.
                    ExtendedHorizontalScrollView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (initialScrollPosition != -1) {
                        ExtendedHorizontalScrollView.this.scrollTo(initialScrollPosition, 0);
                        initialScrollPosition = -1;
                    }
                    // Returning false cancels this frame, so the view is first drawn already at
                    // the new position rather than at 0.
                    return false;
                }
            });
        }
        this.initialScrollPosition = position;

    }
}
