/*
 * Drives the overlay shown over fullscreen playback. It has a top section with channel number,
 * call sign and logo, a bottom section with title, subtitle, year and a live progress row, a
 * gradient, and an optional channel list label. The constructor looks up every child view in the
 * given parent at once. showDetails(CommonInfo, ...) fills the text by content type, and for
 * channels and schedules it starts a logo load whose callback switches between logo and call sign.
 * Visibility is changed separately through the show and hide methods. startAutoHideDetails posts a
 * delayed main-thread hide that cancelAutoHide, or a new showDetails call, removes first.
 */
package com.vallenex.android.itvfusion.devices.shared.players;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.utils.DetailsInfoUtils;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.PadinPadoutHelper;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;

import java.lang.ref.WeakReference;
import java.util.Collections;

public class FullScreenDetails {
    private static final String TAG = FullScreenDetails.class.getSimpleName();
    /**
     * MSG_HIDE is the only message code the hide handler reacts to, and HIDE_DELAY_MS gives 5
     * seconds between startAutoHideDetails and the hide.
     */
    private static final int MSG_HIDE = 1;
    private static final int HIDE_DELAY_MS = 5000;
    private final Context context;
    private final ConstraintLayout parentView;
    private final DetailedInfoProvider infoProvider;
    /**
     * Holder whose fragile scope the logo callback is created with in initUI.
     */
    private final Promise.Holder hopes;
    private final HideHandler hideHandler;

    private Callbacks callbacks;

    private CommonInfo currentDetails;
    private ConstraintLayout topView;
    private ConstraintLayout bottomView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView channelNumberView;
    private TextView yearView;
    private TextView callSignView;
    private TextView channelListNameView;
    /**
     * Built with all zeros, but setTimeAndDuration resets its maximum to the player's duration
     * before every use, so the shown values always follow the latest duration.
     */
    private PadinPadoutHelper padHelper = new PadinPadoutHelper(0, 0, 0);
    private LinearLayout progressBarRow;
    private ProgressBar progressBar;
    private TextView currentTime;
    private TextView duration;
    private TextView timeSeparator;

    private ImageView channelLogo;
    /**
     * The logo load in flight, if any. presentImage replaces it and recycleImagePromise releases
     * it, while the one imageCallback below is reused across loads.
     */
    private ImagePromise channelLogoPromise;
    private Promise.UICallback<ImagePromise.Result> imageCallback;

    private final View gradient;

    /**
     * initUI runs here, so parentView must already contain all the fullscreen ids. Only
     * showDetails(boolean, boolean) and hideDetails check mChannelListName for null;
     * showDetails(CommonInfo, ...) and setChannelListName write to it directly.
     */
    public FullScreenDetails(Context context, ConstraintLayout parentView, View gradient,
                             Promise.Holder hopes, DetailedInfoProvider infoProvider, TextView mChannelListName) {
        this.context = context;
        this.parentView = parentView;
        this.gradient = gradient;
        this.infoProvider = infoProvider;
        this.hopes = hopes;
        // The handler only keeps a weak reference back, so a pending hide does not hold this
        // object.
        this.hideHandler = new HideHandler(this);
        this.channelListNameView = mChannelListName;
        initUI();
    }

