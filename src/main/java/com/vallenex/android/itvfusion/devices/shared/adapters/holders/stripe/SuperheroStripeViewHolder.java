/*
 * Runs a paged, horizontally scrolling stripe whose items snap one per page, with a dots indicator
 * drawn over it and an optional timed auto-advance. The constructor sets up snapping and dots
 * placement. bind then wires the dots and the data-presented callback, and, when the stripe style
 * asks for auto-advance, touch handling and registration with the shared AutoAdvanceHandler;
 * unbind undoes each of these. The handler keeps weak references to registered holders and drives
 * each one with its own delayed message, rescheduled after every tick unless the last position was
 * reached. A touch stops the timer and releasing restarts it. Wrapping stripes jump to a start
 * position near Integer.MAX_VALUE / 2 once the first item is presented.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.vallenex.android.ItvParentObject;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.RecyclerAdapter;
import com.vallenex.android.itvfusion.devices.shared.adapters.SuperheroItemAdapter;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.views.RecyclerDotsView;
import com.vallenex.android.utils.async.Promise;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SuperheroStripeViewHolder extends StripeViewHolder implements RecyclerView.OnItemTouchListener,
        RecyclerAdapter.OnDataPresentedListener {

    private static final String TAG = SuperheroStripeViewHolder.class.getSimpleName();
    /**
     * A single handler shared by every superhero stripe, so one pause or resume call affects all
     * of them. Each stripe's message carries a weak reference to its own holder as the token.
     */
    public static final AutoAdvanceHandler AUTO_ADVANCE_HANDLER = new AutoAdvanceHandler();
    /**
     * Page indicator placed by hand on every draw pass rather than by layout.
     */
    private final RecyclerDotsView dotsView;
    /**
     * Visibility at the previous auto-advance tick; advance scrolls only when this and the current
     * visibility are both true.
     */
    private boolean wasShown;
    /**
     * Kept for the holder's whole life so one object serves both as the message payload and as the
     * token removeMessages matches by identity, which cancels this holder's message without
     * touching other stripes.
     */
    private final WeakReference<SuperheroStripeViewHolder> selfReference = new WeakReference<>(this);

    public SuperheroStripeViewHolder(View v, int displayType, String imageScaleType, Promise.Holder nullImageHolder) {
        super(v, displayType, imageScaleType, nullImageHolder);
        dotsView = v.findViewById(R.id.stripe_dots_view);
        // Returning true lets every draw go ahead; the dots are re-placed on each pre-draw pass,
        // so size changes after binding are picked up.
        dotsView.getViewTreeObserver().addOnPreDrawListener(() -> {
            positionDotsView(StripeStyle.isWidescreen(displayType));
            return true;
        });

        // Zero padding with clipping off lets neighbouring items draw to the edges, and
        // PagerSnapHelper makes a fling settle on a single item, the same step auto-advance moves
        // by.
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setClipToPadding(false);
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void bind(Stripe stripe, RecyclerAdapter<CommonInfo> adapter, int stripeViewHolderType) {
        super.bind(stripe, adapter, stripeViewHolderType);

        dotsView.attachToRecyclerView(recyclerView);
        adapter.setOnDataPresentedListener(this);
        // The touch listener exists only to stop and restart the timer, so it is added only for
        // auto-advancing stripes; unbind removes it in every case.
        if (stripe.style.autoAdvance) {
            recyclerView.addOnItemTouchListener(this);
            AUTO_ADVANCE_HANDLER.add(this);
        }
    }

    private void positionDotsView(boolean isWide) {
        // By default the dots sit spacing10 plus spacing1 above the bottom of the holder's view.
        final float defaultY = itemView.getHeight() - (context.getResources().getDimension(R.dimen.spacing10) + context.getResources().getDimension(R.dimen.spacing1));
        // For widescreen styles the dots sit spacing3 above the bottom of the height
        // AppUtils.getStripeHeight returns for 2048 with this stripe's item style and poster
        // scaling, less the dots' own height.
        final float newY = isWide ? AppUtils.getStripeHeight(context, 2048, stripe.style.itemStyle, stripe.style.posterScaling) - dotsView.getHeight() - context.getResources().getDimension(R.dimen.spacing3) : defaultY;
        dotsView.setY(newY);
    }

    @Override
    public void onDataPresented(ItvParentObject itvParentObject, int position, int itemCount) {
        // Acts once, when position 0 of a wrapping stripe with more than one real item is
        // presented; with a single item no jump is made.
        if (stripe.style.wrap && position == 0 && getAdapter().getRealCount() > 1) {
            int singleCount = getAdapter().getRealCount();
            int minCount = Math.min(20, singleCount);
            int baseIndex = Integer.MAX_VALUE / 2;
            // Steps down to the nearest multiple of min(20, real count): for 25 items the divisor
            // is 20 and 1073741823 drops to 1073741820; for 3 items 1073741823 is already a
            // multiple and is kept.
            while (baseIndex % minCount != 0)
                baseIndex--;

            final int expectedItemIndex = baseIndex;
            // Posted so the scroll runs after the current layout pass.
            recyclerView.post(() -> {
                recyclerView.scrollToPosition(expectedItemIndex);
            });
        }
    }

    /**
     * Without removing the listeners and the handler entry, a recycled holder would keep reacting
     * to touches, data and timer messages for a stripe it no longer shows.
     */
    public void unbind() {
        super.unbind();
        recyclerView.removeOnItemTouchListener(this);
        SuperheroItemAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setOnDataPresentedListener(null);
        }
        AUTO_ADVANCE_HANDLER.remove(this);
    }

    private SuperheroItemAdapter getAdapter() {
        // Any adapter of another type throws ClassCastException here.
        return (SuperheroItemAdapter) recyclerView.getAdapter();
    }

    static void logStripe(String message, StripeViewHolder stripeViewHolder) {
    }

    public static class AutoAdvanceHandler extends Handler {
        static final int AUTO_ADVANCE = 0;
        private final Set<WeakReference<SuperheroStripeViewHolder>> holders = new HashSet<>();

        @Override
        public void handleMessage(Message msg) {
            // A payload that is not a weak reference, or whose holder was collected, is dropped
            // without rescheduling.
            if (!(msg.obj instanceof WeakReference)) {
                return;
            }
            final Object messageHolder = ((WeakReference<?>) msg.obj).get();
            if (messageHolder == null) {
                return;
            }
            // Besides finding the holder named by the message, the loop prunes cleared references;
            // a message for a holder no longer in the set advances nothing.
            for (Iterator<WeakReference<SuperheroStripeViewHolder>> iterator = holders.iterator(); iterator.hasNext(); ) {
                final WeakReference<SuperheroStripeViewHolder> holderReference = iterator.next();
                final SuperheroStripeViewHolder holder = holderReference.get();
                if (holder == null) {
                    iterator.remove();
                    continue;
                }
                if (holder == messageHolder) {
                    advance(holder);
                }
            }
        }

        private void advance(SuperheroStripeViewHolder holder) {
            final RecyclerView recyclerView = holder.recyclerView;
            // isShown is true only when the RecyclerView and every ancestor are visible.
            final boolean isVisible = recyclerView.isShown();

            // A hidden stripe, or one that was hidden at the previous tick, skips this scroll, so
            // a stripe coming back into view waits a full period before moving.
            if (!isVisible) {
                logStripe("Scroll skipped for hidden stripe ", holder);
            } else if (holder.wasShown) {
                logStripe("Scroll ", holder);
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                final int adapterSize = recyclerView.getAdapter().getItemCount();
                final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int newPosition = firstVisibleItem + 1;
                // Returning here skips the wasShown update and rescheduling, so this holder's
                // timer stays stopped until add or resume schedules it again.
                if (newPosition >= adapterSize) {
                    // hit the end
                    return;
                }
                recyclerView.smoothScrollToPosition(newPosition);
            } else {
                logStripe("Scroll skipped for visible stripe ", holder);
            }
            // Recorded after the decision so the next tick compares against this one.
            holder.wasShown = isVisible;

            scheduleAutoAdvance(holder);
        }

        private void stopAutoAdvance(SuperheroStripeViewHolder holder) {
            logStripe("Stop auto advance for ", holder);
            removeMessages(AUTO_ADVANCE, holder.selfReference);
        }

        private void scheduleAutoAdvance(SuperheroStripeViewHolder holder) {
            // Cancelling first keeps at most one pending message per holder, however often add or
            // resume run.
            stopAutoAdvance(holder);
            // rotationFrequency is in seconds, so 5 becomes a 5000 ms delay; a null stripe or a
            // value of 0 or less schedules nothing.
            final int rotationFrequency = holder.stripe != null ? (int) TimeUnit.SECONDS.toMillis(holder.stripe.style.rotationFrequency) : 0;

            if (rotationFrequency > 0) {
                logStripe("Start auto advance for ", holder);
                final Message message = obtainMessage(AUTO_ADVANCE);
                message.obj = holder.selfReference;
                sendMessageDelayed(message, rotationFrequency);
            }
        }

        /**
         * Add a holder to the queue and schedule its auto advance
         *
         * @param holder The new holder
         */
        void add(SuperheroStripeViewHolder holder) {
            // Marked as shown so the first tick after adding scrolls straight away if the stripe
            // is visible.
            holder.wasShown = true;
            // WeakReference does not override equals, so each call adds a new entry even for a
            // holder already in the set.
            holders.add(new WeakReference<>(holder));
            scheduleAutoAdvance(holder);
        }

        /**
         * Remove the holder from the queue
         *
         * @param holder The holder to be removed
         */
        void remove(SuperheroStripeViewHolder holder) {
            // Removes only the first entry referring to this holder, then cancels its pending
            // message.
            for (Iterator<WeakReference<SuperheroStripeViewHolder>> iterator = holders.iterator(); iterator.hasNext(); ) {
                final WeakReference<SuperheroStripeViewHolder> holderReference = iterator.next();
                if (holderReference.get() == holder) {
                    iterator.remove();
                    break;
                }
            }
            stopAutoAdvance(holder);
        }

        public void pause() {
            // Cancels every holder's pending advance at once but keeps the set, so resume can
            // reschedule them all.
            removeMessages(AUTO_ADVANCE);
        }

        public void resume() {
            // Prunes cleared references and gives each remaining holder a fresh full delay.
            for (Iterator<WeakReference<SuperheroStripeViewHolder>> iterator = holders.iterator(); iterator.hasNext(); ) {
                final WeakReference<SuperheroStripeViewHolder> holderReference = iterator.next();
                final SuperheroStripeViewHolder holder = holderReference.get();
                if (holder == null) {
                    iterator.remove();
                    continue;
                }
                scheduleAutoAdvance(holder);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Any action other than release or cancel stops this stripe's timer and removes it from
        // the set, so it does not move under the user's finger; release or cancel re-adds it with
        // a fresh delay.
        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            AUTO_ADVANCE_HANDLER.add(this);
        } else {
            AUTO_ADVANCE_HANDLER.remove(this);
        }
        // Never intercepts, so scrolling and item clicks still reach the RecyclerView.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
