/*
 * Binds the items of one superhero stripe as screen-wide posters with an optional title,
 * description and a gradient behind them. When the stripe style wraps and at least two items
 * exist, it reports Integer.MAX_VALUE items and maps every position back with a modulo, giving an
 * endless carousel. In that mode replaceAll swaps the data in place and notifies a full change.
 * Each holder sizes its poster from the screen width when created and sets the gradient height on
 * the first pre-draw, once the texts are measured.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.async.Promise;

import java.util.List;

public class SuperheroItemAdapter extends StripeItemAdapter {

    private static final int SUPERHERO_STRIPE_WRAPPED_SIZE = Integer.MAX_VALUE;

    SuperheroItemAdapter(Context context, Promise.Holder fragile, Stripe stripe, List<CommonInfo> data, ManagerHolder managers) {
        super(context, fragile, stripe, data, managers);
    }

    @Override
    public int getItemCount() {
        // Zero or one item never wraps, so a single poster cannot repeat endlessly.
        int realCount = getRealCount();
        if (realCount <= 1) {
            return realCount;
        } else {
            return this.stripe.style.wrap ? SUPERHERO_STRIPE_WRAPPED_SIZE : realCount;
        }
    }

    public int getRealCount() {
        return super.getItemCount();
    }

    @Override
    protected CommonInfo getItem(int position) {
        // With wrapping, position 12 over 5 real items maps to item 2.
        return super.getItem(this.stripe.style.wrap ? position % getRealCount() : position);
    }

    @Override
    public RecyclerVH createViewHolder(View item, int viewTypeHint) {
        return new SuperheroViewHolder(item);
    }

    @Override
    public void replaceAll(List<CommonInfo> newData) {
        // With wrapping, the data list is replaced in place and a full data change is notified
        // instead of the parent's replaceAll.
        if (!this.stripe.style.wrap) {
            super.replaceAll(newData);
        } else {
            getData().clear();
            getData().addAll(newData);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int i) {
        // Every item uses the same layout, so the view type is constant.
        return R.layout.superhero_item;
    }

    private class SuperheroViewHolder extends BaseViewHolder<CommonInfo> {
        private TextView title;
        private TextView description;
        private View backgroundGradient;

        SuperheroViewHolder(View view) {
            super(view, R.id.superhero_poster);
            this.title = view.findViewById(R.id.superhero_item_title);
            this.description = view.findViewById(R.id.superhero_item_description);
            backgroundGradient = view.findViewById(R.id.background_gradient);
            // The poster always spans the full screen width, with its height taken from
            // getPosterHeight.
            ViewGroup.LayoutParams layoutParams = poster.getLayoutParams();
            layoutParams.width = LayoutUtils.getScreenWidth();
            layoutParams.height = getPosterHeight();
            poster.setLayoutParams(layoutParams);
        }

        @Override
        public void presentItem(CommonInfo commonInfo) {
            this.presentImage(commonInfo, ImageUsage.S_DESC);
            // A hidden title stays INVISIBLE and keeps its space, while hidden metadata is GONE.
            if(stripe.style.isContentTitleVisible()){
                title.setVisibility(View.VISIBLE);
                title.setText(mInfoProvider.getMainTitle(commonInfo));
            } else {
                title.setVisibility(View.INVISIBLE);
            }
            if(stripe.style.isMetadataVisible()) {
                description.setText(commonInfo.getDescription());
            } else {
                description.setVisibility(View.GONE);
            }
            if (stripe.style.isContentTitleVisible() || stripe.style.isMetadataVisible()) {
                setGradientHeight();
            } else {
                backgroundGradient.setVisibility(View.GONE);
            }
        }

        public void setGradientHeight() {
            backgroundGradient.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
                @Override
                public boolean onPreDraw(){
                    // Removing the listener first makes it run once per call; returning false
                    // cancels this draw pass so the new height shows in the next frame.
                    backgroundGradient.getViewTreeObserver().removeOnPreDrawListener(this);
                    Context context = title.getContext();
                    // The height is twice the spacing11 dimension plus the measured heights of the
                    // visible title and description.
                    int gradientHeight = (int) (context.getResources().getDimension(R.dimen.spacing11) * 2);
                    if(stripe.style.isContentTitleVisible()) {
                        gradientHeight += title.getHeight();
                    }
                    if(stripe.style.isMetadataVisible()) {
                        gradientHeight += description.getHeight();
                    }
                    ViewGroup.LayoutParams layoutParams = backgroundGradient.getLayoutParams();
                    layoutParams.height = gradientHeight;
                    backgroundGradient.setLayoutParams(layoutParams);
                    return false;
                }
            });
        }

        private int getPosterHeight() {
            int screenWidth = LayoutUtils.getScreenWidth();
            // For a 1080 pixel wide screen, a tablet gets 360 and a phone gets 1080 + 540 = 1620.
            return LayoutUtils.isTablet() ? (screenWidth / 3) : screenWidth + screenWidth / 2;
        }
    }
}
