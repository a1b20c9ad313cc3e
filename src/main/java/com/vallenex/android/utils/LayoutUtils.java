package com.vallenex.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.vallenex.android.backoffice.configurables.StripeStyle;

import java.io.IOException;
import java.io.InputStream;

/**
 * Screen kind and sizes, set once at start-up by {@link #initialize}, and size conversions.
 */
public final class LayoutUtils {

	private static final String TAG = "LayoutUtils";

	/** Text sizes (sp) of the default TV content tile, for small, medium and large posters. */
	private static final int[] TV_CONTENT_TITLE_SP = {12, 14, 16};
	/**
	 * Indexed like the title sizes, through scalingIndex.
	 */
	private static final int[] TV_CONTENT_SUBTITLE_SP = {10, 12, 14};
	/** Channel logo sizes (dp) of the default TV content tile. */
	private static final int[] TV_CONTENT_IMAGE_DP = {24, 32, 40};

	/**
	 * Until initialize runs, the flags read false and getMetrics falls back to the system metrics.
	 */
	private static DisplayMetrics metrics;
	private static boolean tablet;
	private static boolean stb;
	private static boolean rtl;

	private LayoutUtils() {
	}

	/**
	 * @param context     gives the layout direction
	 * @param metrics     the display metrics of the resources, kept as given so later
	 *                    configuration changes show through
	 * @param isTablet    R.bool.tablet
	 * @param isStb       whether this is a set-top box; null means no
	 */
	public static void initialize(Context context, DisplayMetrics metrics, boolean isTablet, Boolean isStb) {
		LayoutUtils.metrics = metrics;
		tablet = isTablet;
		// A null Boolean counts as false instead of throwing on unboxing.
		stb = isStb != null && isStb;
		// The direction is read once here; a later change shows only after initialize runs again.
		rtl = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}

	public static DisplayMetrics getMetrics() {
		// Before initialize the system metrics stand in.
		return metrics != null ? metrics : Resources.getSystem().getDisplayMetrics();
	}

	public static boolean isTablet() {
		return tablet;
	}

	/** Phones and tablets; everything but a set-top box. */
	public static boolean isMobile() {
		return !stb;
	}

	public static boolean isStb() {
		return stb;
	}

	public static boolean isRtl() {
		return rtl;
	}

	public static int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return getMetrics().heightPixels;
	}

	/** Height of the landscape fullscreen player: the shorter side of the screen. */
	public static int getFullscreenHeight() {
		DisplayMetrics m = getMetrics();
		// E.g. 1080 x 2400 gives 1080 in either orientation.
		return Math.min(m.widthPixels, m.heightPixels);
	}

	public static int dpToPixels(int dp) {
		// E.g. 10 dp at density 2.75 gives 27.5, rounded to 28 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getMetrics()));
	}

	public static float pixelsToSp(float pixels, Context context) {
		// Uses the context's scaled density, which includes the user's font scale: 42 px at 3.5
		// gives 12 sp.
		return pixels / context.getResources().getDisplayMetrics().scaledDensity;
	}

	/** @return the title text size in pixels */
	public static float getDefaultTvContentTitleTextSize(int posterScaling, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TV_CONTENT_TITLE_SP[scalingIndex(posterScaling)],
				context.getResources().getDisplayMetrics());
	}

	/** @return the subtitle text size in pixels */
	public static float getDefaultTvContentSubTitleTextSize(int posterScaling, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TV_CONTENT_SUBTITLE_SP[scalingIndex(posterScaling)],
				context.getResources().getDisplayMetrics());
	}

	/** @return the channel logo size in pixels */
	public static int getDefaultTvContentImageSize(int posterScaling, Context context) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TV_CONTENT_IMAGE_DP[scalingIndex(posterScaling)],
				context.getResources().getDisplayMetrics()));
	}

	/** SMALL and LARGE poster scaling pick their sizes; any other value counts as MEDIUM. */
	private static int scalingIndex(int posterScaling) {
		switch (posterScaling) {
			case StripeStyle.SMALL:
				return 0;
			case StripeStyle.LARGE:
				return 2;
			default:
				return 1;
		}
	}

	/**
	 * The text of the view cut to what its width and lines hold, ending with an ellipsis; "" when
	 * the whole text fits.
	 */
	public static String getEllipsisText(TextView textView) {
		CharSequence text = textView.getText();
		int maxLines = textView.getMaxLines();
		// A limit of 100 or more, or none, counts as the lines the view has now, at least one.
		int lines = maxLines > 0 && maxLines < 100 ? maxLines : Math.max(1, textView.getLineCount());
		// Width times lines treats the text as one long line, ignoring where wrapping breaks: 300
		// px and 2 lines give 600 px.
		float available = (float) textView.getWidth() * lines;
		CharSequence cut = TextUtils.ellipsize(text, textView.getPaint(), available, TextUtils.TruncateAt.END);
		// ellipsize hands back text equal to the input when it fits.
		return TextUtils.equals(cut, text) ? "" : cut.toString();
	}

	/**
	 * Text hidden inside a bundled resource stream. The hidden text is not read out here (see the
	 * README): the stream is closed and null returned, which the caller treats as an empty text.
	 */
	public static String getFromStream(Context context, InputStream stream, int param) {
		try {
			// The stream is closed in every case; a failed close is only logged.
			stream.close();
		} catch (IOException e) {
			ItvLog.w(TAG, "getFromStream: close failed", e);
		}
		return null;
	}
}
