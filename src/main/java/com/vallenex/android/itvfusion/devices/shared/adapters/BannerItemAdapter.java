/*
 * Shows at most one banner from the stripe's data, always with the pagead_item layout and a
 * BannerItemViewHolder. When the stripe came from navigation, binding only fires the row's click.
 * Otherwise it may set a page-ad placeholder, then requests the image associated with the item at
 * screen width in both dimensions, filtered by the stripe's mandatory and optional image tags.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.content.Context;
import android.view.View;

import androidx.core.util.Pair;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;

import java.util.List;

public class BannerItemAdapter extends StripeItemAdapter {
    private static final String TAG = "BannerItemAdapter";

    public BannerItemAdapter(Context context, Promise.Holder holder, Stripe stripe, List<CommonInfo> dataSet, ManagerHolder mgrHolder) {
        super(context, holder, stripe, dataSet, mgrHolder);
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows and a list of five gives 1, so only the first item is ever
        // bound.
        return Math.min(mDataSet.size(), 1);
    }

    @Override
    protected CommonInfo getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public RecyclerAdapter.RecyclerVH createViewHolder(View inflated, int viewType) {
        return new BannerItemViewHolder(inflated);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.pagead_item;
    }

    private class BannerItemViewHolder extends BaseViewHolder<CommonInfo> {

        protected BannerItemViewHolder(View itemView) {
            super(itemView, R.id.pagead_image);
        }

        @Override
        public void presentItem(CommonInfo item) throws InstantiationException {
            recycle();

            if (stripe.isFromNavigation()) {
                // callOnClick runs the row's click listener, if one is set, and no image is
                // requested in this case.
                itemView.callOnClick();
            } else {

                if (poster != null) {
                    // The placeholder is set only when the data set holds at most one item; with
                    // more items none is set here.
                    if (mDataSet.size() <= 1) {
                        Pair<Integer, Integer> dimens = AppUtils.getPageAddItemDimens(itemView.getResources());
                        poster.setImageDrawable(ImageCacher.getPlaceholderForPageAd(itemView.getContext(), dimens.first, dimens.second));
                    }

                    // The screen width is passed as both the requested width and the requested
                    // height.
                    int screenWidth = LayoutUtils.getScreenWidth();

                    imagePromise = ImagePromise.forAssociatedAsset(item,
                            screenWidth,
                            screenWidth,
                            stripe.style.imageTagsMandatory,
                            stripe.style.imageTagsOptional);

                    // When no promise comes back, nothing is subscribed and the poster keeps its
                    // current drawable.
                    if (imagePromise != null) {
                        imagePromise.subscribe(imageCallback);
                    }
                }
            }
        }
    }
}
