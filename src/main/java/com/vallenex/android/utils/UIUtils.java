package com.vallenex.android.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.vallenex.android.ItvSession;
import com.vallenex.android.R;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.VodFilterGroup;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.backoffice.CustomerResult;
import com.vallenex.android.cachers.ImageRequest;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.TextDrawable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * View and text helpers of the UI: localized titles, icon-font glyphs, tags, chips, animations,
 * image promises and URLs, prices and date patterns.
 */
public final class UIUtils {

	private static final String TAG = "UIUtils";

	/** The language whose title stands in when there is none in the current language. */
	private static final String DEFAULT_LANGUAGE = "en";
	/**
	 * Milliseconds, shared by the slide and the fade animation.
	 */
	private static final long FULLSCREEN_ANIMATION_DURATION = 300;
	/** A channel logo takes this share of the poster side it sits on. */
	private static final float CHANNEL_LOGO_SCALE = 0.5f;
	/**
	 * Logos are requested at this size in pixels of the LayoutUtils metrics, whatever the tile
	 * size.
	 */
	private static final int CHANNEL_LOGO_SIZE_DP = 64;
	private static final int DEFAULT_BLUR_RADIUS = 25;
	/** Blurring works on a copy this many times smaller; the view scales it up again. */
	private static final int BLUR_DOWNSCALE = 4;
	/**
	 * Hex code points of icon-font glyphs, read by getCharFromHex; the case of the letters does
	 * not matter to the parse.
	 */
	private static final String CHECK_CODE = "e906";
	private static final String DELETE_CODE = "e90c";
	private static final String PLUS_CODE = "e99A";

	/** Search message when nothing was found; set from the configured search page. */
	public static String noResult = "";
	/** Search message when nothing was found and fallback stripes are shown. */
	public static String noDefaultResult = "";

	private UIUtils() {
	}

	public static void setNoResult(String message) {
		noResult = message;
	}

	public static void setNoDefaultResult(String message) {
		noDefaultResult = message;
	}

	// ------------------------------------------------------------------ localized titles

	public static String getCurrentLanguageCode() {
		// The bare language, e.g. "en" for en-US; map keys with a region never match it.
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The title of a map by language code: the current language, else English, else the first
	 * title of the map; "" for an empty or absent map.
	 */
	public static String getStringForCurrentLocale(Map<String, String> titles) {
		if (titles == null || titles.isEmpty()) {
			return "";
		}
		String title = titles.get(getCurrentLanguageCode());
		if (title == null) {
			title = titles.get(DEFAULT_LANGUAGE);
		}
		if (title == null) {
			Iterator<String> values = titles.values().iterator();
			// The map's iteration order decides which title stands in; null values are skipped.
			while (title == null && values.hasNext()) {
				title = values.next();
			}
		}
		return title == null ? "" : title;
	}

	/**
	 * @return the title in exactly that language, or null
	 */
	public static String getStringForLanguageCode(Map<String, String> titles, String languageCode) {
		// No fallback, unlike getStringForCurrentLocale; a missing language gives null.
		return titles == null ? null : titles.get(languageCode);
	}

	// ------------------------------------------------------------------ glyphs, tags, chips

	/**
	 * The icon-font glyph of a hex code point such as "e94a".
	 *
	 * @throws NumberFormatException when the text is no hex number
	 */
	public static char getCharFromHex(String hex) {
		// The cast keeps the low 16 bits, so code points above FFFF wrap: "1f600" gives 0xF600.
		return (char) Integer.parseInt(hex, 16);
	}

	/** A glyph in the normal colour, and in the selected colour when checked or selected. */
	public static Drawable getMSCSDrawable(Context context, String hex, int colorRes, int selectedColorRes) {
		return new TextDrawable(context, String.valueOf(getCharFromHex(hex)), colorRes, selectedColorRes);
	}

	/** Like {@link #getMSCSDrawable}, also taking the selected colour when activated. */
	public static Drawable getMSCSDrawableWihState(Context context, String hex, int colorRes, int selectedColorRes) {
		return new TextDrawable(context, String.valueOf(getCharFromHex(hex)), colorRes, selectedColorRes, selectedColorRes);
	}

	public static void setUiTag(TextView tag, String text, boolean isIcon) {
		// A null typeface restores the default, so a reused tag loses the icon font when given
		// text.
		tag.setTypeface(isIcon ? TextDrawable.getIcoFont(tag.getContext()) : null);
		tag.setText(isIcon ? String.valueOf(getCharFromHex(text)) : text);
		tag.setVisibility(View.VISIBLE);
	}

	/**
	 * A tag label: the text, or with isIcon the glyph of a hex code, in the given colour.
	 */
	public static void setUiTag(TextView tag, String text, int colorRes, boolean isIcon) {
		setUiTag(tag, text, isIcon);
		tag.setTextColor(ContextCompat.getColor(tag.getContext(), colorRes));
	}

	public static void setMainChip(Button chip, String label) {
		chip.setText(label);
	}

	/** A chip with a trailing dismiss glyph. */
	public static void setDismissChip(Button chip, String label) {
		chip.setText(label);
		// Relative placement: trailing is on the right in left-to-right layouts and on the left in
		// right-to-left ones.
		chip.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, glyph(chip.getContext(), DELETE_CODE), null);
	}

