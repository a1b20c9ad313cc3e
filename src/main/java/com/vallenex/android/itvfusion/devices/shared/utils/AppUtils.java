/*
 * Static helpers shared by the device screens: opening links, reading version parts, building
 * filter chips, fixing screen orientation, sizing stripe posters, styling progress bars and
 * snackbars, plus login and preference helpers. The class keeps no state of its own, so every
 * result depends only on the arguments, the Context resources, the LayoutUtils screen and device
 * queries, and the session. Poster sizing is layered. getNumColumns reads a column count from
 * resources, getPosterWidth gathers margins and device flags, and getPosterWidthInternal does the
 * arithmetic. getPosterHeight, getStripePosterWidthHeight and getStripeHeight then derive heights
 * from that width. Orientation, poster type and style arrive as plain ints, so the codes 1, 4, 32,
 * 128 and 2048 recur across these methods.
 */
package com.vallenex.android.itvfusion.devices.shared.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.util.Pair;

import com.google.android.gms.common.images.Size;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.android.backoffice.vod.VodFilterGroup;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment;
import com.vallenex.android.itvfusion.devices.shared.interfaces.OnFilterClickListener;
import com.vallenex.android.itvfusion.devices.shared.login.SharedLogin;
import com.vallenex.android.itvfusion.devices.shared.views.FlowLayout;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.LoginUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    public static final String ABOUT_PLAYER_NAME_AND_VERSION = "player";
    public static final String ABOUT_DRM_VERSION = "drmVersion";

    /**
     * From API 31 a PendingIntent must declare whether it is mutable, so this is FLAG_MUTABLE
     * there and 0 on older releases; OR it into any flags given to PendingIntent factories.
     */
    public static final int FLAG_PENDING_INTENT_ZERO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
            PendingIntent.FLAG_MUTABLE : 0;
    /**
     * On API 31 and later this is FLAG_UPDATE_CURRENT | FLAG_MUTABLE; below that it is just
     * FLAG_UPDATE_CURRENT.
     */
    public static final int FLAG_PENDING_INTENT_UPDATE_CURRENT = PendingIntent.FLAG_UPDATE_CURRENT |
            FLAG_PENDING_INTENT_ZERO;

    private static final String PREFERRED_DVR_ID = "preferredDvrId";

    /**
     * getPosterHeight uses these factors. Vertical posters are width times 1.4444444, horizontal
     * ones are width divided by 1.7777778, and the superhero pair multiply the screen-wide width.
     */
    private static final float REGULAR_STRIPE_HEIGHT_TO_WIDTH_COEFFICIENT = 1.4444444F;
    private static final float REGULAR_STRIPE_HORIZONTAL_WIDTH_TO_HEIGHT_COEFFICIENT = 1.7777778F;
    private static final float REGULAR_STRIPE_VERTICAL_WIDTH_TO_HEIGHT_COEFFICIENT = 0.6923077F;
    private static final float SUPERHERO_PHONE_HEIGHT_TO_WIDTH_COEFFICIENT = 0.5625F;
    private static final float SUPERHERO_TABLET_HEIGHT_TO_WIDTH_COEFFICIENT = 0.34615386F;

    private static final Pair<String, String> NETFLIX_APP_INFO =
            new Pair<>("com.netflix.mediaclient", "com.netflix.mediaclient.ui.launch.UIWebViewActivity");
    /**
     * Matched as a plain substring by tryLaunchingByPackageName; a URL containing it is sent to
     * the explicit component in NETFLIX_APP_INFO.
     */
    private static final String NETFLIX_LINK_KEY = "www.netflix.com/home";

    /**
     * Tries the explicit app route first, then a generic ACTION_VIEW intent. If nothing can handle
     * the URL, it shows a one-button error dialog built on context rather than activity, and the
     * message depends on whether the URL starts with http.
     */
    public static void goToExternalUrl(Activity activity, String url, Context context) {
        // Returns early only when the explicit component actually started; if that app is missing,
        // control falls through to the generic intent.
        if (tryLaunchingByPackageName(activity, url)) {
            return;
        }


        Uri openUri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, openUri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Resources res = activity.getResources();
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_App_MaterialAlertDialog);
            builder.setTitle(res.getString(R.string.generic_lbl_error_title));

            // A failing http or https link means no app could open it in a browser; anything else,
            // including an empty string, is reported as a wrong link.
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                builder.setMessage(res.getString(R.string.login_msg_er_linkout_no_browser));
            } else {
                builder.setMessage(res.getString(R.string.thirdpapp_msg_er_wrong_link));
            }

            // Dialog buttons dismiss the dialog on their own after the click, so the listener has
            // nothing to do.
            builder.setPositiveButton(res.getString(R.string.generic_btn_dismiss), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });
            builder.show();
        }
    }

    /**
     * Returns true only when url contains NETFLIX_LINK_KEY and the explicit activity started. A
     * missing app is logged and turned into false, so the caller can retry with a plain view
     * intent.
     */
    private static boolean tryLaunchingByPackageName(Activity activity, String url) {
        try {
            if (url.contains(NETFLIX_LINK_KEY)) {
                Uri openUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, openUri);
                intent.setClassName(NETFLIX_APP_INFO.first, NETFLIX_APP_INFO.second);
                activity.startActivity(intent);

                return true;
            }
        } catch (ActivityNotFoundException e) {
            ItvLog.d(TAG, "Non installed app: " + NETFLIX_APP_INFO.first);
        }

        return false;
    }

    /**
     * Takes the text before the first dash: "a-b" gives "a", and a name with no dash is returned
     * whole. An empty version name yields "" because split still returns one element.
     */
    public static String getAppVersion(Context context) {
        String[] verisonName = LoginUtils.getVerisonName(context).split("-");

        if (verisonName.length >= 1) {
            return verisonName[0];
        }

        return "";
    }

    /**
     * Returns the second dash-separated part ("a-b" gives "b", "a-b-c" also gives "b"), or null
     * when the version name has no dash.
     */
    public static String getAppBuild(Context context) {
        String[] verisonName = LoginUtils.getVerisonName(context).split("-");

        if (verisonName.length >= 2) {
            return verisonName[1];
        }

        return null;
    }

    /**
     * The dialog is built but not shown. It is indeterminate and cannot be cancelled, so the
     * caller must dismiss it itself when the filter update ends.
     */
    public static ProgressDialog getFiltersProgressDialog(Context context) {
        Resources res = context.getResources();
        ProgressDialog dialog = BrandedProgressDialog.newInstance(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setTitle(res.getString(R.string.ccl_loading));
        dialog.setMessage(res.getString(R.string.updating_content));

        return dialog;
    }

    public static boolean isUsingNewDetailsInfo(SharedFragment fragment) {
        ItvFragmentType type = fragment.getType();
        if (type == ItvFragmentType.MX_DETAILS_INFO) {
            return true;
        }
        return false;
    }

    /**
     * Clears the flow container and adds one chip per filter straight into it, so FlowLayout can
     * wrap them across lines.
     */
    public static void generateFilterView(FlowLayout filtersContainer, OnFilterClickListener callback, List<VodFilterItem> filters, String groupId) {
        filtersContainer.removeAllViews();
        generateFilterList(filtersContainer, callback, filters, groupId);
    }

    /**
     * A HorizontalScrollView may hold only one direct child, so the chips go into a new
     * LinearLayout, which is added once it has been filled; removeAllViews drops the previous row
     * first.
     */
    public static void generateFilterView(HorizontalScrollView filtersContainer, OnFilterClickListener callback, List<VodFilterItem> filters, String groupId) {
        filtersContainer.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout listContainer = new LinearLayout(filtersContainer.getContext());
        listContainer.setLayoutParams(params);
        generateFilterList(listContainer, callback, filters, groupId);
        filtersContainer.addView(listContainer);
    }

    private static void generateFilterList(final ViewGroup filterContainterLayout, final OnFilterClickListener callback, final List<VodFilterItem> filters, final String groupId) {
        for (final VodFilterItem filterItem : filters) {
            LayoutInflater inflater = LayoutInflater.from(filterContainterLayout.getContext());
            // Inflated with attachToRoot false, so the parent's layout params apply while the view
            // is added explicitly at the end of the loop, after styling.
            final LinearLayout filterItemLayout = (LinearLayout) inflater.inflate(R.layout.vod_filter_item, filterContainterLayout, false);
            TextView filterItemName = (TextView) filterItemLayout.findViewById(R.id.vod_filter_name);
            ImageView filterItemRemoveIcon = (ImageView) filterItemLayout.findViewById(R.id.vod_filter_item_remove_iv);
            int unselectedTextColor = ContextCompat.getColor(filterContainterLayout.getContext(), android.R.color.white);
            int selectedTextColor = ContextCompat.getColor(filterContainterLayout.getContext(), android.R.color.black);
            filterItemName.setText(filterItem.getName());
            // The listener removes itself before calling back, so each chip reports at most one
            // click; a rebuilt list gets fresh listeners.
            filterItemLayout.setOnClickListener(v -> {
                filterItemLayout.setOnClickListener(null);
                callback.onFilterClicked(filterItem);
            });

            // Chips in the applied-filters group are drawn as selected, with dark text and a
            // visible remove icon. Every other group gets the plain look, and the icon is GONE so
            // it takes no space.
            if (VodFilterGroup.APPLIED_FILTERS_VOD_GROUP_ID.equals(groupId)) {
                filterItemName.setTextColor(selectedTextColor);
                filterItemLayout.setBackgroundResource(R.drawable.vod_filter_background_applied);
                filterItemRemoveIcon.setVisibility(View.VISIBLE);
            } else {
                filterItemName.setTextColor(unselectedTextColor);
                filterItemLayout.setBackgroundResource(R.drawable.vod_filter_background);
                filterItemRemoveIcon.setVisibility(View.GONE);
            }
            filterContainterLayout.addView(filterItemLayout);
        }
    }


    /**
     * A missing setting defaults to 0, so only an explicit 1 counts as auto-rotate being on.
     */
    public static boolean isSystemRotationAllowed(ContentResolver resolver) {
        boolean isSystemRotationEnabled = false;
        if(Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1) { //auto-rotate preference === ON
            isSystemRotationEnabled = true;
        }

        return isSystemRotationEnabled;
    }

    public static void setTabletOrientation(ContentResolver resolver, Activity activity) {
        // screen orientation must be adjusted to be flexible for tablets
        activity.setRequestedOrientation(AppUtils.isSystemRotationAllowed(resolver) ?
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Phones are locked to portrait. Tablets stay landscape and may flip between the two landscape
     * sides only when auto-rotate is on.
     */
    public static void setOrientation(ContentResolver resolver, Activity activity) {
        if (LayoutUtils.isTablet()) {
            setTabletOrientation(resolver, activity);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static Size getStripePosterWidthHeight(Context context, int style, int orientation, int posterType) {
        return getStripePosterWidthHeight(context, style, orientation, posterType, false);
    }

    /**
     * The width is rounded from getPosterWidth, while getPosterHeight recomputes the same width
     * internally; passing the same gopPagination to both keeps them consistent.
     */
    public static Size getStripePosterWidthHeight(Context context, int style, int orientation, int posterType, boolean gopPagination) {
        float posterWidthFloat = getPosterWidth(context, style, orientation, posterType, gopPagination);
        int posterWidth= Math.round(posterWidthFloat);
        int posterHeight = getPosterHeight(context, style, orientation, posterType, gopPagination);

        return new Size(posterWidth, posterHeight);
    }

    /**
     * Counts come from integer resources, so they can vary by resource qualifier. Poster types
     * other than 32 and 128 fall to medium, and any orientation other than 1 takes the vertical
     * branch.
     */
    public static int getNumColumns(Context context, int orientation, int posterType) {
        int columnCount;

        // orientation 1 is horizontal; poster type 32 is small, 128 is large, anything else medium
        if (orientation == 1) {
            switch (posterType) {
                case 32:
                    columnCount = context.getResources().getInteger(R.integer.grid_row_horizontal_small_items_count);
                    break;
                case 128:
                    columnCount = context.getResources().getInteger(R.integer.grid_row_horizontal_large_items_count);
                    break;
                default:
                    columnCount = context.getResources().getInteger(R.integer.grid_row_horizontal_medium_items_count);
            }
        } else {
            switch (posterType) {
                case 32:
                    columnCount = context.getResources().getInteger(R.integer.grid_row_vertical_small_items_count);
                    break;
                case 128:
                    columnCount = context.getResources().getInteger(R.integer.grid_row_vertical_large_items_count);
                    break;
                default:
                    columnCount = context.getResources().getInteger(R.integer.grid_row_vertical_medium_items_count);
            }
        }

        return columnCount;
    }

    public static int getPosterHeight(Context context, int style, int orientation, int posterType) {
        return getPosterHeight(context, style, orientation, posterType, false);
    }

    /**
     * Height comes from the unrounded width. With a width of 320, orientation 1 gives 320 /
     * 1.7777778 = 180 and orientation 4 gives a square 320. Any other orientation gives 320 *
     * 1.4444444 = 462.2, rounded to 462.
     */
    public static int getPosterHeight(Context context, int style, int orientation, int posterType, boolean gopPagination) {
        float posterWidth = getPosterWidth(context, style, orientation, posterType, gopPagination);

        // superhero style
        if (style == 2048) {
            float coefficient;

            if (LayoutUtils.isTablet()) {
                coefficient = SUPERHERO_TABLET_HEIGHT_TO_WIDTH_COEFFICIENT;
            } else {
                coefficient = SUPERHERO_PHONE_HEIGHT_TO_WIDTH_COEFFICIENT;
            }

            // Widescreen overrides the device choice and uses the phone factor. On tablets the
            // width is halved first: 2000 becomes 1000, giving a height of 562.
            if (StripeStyle.isWidescreen(orientation)) {
                coefficient = SUPERHERO_PHONE_HEIGHT_TO_WIDTH_COEFFICIENT;
                if (LayoutUtils.isTablet()) {
                    // superhero needs to take up half the screen space
                    posterWidth = (float) (posterWidth * 0.5);
                }
            }

            return (int) (posterWidth * coefficient);
        }

        if (orientation == 1) {
            return Math.round(posterWidth / REGULAR_STRIPE_HORIZONTAL_WIDTH_TO_HEIGHT_COEFFICIENT);
        }

        if (orientation == 4) {
            return Math.round(posterWidth);
        }

        return Math.round(posterWidth * REGULAR_STRIPE_HEIGHT_TO_WIDTH_COEFFICIENT);
    }

    /**
     * Adds room under the poster for text rows and a progress bar, always using the
     * non-gopPagination poster height. For example, a 180 poster with text size 12, padding 8, no
     * expanded metadata and bit 0x8000 clear gives 180 + 3 * 12 + 8 = 224, plus the bar height if
     * bit 0x10000 is set.
     */
    public static int getStripeHeight(Context context, int style, int orientation, int posterType) {
        int stripeHeight = getPosterHeight(context, style, orientation, posterType);
        Resources res = context.getResources();

        // Page ads and banners ignore the poster size entirely and take their height from
        // getPageAddItemDimens.
        if (StripeStyle.isPageAd(style) || StripeStyle.isBanner(style)) {
            return getPageAddItemDimens(res).second;
        }

        // Superhero stripes add neither text rows nor a bar, so their height is the poster height
        // alone.
        if (!StripeStyle.isSuperhero(style)) {
            // Expanded metadata reserves five text-size rows. Otherwise three rows are added,
            // unless bit 0x8000 of style is set, in which case no rows or padding are added.
            if (StripeStyle.shouldShowExpandedMetadata(style)) {
                stripeHeight += res.getDimensionPixelOffset(R.dimen.asset_item_info_area_text_size) * 5;
                stripeHeight += res.getDimensionPixelOffset(R.dimen.asset_item_info_area_padding_bottom);
            } else if ((style & 0x8000) == 0) {
                stripeHeight += res.getDimensionPixelOffset(R.dimen.asset_item_info_area_text_size) * 3;
                stripeHeight += res.getDimensionPixelOffset(R.dimen.asset_item_info_area_padding_bottom);
            }

            if ((style & 0x10000) != 0) {
                stripeHeight += res.getDimensionPixelOffset(R.dimen.stripe_progress_bar_height);
            }
        }

        return stripeHeight;
    }

    /**
     * The item spans the screen minus the left title margin on both sides, and its height is the
     * width divided by pagead_item_ratio, truncated. For example, a 1080 screen with a 24 margin
     * gives a width of 1032; a ratio of 2.0 then gives a height of 516.
     */
    public static Pair<Integer, Integer> getPageAddItemDimens(Resources res) {
        float itemAspectRatio = res.getDimension(R.dimen.pagead_item_ratio);
        int padding = res.getDimensionPixelSize(R.dimen.stripe_title_margin_left) * 2;
        Integer itemWidth = LayoutUtils.getScreenWidth() - padding;
        Integer itemHeight = (int) (itemWidth / itemAspectRatio);

        return new Pair<>(itemWidth, itemHeight);
    }

    /**
     * Style 2048 returns the full screen width directly. Other styles collect margins, spacing and
     * device flags here and leave the arithmetic to getPosterWidthInternal.
     */
    private static float getPosterWidth(Context context, int style, int orientation, int posterType, boolean gopPagination) {
        int screenWidth = LayoutUtils.getScreenWidth();

        if (style == 2048) {
            // item size takes the entire width of the screen
            return screenWidth;
        }

        Resources res = context.getResources();
        int numColumns = getNumColumns(context, orientation, posterType);
        int marginLeft = gopPagination ? res.getDimensionPixelOffset(R.dimen.gop_margin_left) :
                res.getDimensionPixelOffset(R.dimen.stripe_margin_left);
        // With gopPagination the right edge mirrors the left margin instead of leaving a peek of
        // the next item.
        int rightPeek =  gopPagination ? marginLeft : res.getDimensionPixelOffset(R.dimen.stripe_last_item_peek_size);
        int itemSpacing = res.getDimensionPixelOffset(R.dimen.stripe_items_spacing);
        boolean mobile = LayoutUtils.isMobile();
        boolean tablet = LayoutUtils.isTablet();

        return getPosterWidthInternal(screenWidth, numColumns, itemSpacing, marginLeft, rightPeek, gopPagination, orientation, posterType, mobile, tablet);
    }

    /**
     * Width is the screen minus both edges and the gaps, split evenly across columns. For example,
     * screen 1000, 2 columns, spacing 10, margin 20 and peek 40 give 1000 - 20 - 40 - 20 = 920, so
     * each poster is 460. With gopPagination the peek equals the margin and one gap fewer is
     * taken, giving (1000 - 20 - 20 - 10) / 2 = 475.
     */
    private static float getPosterWidthInternal(int screenWidth, int numColumns, int itemSpacing, int marginLeft, int rightPeek,
                                                boolean gopPagination, int orientation, int posterType, boolean mobile, boolean tablet) {
        boolean isPhablet = false;
        if (mobile && !tablet) {
            isPhablet = true;
        }

        // isPhablet stays true only in this exact case; every other path clears it, so the
        // widening step below is skipped.
        if (isPhablet && numColumns == 1 && orientation == 1 &&
                posterType == 128 && !gopPagination) {
            // a single large horizontal item is sized as three columns out of four
            numColumns = 4;
        } else {
            isPhablet = false;
        }

        // Without gopPagination one spacing per column is removed. With it, the number of gaps is
        // one fewer, floored at 0.
        int spaceOffset = numColumns * itemSpacing;
        float availableScreenWidth = screenWidth - marginLeft - rightPeek -
                (gopPagination ? Math.max(0, spaceOffset - itemSpacing) : spaceOffset);

        float itemWidth = availableScreenWidth / numColumns;

        // Widens the item to three columns plus the two gaps between them. For example, screen
        // 1000, spacing 10, margin 20 and peek 40 over 4 columns give (1000 - 20 - 40 - 40) / 4 =
        // 225, then 225 * 3 + 20 = 695.
        if (isPhablet) {
            itemWidth = itemWidth * 3 + itemSpacing * 2;
        }

        return itemWidth;
    }

    /**
     * Uses the same orientation and poster-type branches as getNumColumns, but reads the maximum
     * text lines for items shown without a poster.
     */
    public static int getMaxLinesIfNoPoster(Context context, int orientation, int posterType) {
        int maxLines;
        Resources res = context.getResources();
        if (orientation == 1) {
            switch (posterType) {
                case 32:
                    maxLines = res.getInteger(R.integer.text_max_lines_horizontal_small_no_poster);
                    break;
                case 128:
                    maxLines = res.getInteger(R.integer.text_max_lines_horizontal_large_no_poster);
                    break;
                default:
                    maxLines = res.getInteger(R.integer.text_max_lines_horizontal_medium_no_poster);
            }
        } else {
            switch (posterType) {
                case 32:
                    maxLines = res.getInteger(R.integer.text_max_lines_vertical_small_no_poster);
                    break;
                case 128:
                    maxLines = res.getInteger(R.integer.text_max_lines_vertical_large_no_poster);
                    break;
                default:
                    maxLines = res.getInteger(R.integer.text_max_lines_vertical_medium_no_poster);
            }
        }

        return maxLines;
    }

    /**
     * Each key is replaced literally, not as a regex, in map iteration order, so text inserted by
     * one value can be matched by a later key. Each entry is removed once used, so the caller's
     * map is empty afterwards. An empty or null str, or a null map, returns str unchanged and
     * leaves the map untouched.
     */
    public static String  replacePlaceholders(String str, Map<String, String> placeholdersMap) {
        if (!TextUtils.isEmpty(str) && placeholdersMap != null) {
            for (Iterator<Map.Entry<String, String>> iter = placeholdersMap.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<String, String> item = iter.next();
                str = str.replace(item.getKey(), item.getValue());

                iter.remove();
            }
        }

        return str;
    }

    /**
     * When the live and normal colors differ, the live color is used as is. When they are the
     * same, it is lightened so live progress still stands out against normal progress.
     */
    public static Drawable getLiveProgressColor(Context context) {
        int colorBackground = context.getResources().getColor(R.color.progressbar_background_color);
        int colorNormal = context.getResources().getColor(R.color.progressbar_color);
        int colorLive = context.getResources().getColor(R.color.progressbar_live_color);
        Drawable liveProgressBarDrawable;

        if (colorLive != colorNormal) {
            liveProgressBarDrawable = createLiveProgressBarDrawable(colorLive, colorBackground);
        } else {
            // if colors are defined the same, we take the original one (colorNormal) and tweak its lightness.
            float[] hslValues = new float[3];
            ColorUtils.colorToHSL(colorLive, hslValues);

            float percentage = 0.2f;
            // Lightness is capped at 1: 0.5 becomes 0.7, but 0.9 becomes 1, which is white, rather
            // than 1.1.
            if (hslValues[2] + percentage < 1) {
                hslValues[2] += percentage;
            } else {
                hslValues[2] = 1;
            }

            liveProgressBarDrawable = createLiveProgressBarDrawable(ColorUtils.HSLToColor(hslValues), colorBackground);
        }

        return liveProgressBarDrawable;
    }

    /**
     * A ClipDrawable over the background reveals the fill from the start edge as its level rises.
     * The background and progress ids let a ProgressBar find each layer when this is set as its
     * progress drawable. Both states in the list hold the same color, and only the default color
     * is read.
     */
    private static Drawable createLiveProgressBarDrawable(int colorLive, int colorBackground) {
        int[][] states = new int[][]{
                new int[]{},
                new int[]{android.R.attr.state_selected},
        };
        int[] colors = new int[]{
                colorLive,
                colorLive,
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        ShapeDrawable progressDrawable = new ShapeDrawable();
        progressDrawable.getPaint().setColor(colorStateList.getDefaultColor());
        ClipDrawable clipProgressDrawable = new ClipDrawable(progressDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
        ColorDrawable backgroundDrawable = new ColorDrawable(colorBackground);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, clipProgressDrawable});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        return layerDrawable;
    }

    /**
     * Looks in the login preferences first. If the id is missing there, it falls back to the
     * session data and saves the id back. The view is filled and shown only for a non-empty id;
     * otherwise it is left as it was.
     */
    public static void setDeviceId(Context context, TextView tvDeviceId) {
        // Mode 0 is Context.MODE_PRIVATE.
        String deviceId = context.getSharedPreferences(SharedLogin.getLoginClassName(), 0).getString("DEVICE_ID", null);

        // device_id not present on a saved preference store, but in sessionData
        if (deviceId == null &&
                ItvSession.getInstance().getSessionData() != null &&
                ItvSession.getInstance().getSessionData().getDeviceId() != null) {
            deviceId = ItvSession.getInstance().getSessionData().getDeviceId();

            //Keep a value for future, out of session retrievals
            context.getSharedPreferences(SharedLogin.getLoginClassName(), 0).edit().
                    putString("DEVICE_ID", deviceId).apply();
        }

        if (tvDeviceId != null && !TextUtils.isEmpty(deviceId)) {
            tvDeviceId.setText(LoginUtils.getFormattedDeviceId(context, deviceId));
            tvDeviceId.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Names not found in LoginUtils.AVATARS fall back to the default avatar drawable.
     */
    public static void setAvatar(ImageView avatar, String avatarName) {
        if (LoginUtils.AVATARS.containsKey(avatarName)) {
            avatar.setImageResource(LoginUtils.AVATARS.get(avatarName));
        } else {
            avatar.setImageResource(R.drawable.log_in_avatar_00);
        }
    }

    /**
     * Returns the first account flagged as primary, in list order, or null when the list is null
     * or has no primary account.
     */
    public static UserAccountObject getPrimaryAccount(List<UserAccountObject> accountObjectList) {
        if (accountObjectList != null) {
            for (UserAccountObject accountObject : accountObjectList) {
                if (accountObject.isPrimaryAcc()) {
                    return accountObject;
                }
            }
        }

        return null;
    }

    /**
     * The window token of any attached view is enough to close the keyboard; a null view is
     * ignored.
     */
    public static void hideSoftKeyboard(View anyView) {
        if (anyView != null) {
            InputMethodManager imm = (InputMethodManager) anyView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(anyView.getWindowToken(), 0);
        }
    }

    /**
     * Appends a text view at the end of panelLayout. It is padded by verticalPadding on all four
     * sides and ends with an ellipsis after four lines. Nothing is added for empty text or a null
     * panel.
     */
    public static void addPinDescriptionText(ViewGroup panelLayout, String description, int verticalPadding) {
        if (!TextUtils.isEmpty(description) && panelLayout != null) {
            AppCompatTextView textView = new AppCompatTextView(panelLayout.getContext());
            textView.setText(description);
            textView.setPadding(verticalPadding, verticalPadding, verticalPadding, verticalPadding);
            textView.setMaxLines(4);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            panelLayout.addView(textView);
        }
    }

    /**
     * Shows a Snackbar despite the name; the short and long variants differ only in duration.
     */
    public static void toastShortMessage(View view, int messageId) {
        toastMessage(view, messageId, Snackbar.LENGTH_SHORT);
    }

    public static void toastLongMessage(View view, int messageId) {
        toastMessage(view, messageId, Snackbar.LENGTH_LONG);
    }

    public static void toastLongMessage(View view, String messageId) {
        toastMessage(view, messageId, Snackbar.LENGTH_LONG);
    }

    private static void toastMessage(View view, int messageId, int  messageTime) {
        Snackbar snackbar = Snackbar.make(view, messageId, messageTime);
        showThemedSnackbar(snackbar);
    }

    private static void toastMessage(View view, String message, int  messageTime) {
        Snackbar snackbar = Snackbar.make(view, message, messageTime);
        showThemedSnackbar(snackbar);
    }

    /**
     * R.id.snackbar_text is the Material library id for the snackbar's message view. The text size
     * is applied in pixels because getDimension already returns pixels.
     */
    private static void showThemedSnackbar(Snackbar snackbar) {
        Resources res = snackbar.getContext().getResources();
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.typography_body1));
        // material before 1.5 has no Snackbar.setTextMaxLines: the limit goes on the text view itself
        textView.setMaxLines(res.getInteger(R.integer.snackbar_max_lines));
        snackbar.setTextColor(res.getColor(R.color.black))
                .setBackgroundTint(res.getColor(android.R.color.white))
                .show();
    }

    /**
     * The context must be an Activity, or the cast throws. The extra is reset and the intent
     * stored back, so a repeated call with the same intent does not show the snackbar again.
     */
    public static void showResyncMessageIfPostponed(Context context) {
        final Activity activity = (Activity) context;
        Intent intent = activity.getIntent();
        boolean displayToast = intent.getBooleanExtra("entitlementChanges.displayToast", false);
        if (displayToast) {
            AppUtils.toastLongMessage(activity.findViewById(android.R.id.content), R.string.uiassignment_msg_nt_success);
            intent.putExtra("entitlementChanges.displayToast", false);
            activity.setIntent(intent);
        }
    }

    public static String getM11SdkVersion() {
        return "2.1.0";
    }

    /**
     * Both flags go through one editor, so apply writes them together, asynchronously.
     */
    public static void setAnonymousPreferencesOnLogout(ItvSession itvSession) {
        SharedPreferences.Editor editor = itvSession.getPreferences().edit();
        editor.putBoolean("skip_anonymous", true);
        editor.putBoolean("back_anon_login", true);
        editor.apply();
    }

    public static boolean haveWelcomePage(Context context) {
        return context.getResources().getBoolean(R.bool.present_welcome_page);
    }
}
