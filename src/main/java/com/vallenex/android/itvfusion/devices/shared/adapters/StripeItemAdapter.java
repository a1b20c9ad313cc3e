/*
 * Feeds one configured stripe's items into a RecyclerView. The adapter subscribes to the stripe
 * category's paging promise, trims each delivered page to the stripe's maximum, may put a header
 * item in front, and replaces its data with the result. getItemViewType picks a layout for each
 * item (series, header, quota, channel or asset), and createViewHolder maps that layout to one of
 * the inner holders. The holders share the adapter's poster size, its optional image request size
 * and the stripe style. They load posters through BaseViewHolder.presentImage, and then their
 * onImage decides whether fallback text covers the poster.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.google.android.gms.common.images.Size;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.StripeHeaderItem;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.configurables.StripeItem;
import com.vallenex.android.backoffice.tv.ItvProgramObject;
import com.vallenex.android.backoffice.tv.ItvTvSeasonItemObject;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.ChannelScheduleCarrier;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe.StripeHeaderView;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.DetailsInfoUtils;
import com.vallenex.android.remotescheduler.NdvrQuotaParent;
import com.vallenex.android.remotescheduler.RecAsset;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.PadinPadoutHelper;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holders are inner (non-static) classes because they read the adapter's stripe, mode flags, sizes
 * and info provider directly.
 */
public class StripeItemAdapter extends RecyclerAdapter<CommonInfo> {

    private static final String TAG = "StripeItemAdapter";

    private static final String UI_TAG_SERIES_ICON = "e965";

    /**
     * True when the stripe's content type is CHANNELS. It switches holder layout, metadata
     * handling and progress bars, and it lets presentItem and onImage cast items to TvChannel.
     */
    protected final boolean isChannelStripe;
    /**
     * The list handed in by the caller. getItem and getData read it directly, so adapter positions
     * index straight into it.
     */
    protected final List<CommonInfo> mDataSet;
    protected final Stripe stripe;
    protected final String mSeason;
    /**
     * Base layout chosen once in the constructor from the type of stripe.category. getItemViewType
     * falls back to it after the item-specific cases.
     */
    protected final int resId;
    /**
     * Poster width and height are computed once in the constructor and handed to every holder
     * created by createViewHolder.
     */
    protected final int mPosterWidth;
    protected final int mPosterHeight;
    /**
     * Set only through the constructor. When true, paged results are not cut to maxItems, no
     * header item is inserted, superhero styles get their own sizing, and non-channel holders show
     * only the ui_tag_gop tag instead of titles.
     */
    private boolean isGOP = false;
    /**
     * Stays null unless isGOP is true. In that case it holds the size computed with the GOP flag
     * off, so images are requested at that size rather than at the displayed GOP size.
     */
    private Size imageRequestPreferredSize = null;

    /**
     * Recurring UI callback on the category's paging promise. It is bound to hopes.getFragile(),
     * which works in a field initializer because it runs after super(context, hopes) has set
     * hopes. Arrivals and errors both end in finished, so an error replaces the stripe contents
     * with an empty list.
     */
    private final Promise.Callback<List<CommonInfo>> callback = new Promise.UICallback<List<CommonInfo>>(hopes.getFragile()) {
        @Override
        protected void onArrival(List<CommonInfo> items) {
            finished(items);
        }

        @Override
        protected void onError(Exception e) {
            finished(Collections.emptyList());
        }

        private void finished(List<CommonInfo> items) {
            // For example, with maxItems 10 and 25 items arriving, only the first 10 are kept;
            // with isGOP set, all 25 stay.
            if (stripe.maxItems < items.size() && !isGOP) {
                items = items.subList(0, stripe.maxItems);
            }

            // A header counts only when the stripe has a header object and that object flags the
            // header item as presented.
            boolean headerViewItemPresent = stripe.header != null && stripe.header.isHeaderItemPresented;
            // An empty page gets no header, so a stripe never shows a header on its own. The list
            // is copied before the insert so the delivered list is left unchanged. For example, 10
            // items become 11, with the StripeHeaderItem at position 0.
            if (!isGOP && headerViewItemPresent && !items.isEmpty()) {
                List<CommonInfo> headerItems = new ArrayList<>(items);
                headerItems.add(0, new StripeHeaderItem(stripe));
                items = headerItems;
            }

            // The second argument is true only for non-channel stripes whose style shows progress
            // bars. It tells replaceAll that item content can change between deliveries.
            StripeItemAdapter.this.replaceAll(items, isItemContentVariable());
        }
    };

    protected final DetailedInfoProvider mInfoProvider;

    /**
     * Convenience constructor for the regular, non-GOP mode.
     */
    public StripeItemAdapter(final Context context, final Promise.Holder hopes, final Stripe stripe, final List<CommonInfo> data, final ManagerHolder holder) {
        this(context, hopes, stripe, data, holder, false);
    }