	/** A chip that toggles, with a leading check glyph. */
	public static void setFilterChip(ToggleButton chip, String label) {
		chip.setText(label);
		// A ToggleButton shows textOn or textOff once its checked state changes, so both hold the
		// label too.
		chip.setTextOn(label);
		chip.setTextOff(label);
		chip.setCompoundDrawablesRelativeWithIntrinsicBounds(glyph(chip.getContext(), CHECK_CODE), null, null, null);
	}

	/** A chip with a leading and a trailing glyph. */
	public static void setDoubleIconChip(Button chip, String label) {
		chip.setText(label);
		chip.setCompoundDrawablesRelativeWithIntrinsicBounds(glyph(chip.getContext(), PLUS_CODE), null,
				glyph(chip.getContext(), DELETE_CODE), null);
	}

	private static Drawable glyph(Context context, String hex) {
		return new TextDrawable(context, String.valueOf(getCharFromHex(hex)));
	}

	public static void setProgressIndicator(ProgressBar progressBar, int progress, int progressDrawableRes) {
		progressBar.setProgressDrawable(ContextCompat.getDrawable(progressBar.getContext(), progressDrawableRes));
		progressBar.setProgress(progress);
	}

	/** The string ids of the UI component demos, in the order they are listed. */
	public static List<Integer> getComponents() {
		return Arrays.asList(R.string.ui_components_chip, R.string.ui_components_buttons,
				R.string.ui_components_progress_indicators, R.string.ui_components_tags);
	}

	public static CharSequence getColorizedText(String text, int color) {
		SpannableString result = new SpannableString(text);
		result.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return result;
	}

