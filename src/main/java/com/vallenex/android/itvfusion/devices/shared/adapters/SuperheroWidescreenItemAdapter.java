/*
 * Shows stripe items in a widescreen "superhero" layout. All items share one layout. Each holder
 * sizes its poster once when it is built: full screen width (half on tablets) and a height taken
 * from the stripe-height helper. presentItem then fills in the poster, the title and, if the
 * stripe style allows metadata, the episodic tag, subtitle, live-TV channel block and description.
 * The style's "content title visible" and "metadata visible" flags decide what is shown. A channel
 * logo first shows a fallback bitmap, then loads through a promise tied to the holder's fragile
 * lifetime.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;

import java.util.List;

public class SuperheroWidescreenItemAdapter extends SuperheroItemAdapter {

    /**
     * All arguments go unchanged to the parent adapter, which holds the stripe and data set that
     * the holder reads.
     */
    SuperheroWidescreenItemAdapter(Context context, Promise.Holder fragileHolder, Stripe stripe, List<CommonInfo> dataSet, ManagerHolder evoHolder) {
        super(context, fragileHolder, stripe, dataSet, evoHolder);
    }

    @Override
    public RecyclerVH createViewHolder(View view, int itemType) {
        // itemType is ignored because getItemViewType reports the same layout for every position.
        return new SuperheroWidescreenItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same layout id, so the list has a single view type and any
        // recycled holder can bind any item.
        return R.layout.superhero_widescreen_item;
    }

    /**
     * Binds one CommonInfo to the widescreen layout. Every text view and the live-TV group are
     * looked up inside the metadata container, so hiding that container hides them all at once.
     */
    private class SuperheroWidescreenItemViewHolder extends BaseViewHolder<CommonInfo> {
        private TextView title;
        private TextView episodicUiTag;
        private ConstraintLayout metadata;
        private TextView subtitle;
        private Group liveTvGroup;
        private ImageView channelLogo;
        private TextView channelInfo;
        private TextView programInfo;
        private TextView description;


        SuperheroWidescreenItemViewHolder(View itemView) {
            // The poster id goes to the parent holder, which provides the poster field that is
            // resized below.
            super(itemView, R.id.superhero_poster);
            metadata = itemView.findViewById(R.id.metadata);
            title = metadata.findViewById(R.id.superhero_item_title);
            episodicUiTag = metadata.findViewById(R.id.episodic_ui_tag);
            subtitle = metadata.findViewById(R.id.superhero_item_subtitle);
            liveTvGroup = metadata.findViewById(R.id.liveTvGroup);
            channelLogo = metadata.findViewById(R.id.superhero_item_channel_logo);
            channelInfo = metadata.findViewById(R.id.superhero_item_channel_info);
            programInfo = metadata.findViewById(R.id.superhero_item_program_info);
            description = metadata.findViewById(R.id.superhero_item_description);

            ViewGroup.LayoutParams lp = poster.getLayoutParams();

            // The height comes from the shared stripe-height helper with fixed arguments, so every
            // widescreen item in a row gets the same height whatever its content.
            int height = AppUtils.getStripeHeight(itemView.getContext(), 2048, 8, 64);

            lp.width = LayoutUtils.getScreenWidth();
            // On tablets the width is halved, so a 1920 px screen gives a 960 px poster.
            if(LayoutUtils.isTablet()) {
                lp.width = (int) (lp.width * 0.5);
            }
            lp.height = height;
            poster.setLayoutParams(lp);
        }

        /**
         * The title is first reset to visible because holders are reused across items. On tablets
         * it is always shown, with at most two lines. On phones the stripe style can hide it, and
         * it can also hide the whole metadata container.
         */
        private void presentTitle(TextView title) {
            title.setVisibility(View.VISIBLE);
            if(LayoutUtils.isTablet()) {
                title.setMaxLines(2);
            } else {
                if (!stripe.style.isContentTitleVisible()) {
                    title.setVisibility(View.GONE);
                    if (!stripe.style.isMetadataVisible()) {
                        metadata.setVisibility(View.GONE);
                    }
                }
            }
            // The text is set even when the view is hidden, so the view always holds the current
            // item's title.
            title.setText(mInfoProvider.getMainTitle(item));
        }

        /**
         * The tag is set to GONE for non-episodic items, so a reused holder does not keep the tag
         * from its previous item.
         */
        private void presentEpisodicTag() {
            if (UIUtils.isEpisodic(item)) {
                UIUtils.setUiTag(episodicUiTag, "E965", R.color.yellow, true);
                episodicUiTag.setVisibility(View.VISIBLE);
            } else {
                episodicUiTag.setVisibility(View.GONE);
            }
        }

        private void presentSubtitle() {
            subtitle.setText(mInfoProvider.getSuperheroWidescreenSubtitle(item));
            subtitle.setVisibility(View.VISIBLE);
        }

        /**
         * Only TvProgram items show the live group. Channel info shows the item's own title, and
         * program info shows its start time as formatted by the info provider.
         */
        private void presentLiveTVContent() {
            if (item instanceof TvProgram) {
                liveTvGroup.setVisibility(View.VISIBLE);
                presentChannelLogo();
                channelInfo.setText(item.getTitle());
                String programInfoStart = mInfoProvider.getProgramStartTime(((TvProgram) item).getStartDateTime());
                programInfo.setText(programInfoStart);
            } else {
                liveTvGroup.setVisibility(View.GONE);
            }
        }

        private void presentDescription() {
            description.setText(item.getDescription());
            description.setVisibility(View.VISIBLE);
        }

        private void showMetadata() {
            episodicUiTag.setVisibility(View.VISIBLE);
            subtitle.setVisibility(View.VISIBLE);
            liveTvGroup.setVisibility(View.VISIBLE);
            description.setVisibility(View.VISIBLE);
        }

        private void hideMetadata() {
            episodicUiTag.setVisibility(View.GONE);
            subtitle.setVisibility(View.GONE);
            liveTvGroup.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
        }

        /**
         * The fallback bitmap is set first, so the slot never shows a logo left over from a
         * previous item while the promise loads. onError leaves the fallback in place.
         */
        private void presentChannelLogo() {
            Bitmap fallbackBitmap = UIUtils.getChannelLogoFallbackImage(metadata.getContext(), R.color.gray_10);
            this.channelLogo.setImageBitmap(fallbackBitmap);

            Promise<ImagePromise.Result>
                    promiseChannelLogo = UIUtils.makeChannelLogoPromise(((TvProgram) item).getChannel());
            promiseChannelLogo.subscribe(new Promise.UICallback<ImagePromise.Result>(hopes.getFragile()) {
                @Override
                protected void onArrival(@Nullable ImagePromise.Result result) {
                    // When the image arrives it replaces the fallback, and fit-center scaling
                    // keeps the logo's proportions inside the slot.
                    channelLogo.setImageBitmap(result.bitmap);
                    channelLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                @Override
                protected void onError(@NonNull Exception error) {

                }
            });
        }

        /**
         * The order matters. showMetadata makes all four sections visible, then presentEpisodicTag
         * and presentLiveTVContent may hide their own section again for items that do not qualify.
         */
        @Override
        public void presentItem(CommonInfo item) {
            presentImage(item, ImageUsage.S_DESC);
            presentTitle(title);
            if(stripe.style.isMetadataVisible()) {
                showMetadata();
                presentEpisodicTag();
                presentSubtitle();
                presentLiveTVContent();
                presentDescription();
            } else {
                // Only the four sections are hidden here; the title and metadata container keep
                // the state presentTitle gave them.
                hideMetadata();
            }
        }
    }
}