    public StripeItemAdapter(final Context context, final Promise.Holder hopes, final Stripe stripe, final List<CommonInfo> data, final ManagerHolder holder, boolean isGOP) {
        super(context, hopes);
        mDataSet = data;
        this.stripe = stripe;
        this.isGOP = isGOP;
        // Computed before the first subscription so that any later callback sees the right stripe
        // kind.
        isChannelStripe = stripe.contentType.equals(Stripe.ContentType.CHANNELS);
        mSeason = context.getString(R.string.season);
        // getResId inspects the category rather than an individual item, so every item that no
        // getItemViewType case catches shares this layout.
        resId = getResId(stripe.category);
        // The subscription happens before the poster sizes are set. The callback field is already
        // initialised at this point, because field initializers run before the rest of the
        // constructor body.
        subscribe();

        Size poster;
        // For superhero styles in GOP mode, the displayed size and the request size come from the
        // same fixed arguments, differing only in the GOP flag. Without GOP, superhero styles fall
        // through to the regular style-based sizing.
        if (stripe.style.isSuperhero() && isGOP) { // superhero sizing is only used for GOP
            poster = AppUtils.getStripePosterWidthHeight(context, 512, 1, 64, isGOP);
            imageRequestPreferredSize = AppUtils.getStripePosterWidthHeight(context, 512, 1, 64, false);
        } else {
            poster = AppUtils.getStripePosterWidthHeight(context, stripe.style.stripeType, stripe.style.itemStyle, stripe.style.posterScaling, isGOP);
            // Outside GOP mode the request size stays null, so holders request images at the
            // poster's layout size.
            if (isGOP) {
                imageRequestPreferredSize = AppUtils.getStripePosterWidthHeight(context, stripe.style.stripeType, stripe.style.itemStyle, stripe.style.posterScaling, false);
            }

        }
        mPosterWidth = poster.getWidth();
        mPosterHeight = poster.getHeight();

        // The provider is taken from session data once. Holders use it for titles, subtitles,
        // metadata text and progress values.
        mInfoProvider = holder.sessionData.getInfoProvider();
    }

    @Override
    protected CommonInfo getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    protected List<CommonInfo> getData() {
        return mDataSet;
    }

    /**
     * Item types are checked first: SHOW and STRIPE_HEADER win even inside quota or channel
     * stripes. After that, a quota category forces the quota layout, and only then does resId
     * apply.
     */
    @Override
    public int getItemViewType(int position) {
        switch (getItem(position).getType()) {
            case SHOW:
                return R.layout.series_assets_item;
            case STRIPE_HEADER:
                return R.layout.stripe_header_root;
        }

        if (stripe.category instanceof NdvrQuotaParent) {
            return R.layout.recording_quota_layout;
        }

        // asset_item is reported as the style's item mask instead of its layout id.
        // onCreateViewHolder turns the mask back into asset_item, while the other layout ids pass
        // through unchanged.
        switch (resId) {
            case R.layout.asset_item:
                return stripe.style.getItemMask();

            default:
                return resId;
        }
    }