	/**
	 * The drawable tinted with the tint list (in the given mode, SRC_IN by default); without a tint
	 * it is returned as it is.
	 */
	public static Drawable getTintedDrawable(int drawableRes, Context context, ColorStateList tint, PorterDuff.Mode mode) {
		Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
		if (drawable == null || tint == null) {
			return drawable;
		}
		// mutate keeps the tint off other drawables loaded from the same resource, which would
		// otherwise share its state.
		drawable = DrawableCompat.wrap(drawable.mutate());
		DrawableCompat.setTintList(drawable, tint);
		DrawableCompat.setTintMode(drawable, mode != null ? mode : PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	/**
	 * A background from colour resources named by the branding: the solid colour when that one
	 * exists, else a top-to-bottom gradient of the gradient colours that exist, else the fallback
	 * colour.
	 */
	public static GradientDrawable createVerticalGradient(Context context, int fallbackColorRes, String solidColorName,
	                                                      String topColorName, String middleColorName, String bottomColorName) {
		GradientDrawable background = new GradientDrawable();
		background.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
		Integer solid = getNamedColor(context, solidColorName);
		List<Integer> colors = new ArrayList<>(3);
		// A solid colour wins; the gradient colour names are then not looked up.
		if (solid == null) {
			for (String name : new String[]{topColorName, middleColorName, bottomColorName}) {
				Integer color = getNamedColor(context, name);
				if (color != null) {
					colors.add(color);
				}
			}
		}
		// A gradient needs two colours: a single found colour is used as solid.
		if (colors.size() < 2) {
			background.setColor(solid != null ? solid
					: colors.isEmpty() ? ContextCompat.getColor(context, fallbackColorRes) : colors.get(0));
		} else {
			int[] gradient = new int[colors.size()];
			for (int i = 0; i < gradient.length; i++) {
				gradient[i] = colors.get(i);
			}
			background.setColors(gradient);
		}
		return background;
	}

	private static Integer getNamedColor(Context context, String name) {
		// getIdentifier gives 0 when the app package has no colour of that name.
		int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
		return id == 0 ? null : ContextCompat.getColor(context, id);
	}

	// ------------------------------------------------------------------ layout and animation

	public static void setLayoutParams(View view, int height, int width) {
		// The order here is height, width, the reverse of the LayoutParams constructor.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		} else {
			params.width = width;
			params.height = height;
			view.setLayoutParams(params);
		}
	}

	/**
	 * Slides the view vertically from one offset to another; it is shown first when it ends
	 * VISIBLE and gets the given visibility at the end.
	 */
	public static void fullscreenTranslateAnimation(final View view, float fromY, float toY, final int visibility) {
		// Cancelling drops the running animation's end action, so an older visibility can not land
		// after this one starts.
		view.animate().cancel();
		view.setTranslationY(fromY);
		// Shown before the start so a slide-in is seen; a view being hidden keeps its visibility
		// until the end.
		if (visibility == View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
		view.animate().translationY(toY).setDuration(FULLSCREEN_ANIMATION_DURATION)
				.withEndAction(() -> view.setVisibility(visibility)).start();
	}

	/** Fades the view like {@link #fullscreenTranslateAnimation} slides it. */
	public static void fullscreenAlphaAnimation(final View view, float fromAlpha, float toAlpha, final int visibility) {
		// Same order as the slide: cancel, set the start value, show, then animate.
		view.animate().cancel();
		view.setAlpha(fromAlpha);
		if (visibility == View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
		view.animate().alpha(toAlpha).setDuration(FULLSCREEN_ANIMATION_DURATION)
				.withEndAction(() -> view.setVisibility(visibility)).start();
	}

	/** The insets of the system bars of the window; empty before the window is attached. */
	public static Rect getSystemUiInsets(Window window) {
		// Null while the decor view is not attached to a window.
		WindowInsets insets = window.getDecorView().getRootWindowInsets();
		if (insets == null) {
			return new Rect();
		}
		return new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
				insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
	}

	/**
	 * The picture-in-picture window, anchored at the bottom end of its parent by its margins,
	 * moved so that its centre follows the finger; it stays inside the parent and below the
	 * toolbar.
	 */
	public static ViewGroup.LayoutParams getDragPositionLayoutParams(View view, MotionEvent event, int marginBottom,
	                                                                 int marginRight, int toolbarHeight) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		View parent = (View) view.getParent();
		int[] origin = new int[2];
		parent.getLocationOnScreen(origin);
		float centerX = event.getRawX() - origin[0];
		// Raw screen coordinates minus the parent's screen origin give the finger in parent
		// coordinates.
		float centerY = event.getRawY() - origin[1];
		int maxRight = Math.max(0, parent.getWidth() - view.getWidth());
		// The toolbar height is taken off the bottom-margin range, so the window can not rise
		// under the toolbar.
		int maxBottom = Math.max(0, parent.getHeight() - view.getHeight() - toolbarHeight);
		// The right margin that centres the window under the finger: parent 1000, view 300, finger
		// at 600 gives 1000 - 600 - 150 = 250.
		params.rightMargin = clamp(Math.round(parent.getWidth() - centerX - view.getWidth() / 2f), 0, maxRight);
		params.bottomMargin = clamp(Math.round(parent.getHeight() - centerY - view.getHeight() / 2f), 0, maxBottom);
		return params;
	}

	/**
	 * The picture-in-picture window moved to the corner of its parent nearest to its centre, the
	 * default margins away from the edges (and from the toolbar at the top).
	 */
	public static ViewGroup.LayoutParams getSnapPositionLayoutParams(View view, int marginBottom, int marginRight,
	                                                                 int toolbarHeight) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		View parent = (View) view.getParent();
		// The current centre, from the margins of the bottom-end anchor.
		int centerX = parent.getWidth() - params.rightMargin - view.getWidth() / 2;
		int centerY = parent.getHeight() - params.bottomMargin - view.getHeight() / 2;
		// A centre in the left half snaps left: parent 1000, view 300, marginRight 20 give a right
		// margin of 680.
		params.rightMargin = centerX < parent.getWidth() / 2
				? Math.max(0, parent.getWidth() - view.getWidth() - marginRight) : marginRight;
		params.bottomMargin = centerY < parent.getHeight() / 2
				? Math.max(0, parent.getHeight() - view.getHeight() - toolbarHeight - marginBottom) : marginBottom;
		return params;
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	// ------------------------------------------------------------------ bitmaps

	public static Bitmap convertToBitmap(Context context, int drawableRes) {
		Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
		return convertToBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}

	public static Bitmap convertToBitmap(Context context, int drawableRes, int width, int height) {
		return convertToBitmap(ContextCompat.getDrawable(context, drawableRes), width, height);
	}

	private static Bitmap convertToBitmap(Drawable drawable, int width, int height) {
		// Colour drawables have no intrinsic size and are drawn as one pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds fill the whole bitmap, so the drawable is stretched to the asked size.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap blurImage(Bitmap image) {
		return blurImage(image, DEFAULT_BLUR_RADIUS);
	}

	/**
	 * A blurred copy of the image, a fraction of its size: three box blurs of the given radius (in
	 * pixels of the image), which come close to a gaussian blur.
	 */
	public static Bitmap blurImage(Bitmap image, int radius) {
		// E.g. 1920 x 1080 gives 480 x 270, and radius 25 gives 6 in the small copy.
		int width = Math.max(1, image.getWidth() / BLUR_DOWNSCALE);
		int height = Math.max(1, image.getHeight() / BLUR_DOWNSCALE);
		// createScaledBitmap can hand back the source itself when the size is unchanged (images
		// under 4 px); the copy leaves the caller's bitmap untouched and is mutable for setPixels.
		Bitmap small = Bitmap.createScaledBitmap(image, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
		int r = Math.max(1, radius / BLUR_DOWNSCALE);
		int[] pixels = new int[width * height];
		int[] buffer = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);
		// Each pass blurs the rows into buffer and the columns back into pixels, so the result
		// always ends in pixels.
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, buffer, width, height, r, true);
			boxBlur(buffer, pixels, width, height, r, false);
		}
		small.setPixels(pixels, 0, width, 0, 0, width, height);
		return small;
	}

