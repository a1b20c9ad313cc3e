/*
 * Shows app-library entries in a stripe. Header rows keep the parent adapter's view type and
 * holder. Every other row uses the asset_item layout and an AppLibraryViewHolder. Binding casts
 * the item to AppLibraryItem, shows a placeholder, requests the item's image by URL, and sets the
 * name below the poster when the stripe shows metadata. A null image result draws the name over
 * the poster area on the default poster color.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;

import java.util.List;

public class AppLibraryAdapter extends StripeItemAdapter {
    public static final String TAG = "AppLibraryAdapter";

    public AppLibraryAdapter(Context context, Promise.Holder holder, Stripe stripe, List<CommonInfo> dataSet, ManagerHolder mgrHolder) {
        super(context, holder, stripe, dataSet, mgrHolder);
    }

    @Override
    public int getItemViewType(int position) {
        // Only STRIPE_HEADER items keep the parent's type. All others get the asset_item layout
        // id, which createViewHolder sends to AppLibraryViewHolder.
        if (getItem(position).getType().equals(ItvObjectType.STRIPE_HEADER)) {
            return super.getItemViewType(position);
        }
        return R.layout.asset_item;
    }

    @Override
    public RecyclerAdapter.RecyclerVH createViewHolder(View inflated, int viewType) {
        // Only the header layout goes to the parent. Any other view type gets an
        // AppLibraryViewHolder, so its item must be an AppLibraryItem for the cast in presentItem
        // to succeed.
        if (viewType == R.layout.stripe_header_root) {
            return super.createViewHolder(inflated, viewType);
        }

        return new AppLibraryViewHolder(inflated);
    }

    private class AppLibraryViewHolder extends RecyclerVH<CommonInfo> {
        private final TextView title;
        private final TextView infoTitle;
        private final View tint;
        private final View infoTitleContainer;

        /**
         * The parent constructor looks up the poster from assets_item_poster. Here the title is
         * forced visible and the poster is sized to the adapter's poster height and width.
         */
        private AppLibraryViewHolder(View itemView) {
            super(itemView, R.id.assets_item_poster);
            title = (TextView) itemView.findViewById(R.id.assets_subcat_title);
            title.setVisibility(View.VISIBLE);
            tint = itemView.findViewById(R.id.assets_item_tint);

            infoTitleContainer = itemView.findViewById(R.id.ll_assets_title_below_the_poster);
            infoTitle = (TextView) itemView.findViewById(R.id.assets_title_below_the_poster);

            UIUtils.setLayoutParams(poster, mPosterHeight, mPosterWidth);
            View infoAdditionalContainer = itemView.findViewById(R.id.ll_assets_additional_info_below_the_poster);
            // The additional-info and metadata rows are optional in the layout, so each is hidden
            // only when it is found.
            if (infoAdditionalContainer != null) {
                infoAdditionalContainer.setVisibility(View.GONE);
            }
            View metadataTextContainer = itemView.findViewById(R.id.assets_metadata_text);
            if (metadataTextContainer != null) {
                metadataTextContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void presentItem(CommonInfo item) {

            boolean isWide = stripe.style.isHorizontal();

            // Clears the previous binding before reuse. This includes the title text and
            // background that onImage may have set for an earlier item.
            recycle();

            this.item = item;

            // The placeholder shape follows the stripe orientation, so a horizontal stripe gets
            // the wide placeholder.
            if (poster != null) {
                poster.setImageDrawable(ImageCacher.getPlaceholderImageSingle(itemView.getContext(), isWide));
            }

            // A non-header item of any other CommonInfo type would throw ClassCastException here.
            AppLibraryItem oItem = (AppLibraryItem) item;

            // The new promise replaces imagePromise and is subscribed with the holder's shared
            // imageCallback.
            imagePromise = ImagePromise.forURL(oItem.getImage().getUrl());
            imagePromise.subscribe(imageCallback);

            infoTitle.setText(oItem.getName());

            if (stripe.style.isMetadataVisible()) {
                infoTitleContainer.setVisibility(View.VISIBLE);
            } else {
                infoTitleContainer.setVisibility(View.GONE);
            }
            // The tint overlay is always hidden for app-library items.
            tint.setVisibility(View.GONE);
        }

        @Override
        protected void recycle() {
            super.recycle();
            title.setText("");
            title.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        protected void onImage(ImagePromise.Result result) {
            super.onImage(result);

            // A null result counts as no image. The name is drawn in the title view over the
            // default poster color, with the maximum line count taken from the stripe's item style
            // and poster scaling.
            if (result == null) {
                title.setText(((AppLibraryItem) item).getName());
                title.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.default_poster_color));
                int maxLines = AppUtils.getMaxLinesIfNoPoster(itemView.getContext(), stripe.style.itemStyle, stripe.style.posterScaling);
                title.setMaxLines(maxLines);
                // The default title size comes back in pixels and is converted to sp, because
                // setTextSize(float) reads its argument as sp.
                title.setTextSize(LayoutUtils.pixelsToSp(LayoutUtils.getDefaultTvContentTitleTextSize(stripe.style.posterScaling, itemView.getContext()), itemView.getContext()));
            }
        }
    }
}
