/*
 * Draws a string, usually a glyph from the bundled icon font, sized to the smaller side of its
 * bounds and tinted from a ColorStateList. Most constructors build that list from color resources
 * with makeSelector and end in the main constructor, which applies the shared typeface.
 * onStateChange looks up the color for each new state and invalidates only when it differs; draw
 * applies the current color. isSupported is separate: it checks whether a string paints any pixels
 * at all.
 */
package com.vallenex.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.vallenex.android.R;

public class TextDrawable extends Drawable {

	/**
	 * Shared by every instance; loaded from assets on the first getIcoFont call and reused
	 * afterwards.
	 */
	private static Typeface typeface;

	public static Typeface getIcoFont(Context context) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "minerva10icons.ttf");
		}
		return typeface;
	}
	
	final private TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    final private String mText;
    final private Rect textRect = new Rect();
    private ColorStateList colorStateList;
    private int currentColor;
    
    public TextDrawable(Context context, String text, ColorStateList colorStateList) {
        mText = text;
        this.colorStateList = colorStateList;

        paint.setTypeface(getIcoFont(context));
        // Drawing uses the default color until the first onStateChange picks a state-specific one.
        currentColor = colorStateList.getDefaultColor();
    }
    
    public TextDrawable(Context context, @StringRes int textId) {
    	// Resolves the string, then takes the white-default, primary-highlight selector through
    	// the String constructor.
    	this(context, context.getResources().getString(textId));
	}
    
    public TextDrawable(Context context, char letter) {
        this(context, String.valueOf(letter), android.R.color.white, R.color.primary);
    }

    public TextDrawable(Context context, String text) {
    	this(context, text, android.R.color.white, R.color.primary);
    }

    public TextDrawable(Context context, String text, @ColorRes int colorId) {
        // Same resource for both states, so the drawable keeps one color regardless of state.
        this(context, text, colorId, colorId);
    }

    public TextDrawable(Context context, String text, @ColorRes int colorDefaultState, @ColorRes int colorActivatedState) {
        this(context, text, makeSelector(context, colorDefaultState, colorActivatedState));
    }
    
    public TextDrawable(Context context, String text, @ColorRes int colorDefaultState, @ColorRes int colorCheckedState, @ColorRes int colorActivatedState) {
        this(context, text, makeSelector(context, colorDefaultState, colorCheckedState, colorActivatedState));
    }


    private static ColorStateList makeSelector(Context context, @ColorRes int colorDefaultState, @ColorRes int colorActivatedState) {
        // ColorStateList returns the color of the first row that matches, so the empty default row
        // must stay last. Checked or selected get colorActivatedState; state_activated itself
        // isn't listed and falls through to the default.
        int [][] states = new int [][] {
                new int[] { android.R.attr.state_checked }, // checked
                new int[] { android.R.attr.state_selected },  // selected
                new int[0],  // default
        };

        Resources resources = context.getResources();

        int[] colors = new int[] {
                resources.getColor(colorActivatedState),
                resources.getColor(colorActivatedState),
                resources.getColor(colorDefaultState),
        };

        return new ColorStateList(states, colors);
    }
    
    private static ColorStateList makeSelector(Context context, @ColorRes int colorDefaultState, @ColorRes int colorCheckedState, @ColorRes int colorActivatedState) {
        // Rows match top-down: a view that is both selected and activated hits the selected row
        // first and gets colorCheckedState, not colorActivatedState.
        int [][] states = new int [][] {
                new int[] { android.R.attr.state_checked }, // checked
                new int[] { android.R.attr.state_selected },  // selected
                new int[] { android.R.attr.state_activated },  // activated
                new int[0],  // default
        };

        Resources resources = context.getResources();

        int[] colors = new int[] {
                resources.getColor(colorCheckedState),
                resources.getColor(colorCheckedState),
                resources.getColor(colorActivatedState),
                resources.getColor(colorDefaultState),
        };

        return new ColorStateList(states, colors);
    }
    
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The smaller side sets the text size: 48×32 bounds give size 32.
        final int criticalDimen1 = Math.min(bounds.width(), bounds.height());

        paint.setColor(currentColor);
        paint.setTextSize(criticalDimen1);
		paint.getTextBounds(mText, 0, mText.length(), textRect);
        // x is 0, so bounds.left isn't applied. The baseline centers the glyph's box vertically:
        // height 32 with textRect top -24 and bottom 4 gives 16 + 14 - 4 = 26, so the glyph spans
        // 2 to 30.
        canvas.drawText(mText, 0, bounds.height()/2f + textRect.height()/2f - textRect.bottom, paint);
    }

    /**
     * This method can be used when concrete UI element isn't accessible (to check if a specific display supports icons)
     * @param context Any instance of a Context - it is used for obtaining screen's density to use in display
     *                (eg. font size).
     * @param text Icon text
     * @return true if the icon is drawn; false otherwise
     */
    public static boolean isSupported(Context context, String text) {
        final float density = context.getResources().getDisplayMetrics().density;

        final int width = 144;
        final int height = 144;
        final int density1 = 14;
        Bitmap expected = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Copied while still blank, so it serves as the reference for an image with nothing drawn.
        Bitmap result = expected.copy(Bitmap.Config.ARGB_8888, false);
        Canvas canvas = new Canvas(expected);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0, 0, 0));
        // 14 scaled by screen density, e.g. 42 px at density 3, drawn on a fixed 144×144 bitmap.
        paint.setTextSize((int) (density * density1));

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int x = (expected.getWidth() - bounds.width()) / 2;
        int y = (expected.getHeight() + bounds.height()) / 2;

        canvas.drawText(text, x, y, paint);

        // if not supported the bitmaps are equal and this method return false
        boolean supported = !result.sameAs(expected);
        result.recycle();
        expected.recycle();
        return supported;
    }

    @Override
    public void setAlpha(int i) {
        // Values outside 0–255 are ignored, leaving the previous alpha.
        if (i >= 0 && i <= 255)
            paint.setAlpha(i);
    }

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public boolean isStateful() {
		// Returning true lets the host view pass its state changes to onStateChange.
		return true;
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}
	
    @Override
    protected boolean onStateChange(int[] state) {
        // currentColor is the fallback when no row matches; selectors from makeSelector always
        // match through their empty last row.
        int color = colorStateList.getColorForState(state, currentColor);
        if (currentColor != color) {
            currentColor = color;
            invalidateSelf();
            return true;
        } else {
            return false;
        }
    }
}
