/*
 * Shows page-ad items in a stripe, each with the pagead_item layout and a PageAdViewHolder. Each
 * holder reads the page-ad dimensions from AppUtils once and fixes its poster to that size. On
 * every bind it shows a placeholder of the same size. For ItvPageAd items only, it then loads the
 * image whose URL the ad builds for those dimensions.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;

import com.vallenex.android.ItvPageAd;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;

import java.util.List;

public class PageAdItemAdapter extends StripeItemAdapter {

    public PageAdItemAdapter(Context context, Promise.Holder holder, Stripe stripe, List<CommonInfo> dataSet, ManagerHolder mgrHolder) {
        super(context, holder, stripe, dataSet, mgrHolder);
    }

    @Override
    public RecyclerAdapter.RecyclerVH createViewHolder(View inflated, int viewType) {
        return new PageAdViewHolder(inflated);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.pagead_item;
    }

    private class PageAdViewHolder extends BaseViewHolder<CommonInfo> {
        private int placeholderWidth;
        private int placeholderHeight;

        protected PageAdViewHolder(View itemView) {
            super(itemView, R.id.pagead_image);
            // Read once per holder and reused for the layout params, the placeholder and the image
            // URL, so all three have the same size.
            Pair<Integer, Integer> dimens = AppUtils.getPageAddItemDimens(itemView.getResources());
            placeholderWidth = dimens.first;
            placeholderHeight = dimens.second;

            if (poster != null) {
                ViewGroup.LayoutParams params = poster.getLayoutParams();
                params.width = placeholderWidth;
                params.height = placeholderHeight;
                poster.setLayoutParams(params);
            }
        }

        @Override
        public void presentItem(CommonInfo item) throws InstantiationException {
            recycle();

            // Without a poster view, nothing is shown for the item.
            if (poster != null) {
                poster.setImageDrawable(ImageCacher.getPlaceholderForPageAd(itemView.getContext(), placeholderWidth, placeholderHeight));

                // Other CommonInfo types keep only the placeholder.
                if (item instanceof ItvPageAd) {
                    ItvPageAd pageAd = (ItvPageAd) item;
                    // The URL is requested for the same width and height given to the poster in
                    // the constructor, so the loaded image matches the poster's size.
                    imagePromise = ImagePromise.forURL(pageAd.getImageUrl(placeholderWidth, placeholderHeight));

                    imagePromise.subscribe(imageCallback);
                }
            }
        }
    }
}