    private void initUI() {

        topView = parentView.findViewById(R.id.fullscreen_top_view);
        bottomView = parentView.findViewById(R.id.fullscreen_bottom_view);
        titleView = parentView.findViewById(R.id.fullscreen_title);
        subtitleView = parentView.findViewById(R.id.fullscreen_subtitle);
        channelNumberView = parentView.findViewById(R.id.fullscreen_channel_number);
        yearView = parentView.findViewById(R.id.fullscreen_year);
        callSignView = parentView.findViewById(R.id.fullscreen_channel_callsign);
        channelLogo = parentView.findViewById(R.id.fullscreen_channel_logo);

        progressBarRow = parentView.findViewById(R.id.progress_bar_row);
        progressBar = parentView.findViewById(R.id.progress_bar);
        currentTime = parentView.findViewById(R.id.current_time);
        duration = parentView.findViewById(R.id.duration);
        timeSeparator = parentView.findViewById(R.id.time_separator);

        // Logo and call sign are shown one at a time: a drawable is preferred over a bitmap, and
        // if neither arrives or the load errors, the call sign text is shown instead.
        imageCallback = new Promise.UICallback<ImagePromise.Result>(hopes.getFragile()) {
            @Override
            protected void onArrival(ImagePromise.Result args) {
                if (args.drawable != null) {
                    channelLogo.setImageDrawable(args.drawable);
                    channelLogo.setVisibility(View.VISIBLE);
                    callSignView.setVisibility(View.GONE);
                } else if (args.bitmap != null) {
                    channelLogo.setImageBitmap(args.bitmap);
                    channelLogo.setVisibility(View.VISIBLE);
                    callSignView.setVisibility(View.GONE);
                } else {
                    channelLogo.setVisibility(View.GONE);
                    callSignView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onError(Exception error) {
                channelLogo.setVisibility(View.GONE);
                callSignView.setVisibility(View.VISIBLE);
            }
        };
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public CommonInfo getCurrentDetails() {
        return currentDetails;
    }

    /**
     * Replaces only the two texts; currentDetails, year, channel fields and any pending auto-hide
     * are left as they were.
     */
    public void showDetails(String title, String subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    /**
     * Rebuilds all text for one item. A pending auto-hide is cancelled, and the logo is hidden
     * until a load from presentImage arrives, so it stays hidden for assets, recordings and
     * trailers. The list name comes from the EPG lineup only when isAutoPlay is true and a session
     * exists; otherwise the label is cleared.
     */
    public void showDetails(CommonInfo details, boolean isAutoPlay, MobilePlayer player) {
        currentDetails = details;
        String title = null;
        String subtitle = null;
        String channelNumber = null;
        String year = null;
        String callsign = null;
        String channelListName = null;
        cancelAutoHide();
        channelLogo.setVisibility(View.GONE);

        ItvSession session = ItvSession.getInstance();
        EpgDataManager manager = isAutoPlay && session != null ? session.getEpg() : null;

        if (manager != null) {
            channelListName = manager.getCurrentLineupName();
        }

        if (channelListName != null){
            setChannelListName(channelListName);
        } else {
            channelListNameView.setText("");
        }

        // Each case fills only some fields, and the rest stay null, which clears their views
        // below. Episodic assets and recordings with a parent season use the series or season
        // title with a season/episode subtitle; others use their own title and at most three
        // genres.
        switch (details.getType()) {
            case ASSET: {
                ItvVodAssetObject asset = (ItvVodAssetObject)details;
                if (asset.isEpisodic()) {
                    title = asset.getSeriesTitle();
                    subtitle = infoProvider.getSeasonEpisodeFullTitle(context, details);
                } else {
                    title = details.getTitle();
                    subtitle = infoProvider.getGenres((Genre)details, 3); // TODO extract it into a constant
                }
                year = asset.getYear();
                break;
            }
            // A channel sets only number and call sign, so title, subtitle and year become empty.
            case TV_CHANNEL:
                presentImage(details);
                TvChannel channel = (TvChannel)details;
                channelNumber = channel.getChannelNumber();
                callsign = channel.getCallSign();
                break;
            // A schedule entry also refreshes the progress row, so player must be non-null here.
            // If the entry has no channel, number and call sign stay null.
            case TV_SCHEDULE:
                presentImage(details);
                title = details.getTitle();
                if (((ItvTvAssetObject) details).getScheduleType().isSeries()) {
                    subtitle = infoProvider.getSeasonEpisodeFullTitle(context, details);
                } else {
                    subtitle = infoProvider.getGenres((Genre)details, 3); // TODO extract it into a constant
                }
                TvChannel tvChannel = ((ItvTvAssetObject) details).getChannel();
                year = ((ItvTvAssetObject) details).getYear();
                if (tvChannel != null) {
                    channelNumber = ((ItvTvAssetObject) details).getChannel().getChannelNumber();
                    callsign = ((ItvTvAssetObject) details).getChannel().getCallSign();
                }
                // setProgress reads currentDetails, which was already set to this item at the top
                // of the method.
                setProgress(player);
                break;
            case SINGLE_RECORDING:
                SingleRecording recording = (SingleRecording)details;
                if (recording.getParentSeason() != null) {
                    title = recording.getParentSeason().getTitle();
                    subtitle = infoProvider.getSeasonEpisodeFullTitle(context, details);
                } else {
                    title = details.getTitle();
                    subtitle = infoProvider.getGenres((Genre)details, 3); // TODO extract it into a constant
                }
                year = recording.getYear();
                break;
            case TRAILER:
                title = details.getTitle();
                break;
        }

        // Restricted items blank title, subtitle and year but still show channel number and call
        // sign.
        titleView.setText(details.isRestricted() ? "" : title);
        subtitleView.setText(details.isRestricted() ? "" : subtitle);
        channelNumberView.setText(channelNumber);
        // A year of "2019" is shown as "(2019)"; a null or empty year shows nothing.
        yearView.setText(details.isRestricted() || TextUtils.isEmpty(year)?"":String.format("(%s)", year));
        callSignView.setText(callsign);
    }

    /**
     * The row is shown only in LIVE mode while the media controller is hidden and the current item
     * is VideoDetails; every other case hides it. If filling the bar or times throws, the error is
     * logged and the row keeps whatever visibility it had.
     */
    public void setProgress(MobilePlayer player) {
        if (player.getMode() == PlayMode.LIVE && !player.getMediaController().isShown()) {
            if (currentDetails instanceof VideoDetails) {
                try {
                    // Progress is measured against the current wall-clock time.
                    DetailsInfoUtils.setProgressBar((VideoDetails) currentDetails, infoProvider, progressBar, System.currentTimeMillis(), true);
                    setTimeAndDuration(player);
                    progressBarRow.setVisibility(View.VISIBLE);
                    return;
                } catch (Exception e) {
                    ItvLog.w(TAG, "Failed to set progress and time: ", e);
                    return;
                }
            }
        }
        progressBarRow.setVisibility(View.GONE);
    }

    public void hideProgress() {
        progressBarRow.setVisibility(View.GONE);
    }

    /**
     * The format is chosen from the player's duration, and padHelper gets that duration as its
     * maximum before either time is read from it. With a duration of 0 the texts are still set but
     * made INVISIBLE, which keeps their layout space.
     */
    public void setTimeAndDuration(MobilePlayer player) {
        long valueDuration = player.getDuration();
        String durationFormat = DetailsInfoUtils.getDurationFormat((int) valueDuration);
        padHelper.setMax(valueDuration);
        duration.setText(DetailsInfoUtils.formatTime(durationFormat, (int) padHelper.getProgramDuration()));

        int liveTVPosition = player.getLiveTVPosition();
        // Current time is padHelper's sign for the live position followed by the formatted time
        // padHelper derives from it.
        String curTimeText = padHelper.getCurrentTimeSign(liveTVPosition) + DetailsInfoUtils.formatTime(durationFormat, (int) padHelper.getCurrentTime(liveTVPosition));
        currentTime.setText(curTimeText);
        duration.setVisibility(valueDuration == 0  ? View.INVISIBLE : View.VISIBLE);
        timeSeparator.setVisibility(valueDuration == 0  ? View.INVISIBLE : View.VISIBLE);
        currentTime.setVisibility(valueDuration == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Calling this twice queues two hide messages; cancelAutoHide removes every pending one at
     * once.
     */
    public void startAutoHideDetails() {
        hideHandler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY_MS);
    }

    public void cancelAutoHide() {
        hideHandler.removeMessages(MSG_HIDE);
    }

    /**
     * Bound to the main looper, so the hide runs on the UI thread. A fired hide is animated and
     * not keepUp, and does nothing if the overlay has already been collected.
     */
    private static class HideHandler extends Handler {
        private WeakReference<FullScreenDetails> wrFullScreenDetails;

        HideHandler(FullScreenDetails fullScreenDetails) {
            super(Looper.getMainLooper());
            wrFullScreenDetails = new WeakReference<>(fullScreenDetails);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    FullScreenDetails details = wrFullScreenDetails.get();
                    if (details != null) {
                        details.hideDetails(true, false);
                    }
            }
        }
    }

    /**
     * The previous load is released first, so the shared callback stops hearing from it before the
     * new load subscribes. A channel supplies its own logo and a schedule entry its channel's; the
     * requested size is the logo view's layout-params width and height.
     */
    private void presentImage(CommonInfo details) {
        recycleImagePromise();

        channelLogoPromise = UIUtils.makeImagePromise(
                details instanceof TvChannel ? details : ((ItvTvAssetObject)details).getChannel(),
                ImageUsage.CH_LOGO,
                channelLogo.getLayoutParams().width, channelLogo.getLayoutParams().height, false,
                Collections.emptyList(), Collections.emptyList());

        channelLogoPromise.subscribeRecurring(imageCallback);
    }

    /**
     * Does nothing when no load is held; otherwise it cancels, detaches the shared callback and
     * clears the field so a second call is a no-op.
     */
    private void recycleImagePromise() {
        if (channelLogoPromise != null) {
            channelLogoPromise.cancel();
            channelLogoPromise.unsubscribe(imageCallback);
            channelLogoPromise = null;
        }
    }

    /**
     * True if either section is visible; the gradient and list label are not considered.
     */
    public boolean isVisible() {
        return topView.getVisibility() == View.VISIBLE
                || bottomView.getVisibility() == View.VISIBLE;
    }

    /**
     * Gradient and both sections are always shown. The list label is only ever made visible here,
     * so passing false leaves its current visibility unchanged.
     */
    public void showDetails(boolean animate, boolean showChannelListName) {
        showGradientView(animate);
        showTitleSection(animate);
        showChannelSection(animate);
        if (channelListNameView != null) {
            if(showChannelListName) {
                channelListNameView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * keepUp chooses another slide path for both sections; the list label is hidden every time.
     */
    public void hideDetails(boolean animate, boolean keepUp) {
        hideGradientView(animate);
        hideTitleSection(animate, keepUp);
        hideChannelSection(animate, keepUp);
        if (channelListNameView != null) {
            channelListNameView.setVisibility(View.GONE);
        }
    }

    /**
     * When animated, the bottom section moves from an offset of its own height to 0. There is no
     * visibility check, so the callback reports true even if the section was already shown.
     */
    public void showTitleSection(boolean animate) {
        if (animate) {
            UIUtils.fullscreenTranslateAnimation(bottomView, bottomView.getHeight(), 0, View.VISIBLE);
        } else {
            bottomView.clearAnimation();
            bottomView.setVisibility(View.VISIBLE);
        }

        if (callbacks != null) {
            callbacks.onTitleVisibilityChanged(true);
        }
    }

    private boolean isViewVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Fades the gradient from alpha 0 to 1, or simply shows it.
     */
    public void showGradientView(boolean animate) {
        if (animate) {
            UIUtils.fullscreenAlphaAnimation(gradient, 0, 1, View.VISIBLE);
        } else {
            gradient.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skipped when the gradient is already not visible, so no fade-out runs twice.
     */
    public void hideGradientView(boolean animate) {
        if (isViewVisible(gradient)) {
            if (animate) {
                UIUtils.fullscreenAlphaAnimation(gradient, 1, 0, View.GONE);
            } else {
                gradient.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The slide runs only if the section is visible, yet the callback reports false every time.
     * With keepUp the offsets go from the section's height to the fullscreen height, otherwise
     * from 0 to its height; for a 200 px section that is 200 to full height, or 0 to 200.
     */
    public void hideTitleSection(boolean animate, boolean keepUp) {
        if (isViewVisible(bottomView)) {
            if (animate) {
                if (keepUp) {
                    UIUtils.fullscreenTranslateAnimation(bottomView, bottomView.getHeight(), LayoutUtils.getFullscreenHeight(), View.GONE);
                } else {
                    UIUtils.fullscreenTranslateAnimation(bottomView, 0, bottomView.getHeight(), View.GONE);
                }
            } else {
                bottomView.clearAnimation();
                bottomView.setVisibility(View.GONE);
            }
        }
        if (callbacks != null) {
            callbacks.onTitleVisibilityChanged(false);
        }
    }

    /**
     * When animated, the top section moves from minus its height to 0. Unlike the title section,
     * no callback is fired.
     */
    public void showChannelSection(boolean animationAllowed) {
        if (animationAllowed) {
            UIUtils.fullscreenTranslateAnimation(topView, -topView.getHeight(), 0, View.VISIBLE);
        } else {
            topView.clearAnimation();
            topView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only when visible. For a 120 px section, keepUp slides from 120 to -120, otherwise from
     * 0 to -120.
     */
    public void hideChannelSection(boolean animationAllowed, boolean keepUp) {
        if (isViewVisible(topView)) {
            if (animationAllowed) {
                if (keepUp) {
                    UIUtils.fullscreenTranslateAnimation(topView, topView.getHeight(), -topView.getHeight(), View.GONE);
                } else {
                    UIUtils.fullscreenTranslateAnimation(topView, 0, -topView.getHeight(), View.GONE);
                }
            } else {
                topView.clearAnimation();
                topView.setVisibility(View.GONE);
            }
        }
    }

    public void setChannelListName(String name) {
        channelListNameView.setText(channelListNameBolded(name));
    }

    /**
     * The bold span starts right after the label and runs to the end, so it covers the space and
     * the name. With a 5-character label and the name "Sports", the text is 12 characters and
     * indices 5 to 12 are bold. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unbolded.
     */
    public SpannableString channelListNameBolded(String name) {
        String title = context.getResources().getString(R.string.channel_list_name);
        String fullText = title + " " + name;
        SpannableString spannableString = new SpannableString(fullText);
        StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(boldStyleSpan, title.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Told when showTitleSection or hideTitleSection runs, with the new state of the bottom
     * section.
     */
    public interface Callbacks {
        void onTitleVisibilityChanged(boolean visible);
    }
}