    @Override
    public RecyclerVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type equal to the item mask is inflated as asset_item. Every other view type is
        // already a layout resource id.
        return super.onCreateViewHolder(parent, viewType == stripe.style.getItemMask() ? R.layout.asset_item : viewType);
    }

    @Override
    public RecyclerVH createViewHolder(View view, int viewType) {
        // Layouts without their own holder, asset_item included, get the general
        // StripeItemViewHolder.
        switch (viewType) {
            case R.layout.channel_assets_item:
                return new ChannelVH(view, mPosterHeight, mPosterWidth, imageRequestPreferredSize);
            case R.layout.recording_quota_layout:
                return new QuotaViewHolder(view);
            case R.layout.series_assets_item:
                return new SeriesVH(view, mPosterHeight, mPosterWidth, imageRequestPreferredSize);
            case R.layout.stripe_header_root:
                return new StripeHeaderViewHolder((StripeHeaderView) view);
            default:
                return new StripeItemViewHolder(view, mPosterHeight, mPosterWidth, imageRequestPreferredSize);
        }
    }

    /**
     * Only non-channel stripes with visible progress bars count as variable, matching the cases
     * where StripeItemViewHolder draws a progress bar.
     */
    private boolean isItemContentVariable() {
        return !isChannelStripe && stripe.style.isProgressBarVisible();
    }

    /**
     * The unsubscribe comes first so that calling this again does not register the same callback
     * twice. Holding the promise in hopes ties the subscription to that holder. The recurring
     * subscription reruns finished for every page the promise delivers.
     */
    public void subscribe() {
        stripe.category.getPagingPromise().unsubscribe(callback);
        hopes.hold(stripe.category.getPagingPromise()).subscribeRecurring(callback);
    }

    /**
     * The info passed in is the stripe category. A LIVE_CHANNEL category gives the channel layout;
     * otherwise a quota category gives the quota layout, and everything else uses the generic
     * asset layout.
     */
    private int getResId(CommonInfo info) {
        switch (info.getType()) {
            case LIVE_CHANNEL:
                return R.layout.channel_assets_item;
            default:
                if (stripe.category instanceof NdvrQuotaParent) {
                    return R.layout.recording_quota_layout;
                }
                return R.layout.asset_item;
        }
    }

    /**
     * These four types are treated as recordings. Such items never get the unplayable tint, and
     * their subtitle row is forced visible outside GOP.
     */
    private boolean isRecording(final ItvObjectType type) {
        return type == ItvObjectType.SINGLE_RECORDING
                || type == ItvObjectType.SEASON_RECORDING
                || type == ItvObjectType.SERIES_SCHEDULE
                || type == ItvObjectType.SINGLE_SCHEDULE;
    }

    /**
     * Common base for the stripe holders. It passes the poster view id and the optional request
     * size to RecyclerVH, and it applies the stripe's image rules to every poster.
     */
    protected abstract class BaseViewHolder<T> extends RecyclerVH<T> {
        protected BaseViewHolder(final View itemView, final int posterId) {
            this(itemView, posterId, null);
        }

        protected BaseViewHolder(final View itemView, final int posterId, Size imageRequestSizeOverride) {
            super(itemView, posterId, imageRequestSizeOverride);
        }

        @Override
        public void presentImage(CommonInfo item, ImageUsage type) {
            // StripeItem images come from the item's own sized URL. Other items go through the
            // generic path, filtered by the stripe's mandatory and optional image tags.
            if (item instanceof StripeItem) {
                presentStripeItemImage((StripeItem) item);
            } else {
                presentImage(item, type, stripe.style.imageTagsMandatory, stripe.style.imageTagsOptional);
            }
        }

        @Override
        protected void setTag(CommonInfo item, int pos) {

            super.setTag(item, pos);
            // The stripe is stored under stripe_tag in addition to the base tag, so code that
            // holds only the item view can find the stripe it belongs to.
            itemView.setTag(R.id.stripe_tag, stripe);
        }

        void presentStripeItemImage(StripeItem item) {
            // recycle() runs first, so the previous binding's requests are released before the
            // holder is reused. In StripeItemViewHolder this also cancels a pending channel-logo
            // request.
            recycle();
            this.item = item;
            if (poster != null) {
                ViewGroup.LayoutParams layoutParams = poster.getLayoutParams();
                // The default drawable goes in right away at the poster's layout size, so the
                // previous item's image does not stay visible while the new one loads.
                final Drawable defaultDrawable = ItvSession.getInstance().getImageManager().getDefaultDrawable(item, null, false, layoutParams.width, layoutParams.height);
                poster.setImageDrawable(defaultDrawable);

                // Request an exact size, otherwise the bitmaps get huge
                int reqWidth = layoutParams.width;
                int reqHeight = layoutParams.height;

                // The override takes priority over the layout size. For example, a 300x170 poster
                // with a 200x112 override asks the URL for 200x112.
                if (imageRequestSize != null) {
                    reqWidth = imageRequestSize.getWidth();
                    reqHeight = imageRequestSize.getHeight();
                }
                // Any exception from building the URL or subscribing is only logged, and the
                // poster keeps its default drawable.
                try {
                    imagePromise = ImagePromise.forURL(((StripeItem) this.item).getImageUrl(reqWidth, reqHeight));
                    imagePromise.subscribeRecurring(imageCallback);
                } catch (Exception ex) {
                    ItvLog.w(TAG, "Image promise failed.");
                }
            }
        }
    }

    /**
     * General holder for assets, programs, recordings and channel-stripe items. It fills the
     * poster, tint, progress bar, metadata rows and text fallbacks from the stripe style.
     */
    private class StripeItemViewHolder extends BaseViewHolder<CommonInfo> {

        private final TextView title;
        private final View tint;
        private final TextView channelNumber;
        private final ProgressBar progressBar;
        private final TextView infoTitle;
        private final TextView infoAdditional;
        private final View channelBackground;
        private final TextView infoMetadata;
        private View posterExtender;
        private LinearLayout mTvContentDefaultLayout;
        private TextView mTvContentDefaultTitle;
        private TextView mTvContentDefaultSubtitle;
        private TextView mTvContentDefaultCallSign;
        private ImageView mTvContentDefaultChannelImage;
        private LinearLayoutCompat llAssetsTitleBelowThePoster;
        private LinearLayoutCompat llAssetsAdditionalInfoBelowThePoster;
        private Promise<ImagePromise.Result> liveFallBackChannelImagePromise;
        private final Promise.Callback<ImagePromise.Result> liveFallBackChannelCallback;

        /**
         * Views missing from the inflated layout stay null here. The fields that presentItem and
         * onImage use depend on the asset layout providing them.
         */
        private StripeItemViewHolder(final View itemView, final int posterWidth, final int posterHeight, Size imageRequestSizeOverride) {
            super(itemView, R.id.assets_item_poster, imageRequestSizeOverride);
            posterExtender = itemView.findViewById(R.id.assets_item_poster_extender);
            title = (TextView) itemView.findViewById(R.id.assets_subcat_title);
            tint = itemView.findViewById(R.id.assets_item_tint);
            progressBar = (ProgressBar) itemView.findViewById(R.id.assets_progress_bar);
            infoTitle = (TextView) itemView.findViewById(R.id.assets_title_below_the_poster);
            infoAdditional = (TextView) itemView.findViewById(R.id.assets_additional_info_below_the_poster);
            channelNumber = (TextView) itemView.findViewById(R.id.channel_number);
            infoMetadata = (TextView) itemView.findViewById(R.id.assets_metadata_text);
            mTvContentDefaultLayout = (LinearLayout) itemView.findViewById(R.id.tv_content_default_layout);
            mTvContentDefaultTitle = (TextView) itemView.findViewById(R.id.tv_content_default_title);
            mTvContentDefaultSubtitle = (TextView) itemView.findViewById(R.id.tv_content_default_subtitle);
            mTvContentDefaultCallSign = (TextView) itemView.findViewById(R.id.tv_content_default_callsign);
            mTvContentDefaultChannelImage = (ImageView) itemView.findViewById(R.id.tv_content_default_channel_image);
            llAssetsTitleBelowThePoster = (LinearLayoutCompat) itemView.findViewById(R.id.ll_assets_title_below_the_poster);
            llAssetsAdditionalInfoBelowThePoster = (LinearLayoutCompat) itemView.findViewById(R.id.ll_assets_additional_info_below_the_poster);
            channelBackground = itemView.findViewById(R.id.channelBackground);
            // In channel stripes, the extender takes the full poster size. The poster itself
            // shrinks to a square logo anchored to the extender's bottom, sized from the width for
            // horizontal stripes and from the height otherwise. In other stripes, the poster takes
            // the full size.
            if (isChannelStripe) {
                UIUtils.setLayoutParams(posterExtender, posterWidth, posterHeight);
                int logoSize = (stripe.style.isHorizontal()) ? UIUtils.getChannelLogoSize(posterWidth) : UIUtils.getChannelLogoSize(posterHeight);
                ConstraintLayout.LayoutParams containerLlp = (ConstraintLayout.LayoutParams) poster.getLayoutParams();
                containerLlp.bottomToBottom = R.id.assets_item_poster_extender;
                containerLlp.height = logoSize;
                containerLlp.width = logoSize;
                poster.setLayoutParams(containerLlp);
            } else {
                UIUtils.setLayoutParams(poster, posterWidth, posterHeight);
            }

            // Handles the channel logo requested by showDefaultTvView. A bitmap replaces the call
            // sign with the logo; a missing bitmap or an error shows the call sign instead.
            liveFallBackChannelCallback = new Promise.UICallback<ImagePromise.Result>(hopes.getFragile()) {
                @Override
                protected void onArrival(ImagePromise.Result result) {
                    if (result.bitmap != null) {
                        mTvContentDefaultChannelImage.setImageBitmap(result.bitmap);
                        mTvContentDefaultCallSign.setVisibility(View.GONE);
                        mTvContentDefaultChannelImage.setVisibility(View.VISIBLE);
                    }

                    // After an arrival, onDefaultChannel changes visibility only when the bitmap
                    // is null, so a loaded logo is left as set above.
                    onDefaultChannel(result);
                }

                @Override
                protected void onError(Exception e) {
                    onDefaultChannel(null);
                }

                private void onDefaultChannel(ImagePromise.Result result) {
                    if (result == null || result.bitmap == null) {
                        mTvContentDefaultChannelImage.setVisibility(View.GONE);
                        mTvContentDefaultCallSign.setVisibility(View.VISIBLE);
                    }
                }
            };
        }

        @Override
        public void presentItem(final CommonInfo item) {
            // The type is read once and reused by the tint and recording checks below.
            final ItvObjectType ituType = item.getType();

            final boolean horizontalStripe = stripe.style.isHorizontal();
            // Get desired image usage type
            final ImageUsage defaultImageUsageType = UIUtils.getImageUsage(item, stripe.style.itemStyle);

            boolean isRestricted = item.isRestricted();

            // Channel stripes assume every item is a TvChannel. The number is always shown, on the
            // default poster colour behind the logo.
            if (isChannelStripe) {
                TvChannel channel = ((TvChannel) item);
                channelNumber.setText(channel.getChannelNumber());
                channelNumber.setVisibility(View.VISIBLE);
                channelBackground.setBackgroundColor(itemView.getResources().getColor(R.color.default_poster_color));
            }

            // The image is requested before the text is laid out. onImage later decides whether
            // fallback text covers the poster.
            presentImage(item, defaultImageUsageType);

            // Tint poster
            int tintVisibility = View.GONE;
            // The tint applies only to items that are not recordings, not VOD_SERIES, not ASSET,
            // not technically playable and not restricted. For example, an unplayable TV_SCHEDULE
            // is tinted, but the same item marked restricted is not.
            if (!isRecording(ituType) && (ituType != ItvObjectType.VOD_SERIES) && (ituType != ItvObjectType.ASSET)
                    && !item.isTechnicallyPlayable() && !isRestricted) {
                tintVisibility = View.VISIBLE;
            }
            tint.setVisibility(tintVisibility);

            // Progress Bars
            if (!(isChannelStripe) && stripe.style.isProgressBarVisible()) {

                final int max = mInfoProvider.getMaxProgressValue(item);
                final long now = System.currentTimeMillis();
                int position = 0;
                int correctPadPosition = 0;
                final Context context = itemView.getContext();
                Drawable progressBarDrawable = ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.asset_item_progressbar_color_states, context.getTheme());
                // A single recording shows progress only while it is still recording, drawn with
                // the recording colours. A finished recording keeps position 0 and so hides the
                // bar. Other items take their position from the info provider and use the live
                // colour while a TvProgram is running.
                if (item.getType() == ItvObjectType.SINGLE_RECORDING) {
                    if (PlaybackUtils.isRecordingInProgress(item, now)) {
                        position = PlaybackUtils.getActiveRecordingProgressValue((RecAsset) item, now);
                        progressBarDrawable = ResourcesCompat.getDrawable(context.getResources(),
                                R.drawable.asset_item_recording_progressbar_color_states, context.getTheme());
                    }
                } else {
                    position = mInfoProvider.getCurrentProgressValueM10(item, now);
                    if (item instanceof TvProgram && ((TvProgram) item).isCurrentlyRunning()) {
                        progressBarDrawable = AppUtils.getLiveProgressColor(context);
                    }
                }
                // The raw position is adjusted for padding before display. The bar appears only
                // when both the maximum and the adjusted position are positive; for example, max
                // 100 with an adjusted 0 leaves it invisible.
                correctPadPosition = PadinPadoutHelper.getPositionForProgress(item, position, max, position);
                if ((max > 0) && (correctPadPosition > 0)) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgressDrawable(progressBarDrawable);
                    progressBar.setMax(max);
                    progressBar.setProgress(correctPadPosition);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }

            // Metadata rows are reset first because the holder may be recycled from an item that
            // showed them.
            llAssetsTitleBelowThePoster.setVisibility(View.GONE);
            llAssetsAdditionalInfoBelowThePoster.setVisibility(View.GONE);
            infoMetadata.setVisibility(View.GONE);

            final TextView uiTag;
            // Metadata
            if (!(isChannelStripe)) {
                CharSequence title, subtitle, metadescription;
                // In GOP mode, only the ui_tag_gop tag is prepared; no title or subtitle text is
                // written.
                if (isGOP) {
                    uiTag = (TextView) itemView.findViewById(R.id.ui_tag_gop);
                } else if (stripe.style.isMetadataVisible()) {
                    // Item Metadata
                    title = shouldPresentMainTitle(item) ? mInfoProvider.getMainTitle(item) : mInfoProvider.getTitle(item);
                    infoTitle.setText(title);
                    llAssetsTitleBelowThePoster.setVisibility(View.VISIBLE);
                    subtitle = mInfoProvider.getSubtitle(item, horizontalStripe);
                    infoAdditional.setText(subtitle);
                    llAssetsAdditionalInfoBelowThePoster.setVisibility(View.VISIBLE);
                    // Expanded metadata swaps the subtitle row for the metadata text, so only one
                    // of them ends up visible.
                    if (stripe.style.shouldShowExpandedMetadata()) {
                        llAssetsAdditionalInfoBelowThePoster.setVisibility(View.GONE);
                        metadescription = mInfoProvider.getMetadataText(item);
                        infoMetadata.setText(metadescription);
                        infoMetadata.setVisibility(View.VISIBLE);
                    }

                    // The episodic tag sits beside the title in expanded mode and beside the
                    // content otherwise.
                    uiTag = stripe.style.shouldShowExpandedMetadata() ? (TextView) itemView.findViewById(R.id.ui_tag_title) : (TextView) itemView.findViewById(R.id.ui_tag_content);
                } else {
                    uiTag = null;
                }
            } else {
                // Channel stripe metadata visibility
                if (stripe.style.isMetadataVisible() && !isGOP) {
                    final String title = mInfoProvider.getTitle(item);
                    infoTitle.setText(title);
                    llAssetsTitleBelowThePoster.setVisibility(View.VISIBLE);
                }
                uiTag = null;
            }

            // A tag view exists only for non-channel stripes in GOP mode or with metadata visible.
            // There, episodic items show the yellow tag and the rest hide it.
            if (uiTag != null) {
                if (UIUtils.isEpisodic(item)) {
                    UIUtils.setUiTag(uiTag, "E965", R.color.yellow, true);
                    uiTag.setVisibility(View.VISIBLE);
                } else {
                    uiTag.setVisibility(View.GONE);
                }
            }

            // Recordings never show the metadata text. Outside GOP they force the subtitle row
            // visible, even when expanded metadata has just hidden it.
            if (isRecording(item.getType())) {
                infoMetadata.setVisibility(View.GONE);
                if (!isGOP) {
                    infoAdditional.setVisibility(View.VISIBLE);
                    llAssetsAdditionalInfoBelowThePoster.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * The main title is used for assets in horizontal stripes, for any VOD_SERIES, and for
         * non-episodic TV_SCHEDULE program objects. Everything else uses the plain title.
         */
        private boolean shouldPresentMainTitle(final CommonInfo item) {
            return (stripe.style.isHorizontal() && item.getType() == ItvObjectType.ASSET) ||
                    ((item.getType() == ItvObjectType.VOD_SERIES)) ||
                    (item.getType() == ItvObjectType.TV_SCHEDULE && item instanceof ItvProgramObject &&
                            ((ItvProgramObject) item).isEpisodic() == false);
        }

        @Override
        protected void onImage(ImagePromise.Result res) {

            boolean isRestricted = item.isRestricted();

            // Fallback text starts as the item title. Channel stripes use the call sign instead,
            // and restricted items replace either one with the restricted label.
            String channelTitle = item.getTitle();
            if (isChannelStripe) {
                channelTitle = ((TvChannel) item).getCallSign();
            }
            if (isRestricted) {
                channelTitle = mRestricted;
            }

            // Fallback is needed when the item is restricted, no result arrived, or the result is
            // only the default image.
            if (isRestricted || (res == null || res.isDefault)) {

                // Unrestricted TV_SCHEDULE programs get the richer default TV layout. Everything
                // else shows a single title over the poster, its line count and text size taken
                // from the stripe style.
                if (item.getType().equals(ItvObjectType.TV_SCHEDULE) && item instanceof TvProgram && !item.isRestricted()) {
                    showDefaultTvView(item);
                } else {
                    title.setText(channelTitle);
                    title.setMaxLines(AppUtils.getMaxLinesIfNoPoster(itemView.getContext(), stripe.style.itemStyle, stripe.style.posterScaling));
                    title.setTextSize(LayoutUtils.pixelsToSp(LayoutUtils.getDefaultTvContentTitleTextSize(stripe.style.posterScaling, itemView.getContext()),itemView.getContext()));
                    title.setVisibility(View.VISIBLE);
                    // The default TV layout is made INVISIBLE here but GONE when a real image
                    // loads.
                    mTvContentDefaultLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                // A real image clears and hides the overlay title, so text from a recycled binding
                // does not remain.
                title.setText("");
                title.setVisibility(View.INVISIBLE);
                mTvContentDefaultLayout.setVisibility(View.GONE);
            }
        }

        //For some of the images we fill bitmap with program title/callsign text, for this case for Live TV content we need custom implementation
        private void showDefaultTvView(@NonNull CommonInfo item) {
            // Title, subtitle and call sign sizes all scale with the stripe's poster scaling. The
            // channel logo is requested as a square of imageSize, and liveFallBackChannelCallback
            // later chooses between logo and call sign. Without a channel, no logo is requested
            // and the call sign text is not updated.
            Context context = itemView.getContext();
            mTvContentDefaultTitle.setTextSize(LayoutUtils.pixelsToSp(LayoutUtils.getDefaultTvContentTitleTextSize(stripe.style.posterScaling, context), context));
            mTvContentDefaultSubtitle.setTextSize(LayoutUtils.pixelsToSp(LayoutUtils.getDefaultTvContentSubTitleTextSize(stripe.style.posterScaling, context), context));
            mTvContentDefaultCallSign.setTextSize(LayoutUtils.pixelsToSp(LayoutUtils.getDefaultTvContentTitleTextSize(stripe.style.posterScaling, context), context));

            mTvContentDefaultTitle.setText(PlaybackUtils.getTitle(item));
            mTvContentDefaultSubtitle.setText(PlaybackUtils.getRegularStripeSubtitle(item, stripe.style.isHorizontal()));
            int imageSize = LayoutUtils.getDefaultTvContentImageSize(stripe.style.posterScaling, context);

            // The logo and the call sign get the same height, so switching between them does not
            // shift the layout.
            mTvContentDefaultChannelImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageSize));
            mTvContentDefaultCallSign.setHeight(imageSize);
            TvChannel channel = ((TvProgram) item).getChannel();
            if (channel != null) {
                liveFallBackChannelImagePromise = UIUtils.makeImagePromise(channel, ImageUsage.CH_LOGO, imageSize, imageSize, true, stripe.style.imageTagsMandatory, stripe.style.imageTagsOptional);
                liveFallBackChannelImagePromise.subscribeRecurring(liveFallBackChannelCallback);
                mTvContentDefaultCallSign.setText(channel.getCallSign());
            }
            mTvContentDefaultLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Besides the base cleanup, a pending channel-logo request is cancelled and unsubscribed,
         * so a late result cannot overwrite a reused holder's views.
         */
        @Override
        protected void recycle() {
            super.recycle();

            if (liveFallBackChannelImagePromise != null) {
                liveFallBackChannelImagePromise.cancel();
                liveFallBackChannelImagePromise.unsubscribe(liveFallBackChannelCallback);
                liveFallBackChannelImagePromise = null;
            }
        }
    }

    /**
     * Holder for the StripeHeaderItem that finished inserts at position 0.
     */
    private class StripeHeaderViewHolder extends RecyclerVH{

        StripeHeaderView header;

        public StripeHeaderViewHolder(StripeHeaderView headerView){
            super(headerView);
            header = headerView;
        }

        /**
         * The item is ignored; the header is built only from the adapter's stripe style and
         * header, and nothing is shown if the stripe has no header.
         */
        @Override
        public void presentItem(Object item) throws InstantiationException {
            if (stripe.header != null) {
                header.bootstrap(stripe.style, stripe.header);
            }
        }
    }

    /**
     * Holder for channel_assets_item views. Each item is a ChannelScheduleCarrier pairing a
     * channel with its current schedule.
     */
    private class ChannelVH extends BaseViewHolder<ChannelScheduleCarrier> {

        private final TextView channelCallSign;
        private final TextView channelTitle;
        private final TextView channelNumber;
        private final View tint;
        private final ProgressBar currentScheduleProgressBar;
        private final TextView currentScheduleTitle;
        private final TextView currentScheduleEpisodeInfo;

        ChannelVH(@NonNull final View itemView, final int posterWidth,
                  final int posterHeight, Size imageRequestSizeOverride) {
            super(itemView, R.id.channel_logo, imageRequestSizeOverride);
            // Here the whole item view, not only the logo, takes the poster size. The image goes
            // into channel_logo.
            UIUtils.setLayoutParams(itemView, posterWidth, posterHeight);

            channelCallSign = (TextView) itemView.findViewById(R.id.channel_callsign);
            channelNumber = (TextView) itemView.findViewById(R.id.channel_number);
            channelTitle = (TextView) itemView.findViewById(R.id.channel_title);
            currentScheduleTitle = (TextView) itemView.findViewById(R.id.current_schedule_title);
            currentScheduleEpisodeInfo = (TextView) itemView.findViewById(R.id.current_schedule_episode_info);
            currentScheduleProgressBar = (ProgressBar) itemView.findViewById(R.id.current_schedule_progress_bar);
            tint = itemView.findViewById(R.id.assets_item_tint);
        }

        @Override
        protected void setTag(CommonInfo item, final int pos) {
            // The base tag is the carrier's channel rather than the carrier. Any other item type
            // is rejected with an exception.
            if (item instanceof ChannelScheduleCarrier) {
                super.setTag(((ChannelScheduleCarrier) item).getChannel(), pos);
            } else {
                throw new IllegalArgumentException("tag is not a ChannelScheduleCarrier");
            }
        }

        @Override
        public void presentItem(final ChannelScheduleCarrier item) {
            final TvProgram schedule = item.getSchedule();
            TvChannel channel = item.getChannel();
            if (channel == null) {
                throw new IllegalArgumentException("channel cannot be null");
            }

            // Unplayable channels are tinted, whatever their restriction state.
            final int tintVisibility = channel.isTechnicallyPlayable()
                    ? View.GONE
                    : View.VISIBLE;
            tint.setVisibility(tintVisibility);

            presentImage(channel, channel.getDefaultImageUsage());
            channelNumber.setText(channel.getChannelNumber());
            // Set logo
            String channelDesc = channel.getCallSign();
            // Restricted channels show the restricted label instead of their call sign.
            if (channel.isRestricted()) {
                channelDesc = mRestricted;
            }
            channelTitle.setText(channelDesc);
            // Set current schedule text
            if (schedule != null) {
                // All three schedule views become visible again, because a recycled holder may
                // have hidden them for a channel without a schedule.
                currentScheduleTitle.setVisibility(View.VISIBLE);
                currentScheduleEpisodeInfo.setVisibility(View.VISIBLE);
                currentScheduleProgressBar.setVisibility(View.VISIBLE);
                currentScheduleProgressBar.setProgressDrawable(AppUtils.getLiveProgressColor(itemView.getContext()));

                final String title = schedule.isRestricted() ? mRestricted : schedule.getTitle();
                currentScheduleTitle.setText(title);
                // The schedule is cast to Episodic, so this binding expects the TvProgram
                // implementation to carry season and episode numbers.
                final Episodic episodic = (Episodic) schedule;
                currentScheduleEpisodeInfo.setText(DetailedInfoProvider.getSeasonEpisodeString(itemView.getContext(), episodic.getSeasonNumber(), episodic.getEpisodeNumber()));
                currentScheduleProgressBar.setMax(schedule.getDuration());
                // Progress is the elapsed milliseconds divided by 1000. For example, a programme
                // that started 600000 ms ago gives 600, measured against getDuration() as the
                // maximum.
                currentScheduleProgressBar.setProgress((int) ((System.currentTimeMillis() - schedule.getStartDateTime()) / 1000));
            } else {
                // INVISIBLE rather than GONE keeps the row heights of channels with and without a
                // schedule the same.
                currentScheduleTitle.setVisibility(View.INVISIBLE);
                currentScheduleEpisodeInfo.setVisibility(View.INVISIBLE);
                currentScheduleProgressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected void onImage(ImagePromise.Result res) {
            // If the bitmap could not be loaded from the filesystem or url
            // show the call sign
            int visibility;
            // With no image or only the default one, the bound item's title is written into the
            // call sign view. A real logo hides that view.
            if (res == null || res.isDefault) {
                channelCallSign.setText(item.getTitle());
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            channelCallSign.setVisibility(visibility);
        }
    }

    /**
     * Holder used for NdvrQuotaParent categories. It shows the recording quota row, with the quota
     * icon loaded as its poster.
     */
    private class QuotaViewHolder extends BaseViewHolder<CommonInfo> {

        private ImageView ndvrQuota;
        private TextView textQuota;
        private ProgressBar detailsQuotaProgressBar;
        private TextView detailsQuotaText;

        private QuotaViewHolder(@NonNull View itemView) {
            // ndvr_quota is the poster id, so presentImage loads the quota icon into it.
            super(itemView, R.id.ndvr_quota);
            QuotaViewHolder.this.ndvrQuota = (ImageView) itemView.findViewById(R.id.ndvr_quota);
            QuotaViewHolder.this.textQuota = (TextView) itemView.findViewById(R.id.textQuota);
            QuotaViewHolder.this.detailsQuotaText = (TextView) itemView.findViewById(R.id.details_quota_text);
            QuotaViewHolder.this.detailsQuotaProgressBar = (ProgressBar) itemView.findViewById(R.id.details_quota_progress_bar);
            QuotaViewHolder.this.ndvrQuota.setVisibility(View.VISIBLE);
            QuotaViewHolder.this.textQuota.setVisibility(View.VISIBLE);
            QuotaViewHolder.this.detailsQuotaText.setVisibility(View.VISIBLE);
            QuotaViewHolder.this.detailsQuotaProgressBar.setVisibility(View.VISIBLE);
            // The row spans the parent's width at a fixed quota height, with the stripe's left
            // margin dimension applied as a right margin.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                    (int) itemView.getResources().getDimension(R.dimen.recording_option_quota_size));
            params.setMargins(0, 0, itemView.getResources().getDimensionPixelOffset(R.dimen.stripe_margin_left), 0);
            itemView.setLayoutParams(params);
        }
        @Override
        public void presentItem(CommonInfo item) throws InstantiationException {
            final ImageUsage defaultImageUsageType = UIUtils.getImageUsage(item, stripe.style.itemStyle);
            // Quota figures come from the session's recordings data, not from the bound item. Only
            // the icon depends on the item.
            DetailsInfoUtils.initQuota(itemView,ItvSession.getInstance().getRecordings_v3(),itemView.getContext(),false );
            presentImage(item, defaultImageUsageType);
        }
    }

    /**
     * Holder for SHOW items. It shows a poster and falls back to title and season text when no
     * real image arrives.
     */
    private class SeriesVH extends BaseViewHolder<CommonInfo> {

        private final TextView title;
        private final TextView season;

        SeriesVH(View itemView, int width, int height, Size imageRequestSizeOverride) {
            super(itemView, R.id.assets_item_poster, imageRequestSizeOverride);

            // The item view and the poster both take the full poster size.
            UIUtils.setLayoutParams(itemView, width, height);
            UIUtils.setLayoutParams(poster, width, height);

            title = (TextView) itemView.findViewById(R.id.assets_subcat_title);
            season = (TextView) itemView.findViewById(R.id.assets_subcat_season);

        }

        @Override
        public void presentItem(CommonInfo item) {

            ViewCompat.setBackground(itemView, null);
            // Series posters use BROWSE image usage whatever the stripe's item style; the
            // background is cleared first.
            presentImage(item, ImageUsage.BROWSE);
        }

        @Override
        protected void onImage(ImagePromise.Result res) {
            boolean isRestricted = this.item.isRestricted();

            // Both strings start empty, so a real image clears the texts left over from a recycled
            // binding.
            String titleTextString = "";
            String seasonTextString = "";
            // Restricted series show only the restricted label, whatever the image result.
            if (isRestricted) {
                titleTextString = mRestricted;
            } else if ((res == null || res.isDefault)) {
                titleTextString = item.getTitle();
                if (item instanceof ItvTvSeasonItemObject) {
                    ItvTvSeasonItemObject sis = (ItvTvSeasonItemObject) item;
                    // A positive number is formatted with the season word loaded in the adapter
                    // constructor. Season 0 uses its own label, and a negative number hides the
                    // season view.
                    if (sis.getNumber() > 0) {
                        seasonTextString = sis.getNumberAsString(StripeItemAdapter.this.mSeason, 2, false);
                        season.setVisibility(View.VISIBLE);
                    } else if (sis.getNumber() == 0) {
                        seasonTextString = season.getResources().getString(R.string.meta_lbl_stripe_season_num_0);
                        season.setVisibility(View.VISIBLE);
                    } else {
                        season.setVisibility(View.GONE);
                    }
                }
            }
            title.setText(titleTextString);
            season.setText(seasonTextString);
        }
    }
}
