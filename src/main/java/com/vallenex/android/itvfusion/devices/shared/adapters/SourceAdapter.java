/*
 * Adapts a caller-supplied list of sourced program objects to a RecyclerView that shows each way
 * to watch a program as a square tile with a channel logo or call sign, the start day and hour,
 * and a progress bar for live items. The list is kept by reference, so the base class's addAll and
 * replaceAll change the caller's list too. The base class inflates, binds and diffs, while this
 * class supplies item access, one layout and its holder. Item size is computed once in the
 * constructor and used by every holder.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.google.android.gms.common.images.Size;
import com.vallenex.android.backoffice.tv.ItvSourcedProgramObject;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.PadinPadoutHelper;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;

import java.util.List;

public class SourceAdapter extends RecyclerAdapter<ItvSourcedProgramObject> {
    private Drawable liveProgressbarDrawable;
    private final int mItemWidth, mItemHeight;
    private final List<ItvSourcedProgramObject> mDataSet;
    private Long mCurrPlayTime;
    private DetailedInfoProvider mInfoProvider;

    public SourceAdapter(Context context, Promise.Holder holder, List<ItvSourcedProgramObject> dataSet, Long currentPlayTime, DetailedInfoProvider infoProvider) {
        super(context, holder);

        // Width and height are computed once here and applied to every holder that is created
        // later.
        Size size = AppUtils.getStripePosterWidthHeight(context, 512,  2, 64);
        liveProgressbarDrawable = AppUtils.getLiveProgressColor(context);

        mItemWidth = size.getWidth();
        mItemHeight = size.getHeight();
        mDataSet = dataSet;
        mCurrPlayTime = currentPlayTime;
        mInfoProvider = infoProvider;
    }

    @Override
    protected ItvSourcedProgramObject getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    protected List<ItvSourcedProgramObject> getData() {
        return mDataSet;
    }
    @Override
    protected RecyclerVH createViewHolder(View view, int viewType) {
        return new SourceViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The base onCreateViewHolder inflates the view type as a layout id, so returning this
        // layout is what picks the item view.
        return R.layout.details_ways_to_watch_item;
    }

    /**
     *  Holder Class
     */
    class SourceViewHolder extends RecyclerVH<ItvSourcedProgramObject> {
        private final TextView sourceChannelCallSign, sourceTimeDay, sourceTimeHour;
        private final ProgressBar sourceProgressBar;

        SourceViewHolder(View itemView) {
            super(itemView, R.id.source_channel_logo);

            // Replaces the item root's layout params, so the computed width and height override
            // the inflated layout's own size.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(mItemWidth, mItemHeight));
            sourceChannelCallSign = (TextView) itemView.findViewById(R.id.source_channel_callsign);
            sourceProgressBar = (ProgressBar) itemView.findViewById(R.id.source_progress_bar);
            sourceTimeDay = (TextView) itemView.findViewById(R.id.source_time_value_day);
            sourceTimeHour = (TextView) itemView.findViewById(R.id.source_time_value_hour);

            // The width is used for both dimensions, and the one instance is shared, so the logo
            // and the call sign fill the same square, letting the call sign stand in for the logo.
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(mItemWidth, mItemWidth);

            poster.setLayoutParams(lp);
            sourceChannelCallSign.setLayoutParams(lp);

            // Padding is 5% of the item width, truncated, then treated as dp and converted to
            // pixels; a width of 200 gives 10 before conversion.
            int margin = (int) (mItemWidth * 0.05);
            margin = LayoutUtils.dpToPixels(margin);
            ViewCompat.setPaddingRelative(poster, margin, margin, margin, margin);
            ViewCompat.setPaddingRelative(sourceChannelCallSign, margin, margin, margin, margin);
        }

        @Override
        public void presentItem(ItvSourcedProgramObject source) {
            // With no channel, no image is requested and the call sign is cleared, so a reused
            // holder does not keep the previous channel's text.
            TvChannel channel = source.getChannel();
            if(channel != null) {
                presentImage(channel, channel.getDefaultImageUsage());
                sourceChannelCallSign.setText(channel.getCallSign());
            } else {
                sourceChannelCallSign.setText("");
            }

            // The start time must contain ", ", or substring throws; "Mon, 20:00" gives day "Mon"
            // and hour " 20:00", since only the comma is skipped and the space stays.
            String lPlayTime = mInfoProvider.getProgramStartTime(source, true);
            String day = lPlayTime.substring(0, lPlayTime.indexOf(", "));
            String hour = lPlayTime.substring(lPlayTime.indexOf(", ") + 1);

            // Only live items show the bar; every other source resets it to 0 and hides it as
            // INVISIBLE, so its space stays reserved and a recycled holder does not show stale
            // progress.
            switch (source.getSource()) {
                case LIVE_TV:
                    int totalProgress = mInfoProvider.getMaxProgressValue(source);
                    int currentProgress = mInfoProvider.getCurrentProgressValueM10(source, mCurrPlayTime);
                    int progress = PadinPadoutHelper.getPositionForProgress(source, currentProgress, totalProgress, currentProgress);
                    sourceProgressBar.setMax(totalProgress);
                    sourceProgressBar.setProgress(progress);
                    sourceProgressBar.setProgressDrawable(liveProgressbarDrawable);
                    sourceProgressBar.setVisibility(View.VISIBLE);
                    break;

                case FUTURE_LIVE_TV:
                    sourceProgressBar.setProgress(0);
                    sourceProgressBar.setVisibility(View.INVISIBLE);
                    break;

                case RECORDINGS:
                    sourceProgressBar.setProgress(0);
                    sourceProgressBar.setVisibility(View.INVISIBLE);
                    break;

                case CATCHUP_TV:
                    sourceProgressBar.setProgress(0);
                    sourceProgressBar.setVisibility(View.INVISIBLE);
                    break;

                default:
                    sourceProgressBar.setProgress(0);
                    sourceProgressBar.setVisibility(View.INVISIBLE);
                    break;
            }

            sourceTimeDay.setText(day);
            sourceTimeHour.setText(hour);
        }

        @Override
        protected void onImage(ImagePromise.Result result) {
            // The base callback passes null on error, so the call sign shows when there is no
            // image or only the default one and is hidden over a real logo.
            if (result == null || result.isDefault) {
                sourceChannelCallSign.setVisibility(View.VISIBLE);
            } else {
                sourceChannelCallSign.setVisibility(View.INVISIBLE);
            }
        }
    }
}