	/** One box blur along rows (or columns) from src into dst, with edge pixels repeated. */
	private static void boxBlur(int[] src, int[] dst, int width, int height, int r, boolean horizontal) {
		int lines = horizontal ? height : width;
		int length = horizontal ? width : height;
		// The sums cover 2r + 1 pixels, e.g. 13 for r = 6; at most 255 times that, far inside int.
		int window = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int a = 0, red = 0, green = 0, blue = 0;
			// Primes the sums for the first pixel; positions before the start repeat the edge
			// pixel.
			for (int i = -r; i <= r; i++) {
				int p = src[index(line, clamp(i, 0, length - 1), width, horizontal)];
				// >>> keeps alpha positive; the colour channels are masked.
				a += p >>> 24; red += (p >> 16) & 0xFF; green += (p >> 8) & 0xFF; blue += p & 0xFF;
			}
			for (int i = 0; i < length; i++) {
				// Integer division rounds each channel's average down.
				dst[index(line, i, width, horizontal)] = ((a / window) << 24) | ((red / window) << 16)
						| ((green / window) << 8) | (blue / window);
				// Slides the window: drops the pixel leaving at the start and adds the one
				// entering at the end, both clamped to the line.
				int out = src[index(line, clamp(i - r, 0, length - 1), width, horizontal)];
				int in = src[index(line, clamp(i + r + 1, 0, length - 1), width, horizontal)];
				a += (in >>> 24) - (out >>> 24);
				red += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
				green += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
				blue += (in & 0xFF) - (out & 0xFF);
			}
		}
	}

	private static int index(int line, int i, int width, boolean horizontal) {
		// Rows are the horizontal lines; a column steps by width.
		return horizontal ? line * width + i : i * width + line;
	}

	/** A plain bitmap of the colour, shown until a channel logo arrives. */
	public static Bitmap getChannelLogoFallbackImage(Context context, int colorRes) {
		// A single pixel is enough for a plain colour.
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(ContextCompat.getColor(context, colorRes));
		return bitmap;
	}

	// ------------------------------------------------------------------ images of items

	public static ImagePromise makeImagePromise(CommonInfo item, ImageUsage usage, int width, int height,
	                                            boolean useDefaultImage, Collection<String> mandatoryTags,
	                                            Collection<String> optionalTags) {
		ImageRequest.Builder builder = new ImageRequest.Builder(ItvSession.getInstance().getEdgeManager(), width, height)
				.setCommonInfo(item)
				.setImageUsage(usage)
				.setUseDefaultImage(useDefaultImage)
				.addTagsMandatory(mandatoryTags)
				.addTagsOptional(optionalTags);
		return new ImagePromise(builder);
	}

	public static Promise<ImagePromise.Result> makeChannelLogoPromise(TvChannel channel) {
		// Pixels from the LayoutUtils metrics, so the logo size follows the screen density.
		int size = LayoutUtils.dpToPixels(CHANNEL_LOGO_SIZE_DP);
		return makeImagePromise(channel, ImageUsage.CH_LOGO, size, size, false,
				Collections.<String>emptyList(), Collections.<String>emptyList());
	}

	public static int getChannelLogoSize(int posterSide) {
		// E.g. a 200 px poster side gives a 100 px logo.
		return Math.round(posterSide * CHANNEL_LOGO_SCALE);
	}

	/** Channels show their logo, hero-like stripes the details image, all else its default image. */
	public static ImageUsage getImageUsage(CommonInfo item, int itemStyle) {
		// A channel always shows its logo, whatever the stripe style.
		if (item.getType() == ItvObjectType.TV_CHANNEL) {
			return ImageUsage.CH_LOGO;
		}
		if (itemStyle == StripeStyle.SUPERHERO || itemStyle == StripeStyle.BANNER || itemStyle == StripeStyle.PAGEAD) {
			return ImageUsage.DETAILS;
		}
		return item.getDefaultImageUsage();
	}

	/** Loads the details image of the item into the poster of the binge-watching panel. */
	public static void loadBingePoster(CommonInfo item, final ImageView poster, ItvEdgeManager edgeManager,
	                                   Promise.Holder hopes) {
		// The poster's size is read now; before layout it is 0 x 0.
		ImagePromise promise = new ImagePromise(new ImageRequest.Builder(edgeManager, poster.getWidth(), poster.getHeight())
				.setCommonInfo(item)
				.setImageUsage(ImageUsage.DETAILS)
				.setUseDefaultImage(true));
		hopes.hold(promise).subscribe(new Promise.UICallback<ImagePromise.Result>(hopes.getFragile()) {
			@Override
			protected void onArrival(ImagePromise.Result result) {
				// A bitmap is preferred; otherwise the result's drawable is shown.
				if (result.bitmap != null) {
					poster.setImageBitmap(result.bitmap);
				} else {
					poster.setImageDrawable(result.drawable);
				}
			}

			@Override
			protected void onError(Exception cause) {
				ItvLog.d(TAG, "loadBingePoster: " + cause);
			}
		});
	}

	public static String getCardImageUrl(ItvEdgeManager edgeManager, CommonInfo item, int width, int height) {
		return edgeManager.getThumbnail(item, ImageUsage.BROWSE, width, height);
	}

	public static String getBackgroundImageUrl(ItvEdgeManager edgeManager, CommonInfo item, int width, int height) {
		return edgeManager.getThumbnail(item, ImageUsage.DETAILS, width, height);
	}

	/** The smart-highlight cover is asked for at the full width of the screen. */
	public static int getSHLCoverImageWidth(int screenWidth) {
		return screenWidth;
	}

	// ------------------------------------------------------------------ episodes and filters

	/**
	 * Whether the item is an episode: a VOD asset that says so, or a TV asset of a series.
	 */
	public static boolean isEpisodic(Object item) {
		if (item instanceof Episodic) {
			// Episodic items of other classes count as not episodic.
			if (item instanceof ItvVodAssetObject) {
				return ((ItvVodAssetObject) item).isEpisodic();
			} else if (item instanceof TvAsset) {
				return ((TvAsset) item).getScheduleType().isSeries();
			}
		}
		return false;
	}

	/** The position of the episode with the uri in the list, 0 when it is not there. */
	public static int getSelectedEpisodePosition(String uri, List<? extends CommonInfo> episodes) {
		// An uri not in the list gives -1 from indexOfUri, clamped to the first episode.
		return Math.max(0, ListUtils.indexOfUri(episodes, uri));
	}

	/** The filters that are shown; hidden ones stay applied but are not listed. */
	public static List<VodFilterItem> removeHiddenFilters(List<VodFilterItem> filters) {
		List<VodFilterItem> visible = new ArrayList<>(filters.size());
		for (VodFilterItem filter : filters) {
			if (filter.isVisible()) {
				visible.add(filter);
			}
		}
		return visible;
	}

	/** The groups with their shown filters; groups left without any are dropped. */
	public static ArrayList<VodFilterGroup> removeHiddenFiltersAndGroups(List<VodFilterGroup> groups) {
		ArrayList<VodFilterGroup> result = new ArrayList<>(groups.size());
		for (VodFilterGroup group : groups) {
			List<VodFilterItem> visible = removeHiddenFilters(group.getFilters());
			if (!visible.isEmpty()) {
				// A new group is built, so the given groups and their filter lists stay unchanged.
				result.add(new VodFilterGroup(group.getId(), group.getName(), visible));
			}
		}
		return result;
	}

	/** Removes the shown filters from the applied ones; hidden filters stay applied. */
	public static void clearVisibleAppliedFilters(List<VodFilterItem> appliedFilters) {
		Iterator<VodFilterItem> iterator = appliedFilters.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isVisible()) {
				// Removing through the iterator avoids a ConcurrentModificationException while
				// iterating.
				iterator.remove();
			}
		}
	}

	// ------------------------------------------------------------------ prices and dates

	/**
	 * The price in the customer's currency style, e.g. "$4.99" or "4,99€"; without customer data
	 * with two decimals and no symbol.
	 */
	public static String formatPrice(SessionDataManager sessionDataManager, double price) {
		return formatPrice(sessionDataManager != null ? sessionDataManager.getCustomerResult() : null, price);
	}

	static String formatPrice(CustomerResult customer, double price) {
		if (customer == null) {
			// Locale.ROOT keeps a '.' decimal point on every device: 4.999 gives "5.00".
			return String.format(Locale.ROOT, "%.2f", price);
		}
		String amount = customer.getCurrencyFormatter().format(price);
		// A missing symbol leaves the bare amount.
		String symbol = customer.getCurrencySymbol() != null ? customer.getCurrencySymbol() : "";
		return customer.isCurrencyPrefixed() ? symbol + amount : amount + symbol;
	}

	/**
	 * The rent price, with showPeriod followed by the rent period, e.g. "$3.99 / 2d" for 48 hours.
	 */
	public static String formatRentPriceDuration(Purchasable purchasable, boolean showPeriod, Context context,
	                                             SessionDataManager sessionDataManager) {
		String price = formatPrice(sessionDataManager, purchasable.getPrice());
		int rentHours = purchasable.getRentHours();
		if (!showPeriod || rentHours <= 0) {
			return price;
		}
		// Hours to seconds: 48 gives 172800; the int product overflows above 596523 hours.
		return price + " / " + DetailedInfoProvider.formatDuration(context, rentHours * 3600, DetailedInfoProvider.DAY, false);
	}

	/** The locale's short date pattern, with the year, e.g. "M/d/yy". */
	public static String getOtherYearDatePattern() {
		// The cast relies on getDateInstance returning a SimpleDateFormat, as it does on Android.
		return ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern();
	}

	/** The locale's short date pattern without the year, e.g. "M/d". */
	public static String getCurrentYearDatePattern() {
		return removeYear(getOtherYearDatePattern());
	}

	public static SimpleDateFormat createOtherYearDateFormat() {
		return new SimpleDateFormat(getOtherYearDatePattern(), Locale.getDefault());
	}

	/**
	 * The date pattern without its year field and the separator that joins it to the rest:
	 * "M/d/yy" gives "M/d", "yyyy-MM-dd" gives "MM-dd", "d 'de' MMMM 'de' y" gives "d 'de' MMMM".
	 * Quoted text is kept as it is.
	 */
	public static String removeYear(String pattern) {
		// Tokens: runs of one pattern letter, quoted literals and single other characters.
		List<String> tokens = new ArrayList<>();
		int i = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			int end = i + 1;
			if (c == '\'') {
				// A quoted literal is one token up to its closing quote; an unclosed quote runs to
				// the end.
				while (end < pattern.length() && pattern.charAt(end) != '\'') {
					end++;
				}
				// Steps past the closing quote, but not beyond the end.
				end = Math.min(end + 1, pattern.length());
			} else if (isPatternLetter(c)) {
				// A run of one letter is one field, e.g. "yyyy".
				while (end < pattern.length() && pattern.charAt(end) == c) {
					end++;
				}
			}
			tokens.add(pattern.substring(i, end));
			i = end;
		}
		int year = -1;
		for (int t = 0; t < tokens.size(); t++) {
			// Only the first field starting with a lower-case y counts as the year.
			if (tokens.get(t).charAt(0) == 'y') {
				year = t;
				break;
			}
		}
		if (year < 0) {
			return pattern;
		}
		int next = year + 1;
		// Skips separators and quoted literals, whose tokens start with no letter.
		while (next < tokens.size() && !isPatternLetter(tokens.get(next).charAt(0))) {
			next++;
		}
		List<String> kept;
		if (next < tokens.size()) {
			// The year leads: it goes with the separator after it.
			kept = new ArrayList<>(tokens.subList(0, year));
			kept.addAll(tokens.subList(next, tokens.size()));
		} else {
			// The year ends the date: it goes with the separator before it and anything after it.
			int previous = year;
			while (previous > 0 && !isPatternLetter(tokens.get(previous - 1).charAt(0))) {
				previous--;
			}
			// A view of tokens, read straight away below.
			kept = tokens.subList(0, previous);
		}
		StringBuilder result = new StringBuilder();
		for (String token : kept) {
			result.append(token);
		}
		// Trim drops spaces left at either end, e.g. after "d 'de' MMMM".
		return result.toString().trim();
	}

	private static boolean isPatternLetter(char c) {
		// ASCII letters only, the letters that can be pattern fields.
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}
}
