/*
 * Draws a translucent rounded box holding a row of at most nine dots that marks the current item
 * of an attached RecyclerView. attachToRecyclerView keeps the layout manager and adapter and
 * registers a scroll listener. Each scroll callback and each onDraw re-read the item count and the
 * visible positions. While no item is fully visible, the listener picks a target item and starts a
 * ten-step animation; a posted runnable counts drawStep down and invalidates every 30 ms. onDraw
 * then draws either a fixed frame, an alpha cross-fade, or a slide of the whole dot window, using
 * windows built by getStateByIndex and dot sizes from getDotSizeByIndex.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.SuperheroItemAdapter;

@SuppressWarnings("squid:S1067")
public class RecyclerDotsView extends View {
    private static final boolean LOCAL_DEBUG = false;
    private static final String TAG = "RecyclerDotsView";

    private static final int MAX_NUMBER_OF_DOTS = 9;
    /**
     * Evaluates to 4, so a centered window has four dots on each side of the selected one.
     */
    private static final int CENTER_DOT_INDEX = (MAX_NUMBER_OF_DOTS - 1) / 2;
    private static final int ANIMATION_STEPS = 10;
    private static final long ANIMATION_INTERVAL = 30L;

    private static final int DOT_REGULAR_ALPHA = 77;
    private static final int DOT_VISIBLE_ALPHA = 255;
    /**
     * Integer division gives (255 - 77) / 10 = 17, so ten steps cover 170 of the 178 alpha range;
     * at drawStep 10 a fading-in dot starts at 85 rather than 77.
     */
    private static final int DOT_ALPHA_STEP = (DOT_VISIBLE_ALPHA - DOT_REGULAR_ALPHA) / ANIMATION_STEPS;
    private static final int BOX_ALPHA = 128;

    /**
     * A window of dots: the inclusive item range beginIndex..endIndex shown in the box, plus the
     * selected item visibleIndex.
     */
    private static class IndicatorState {
        int visibleIndex;
        int beginIndex;
        int endIndex;

        void set(int visibleIndex, int beginIndex, int endIndex) {
            this.visibleIndex = visibleIndex;
            this.beginIndex = beginIndex;
            this.endIndex = endIndex;
        }

        int getDotCount() {
            return endIndex - beginIndex + 1;
        }

        boolean isCentered() {
            // True when the selected dot has as many dots on its left as on its right, e.g. begin
            // 6, visible 10, end 14 gives 4 == 4.
            return visibleIndex - beginIndex == endIndex - visibleIndex;
        }

        boolean hasLeftRoom() {
            return beginIndex > 0;
        }

        boolean hasRightRoom(int itemCount) {
            return endIndex < itemCount - 1;
        }
    }

    // entire drawing state
    private final RectF boxRect = new RectF();
    /**
     * mNewState is rebuilt on every draw for itemPosition; mOldState is built for previousPosition
     * only when a sliding transition is considered.
     */
    private final IndicatorState mOldState = new IndicatorState();
    private final IndicatorState mNewState = new IndicatorState();

    // size of entire dot box
    private int boxHeight;
    private int boxPadding;

    // the distance between two nearby dots
    private int dotItemSpace;

    // dot diameter in 3 sizes
    // large size is also the custom dot width
    private int dotLargeSize;
    private int dotMediumSize;
    private int dotSmallSize;

    /**
     * Per-step horizontal shift during a slide; integer division means ten steps can add up to
     * slightly less than dotCenterOffset.
     */
    private int dotXStep;
    private int dotCenterOffset;
    private int allDotsWidth;

    private int layoutWidth;
    private int layoutHeight;

    // the width of a dot's rectangle
    private int dotRectSize;

    private int itemCount;
    private int lastVisiblePosition;
    private int firstVisiblePosition;
    private int completelyVisiblePosition;
    private int itemPosition; // the position we want to display
    /**
     * The item the animation moves away from; it fades out while itemPosition fades in.
     */
    private int previousPosition;
    int dotColor;
    int boxColor;
    private Paint paint;

    // animation
    private int drawStep;

    private RecyclerView.Adapter<?> adapter;
    private LinearLayoutManager layoutManager;

    public RecyclerDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Resources res = context.getResources();

        dotItemSpace = res.getDimensionPixelSize(R.dimen.superhero_stripe_dot_horizontal_spacing);
        dotLargeSize = res.getDimensionPixelSize(R.dimen.superhero_stripe_dot_large_size);
        dotMediumSize = res.getDimensionPixelSize(R.dimen.superhero_stripe_dot_medium_size);
        dotSmallSize = res.getDimensionPixelSize(R.dimen.superhero_stripe_dot_small_size);
        boxHeight = res.getDimensionPixelSize(R.dimen.superhero_stripe_dot_box_height);
        boxPadding = res.getDimensionPixelSize(R.dimen.superhero_stripe_dot_box_padding);
        boxColor = ResourcesCompat.getColor(res, R.color.superhero_stripe_dot_box_color, null);
        dotColor = ResourcesCompat.getColor(res, R.color.superhero_stripe_dot_color, null);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        // The RecyclerView must already have a LinearLayoutManager, or this cast throws; the
        // adapter is read only here, so it must be set before attaching, otherwise the item count
        // stays 0 and nothing is drawn.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        adapter = recyclerView.getAdapter();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                findCountAndPositions();
                // While no item is fully visible, scrolling right (dx >= 0) targets the last
                // visible item and scrolling left targets the first; a running animation keeps its
                // countdown and just gets the new target.
                if (isTransitioning()) {
                    int pos = dx >= 0 ? lastVisiblePosition : firstVisiblePosition;
                    if (pos != itemPosition) {
                        previousPosition = itemPosition;
                        itemPosition = pos;
                        if (!isAnimating()) {
                            startAnimation();
                        }
                    }
                } else {
                    // When settled, a plain redraw lets onDraw adopt the fully visible item.
                    invalidate();
                }
            }
        });
    }

    private boolean isTransitioning() {
        // findFirstCompletelyVisibleItemPosition gives -1 when no item is fully visible, and
        // Java's % keeps the dividend's sign, so -1 survives the modulo in findCountAndPositions.
        return completelyVisiblePosition < 0;
    }

    private boolean isAnimating() {
        return drawStep > 0;
    }

    /**
     * Positions are left untouched when there is no adapter or at most one item, so they may hold
     * earlier values in those cases.
     */
    private void findCountAndPositions() {
        itemCount = 0;

        if (adapter == null) {
            return;
        }

        if (adapter instanceof SuperheroItemAdapter) {
            itemCount = ((SuperheroItemAdapter) adapter).getRealCount();
        } else {
            itemCount = adapter.getItemCount();
        }

        if (itemCount <= 1) {
            return;
        }

        // The modulo folds positions at or beyond the count back into 0..itemCount-1, e.g.
        // position 12 with a count of 5 becomes 2.
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition() % itemCount;
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition() % itemCount;
        completelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition() % itemCount;
    }

    private boolean cannotDraw() {
        return itemCount <= 1;
    }

    private void startAnimation() {
        // Removing pending callbacks keeps a single countdown chain; run() is called directly so
        // the first frame is requested at once.
        removeCallbacks(animationRunnable);
        drawStep = ANIMATION_STEPS;
        animationRunnable.run();
    }

    private final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // invalidate only schedules a redraw, so the frame drawn after this call sees the
            // already decremented step; the last run sets 0 and stops posting, so the final frame
            // is the fixed state.
            invalidate();
            drawStep = drawStep > 0 ? drawStep - 1 : 0;
            if (drawStep > 0) {
                postDelayed(this, ANIMATION_INTERVAL);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        findCountAndPositions();

        if (cannotDraw()) {
            return;
        }

        // The fully visible item is adopted only when settled and idle, so a target chosen during
        // a scroll is not overwritten mid-animation.
        if (!isTransitioning() && !isAnimating()) {
            itemPosition = completelyVisiblePosition;
        }

        layoutWidth = getWidth();
        layoutHeight = getHeight();

        dotRectSize = dotLargeSize;
        dotCenterOffset = dotRectSize + dotItemSpace;
        dotXStep = dotCenterOffset / ANIMATION_STEPS;

        getStateByIndex(itemPosition, mNewState);

        // Width of the window's dots and gaps, e.g. 9 dots of 10 px with 6 px spacing gives 90 +
        // 48 = 138.
        allDotsWidth = mNewState.getDotCount() * dotRectSize + (mNewState.getDotCount() - 1) * dotItemSpace;

        final int boxWidth = allDotsWidth + 2 * boxPadding;
        int rcLeft = (layoutWidth - boxWidth) / 2;
        int rcRight = rcLeft + boxWidth;
        int rcTop = (layoutHeight - boxHeight) / 2;
        int rcBottom = rcTop + boxHeight;
        boxRect.set(rcLeft, rcTop, rcRight, rcBottom);

        paint.setColor(boxColor);
        paint.setAlpha(BOX_ALPHA);
        canvas.drawRoundRect(boxRect, boxHeight / 2f, boxHeight / 2f, paint);

        // Clipping to the box hides the parts of dots that slide past its edges during a window
        // shift.
        canvas.clipRect(boxRect);
        paint.setColor(dotColor);

        if (drawStep <= 0) {
            drawFixedState(canvas);
        } else {
            if (itemCount <= MAX_NUMBER_OF_DOTS) {
                // no room for scrolling
                drawColorTransition(canvas);
            } else {
                // scrolling
                getStateByIndex(previousPosition, mOldState);
                // The window itself slides only when the old window was centered and had hidden
                // items beyond it in the direction of movement; otherwise the selection just moves
                // inside a fixed window with a cross-fade.
                if (previousPosition < itemPosition && mOldState.hasRightRoom(itemCount) && mOldState.isCentered()) {
                    drawRightTransition(canvas);
                    return;
                }
                if (previousPosition > itemPosition && mOldState.hasLeftRoom() && mOldState.isCentered()) {
                    drawLeftTransition(canvas);
                    return;
                }

                drawColorTransition(canvas);
            }
        }
    }

    private void drawFixedState(Canvas canvas) {
        // x is the center of the first dot, the dot row being centered in the view; each later dot
        // is one dotCenterOffset further right.
        int x = (layoutWidth - allDotsWidth) / 2 + dotRectSize / 2;
        int y = (layoutHeight - dotRectSize) / 2 + dotRectSize / 2;

        for (int i = mNewState.beginIndex; i <= mNewState.endIndex; i++) {
            int a = i == mNewState.visibleIndex ? DOT_VISIBLE_ALPHA : DOT_REGULAR_ALPHA;
            paint.setAlpha(a);
            int radius = getDotSizeByIndex(mNewState, i) / 2;
            canvas.drawCircle(x, y, radius, paint);
            x += dotCenterOffset;
        }
    }

    private void drawColorTransition(Canvas canvas) {
        int x = (layoutWidth - allDotsWidth) / 2 + dotRectSize / 2;
        int y = (layoutHeight - dotRectSize) / 2 + dotRectSize / 2;

        for (int i = mNewState.beginIndex; i <= mNewState.endIndex; i++) {
            // The target dot rises from 255 - drawStep * 17 and the previous dot falls from 77 +
            // drawStep * 17; at drawStep 5 they are 170 and 162.
            int a = i == itemPosition ? DOT_VISIBLE_ALPHA - drawStep * DOT_ALPHA_STEP :
                    (i == previousPosition ? DOT_REGULAR_ALPHA + drawStep * DOT_ALPHA_STEP : DOT_REGULAR_ALPHA);
            paint.setAlpha(a);
            int radius = getDotSizeByIndex(mNewState, i) / 2;
            canvas.drawCircle(x, y, radius, paint);
            x += dotCenterOffset;
        }
    }

    // moving left animation
    // the new state is moving right
    private void drawRightTransition(Canvas canvas) {
        // Draws ten dots: an outgoing left dot shrinking to zero, eight dots pairing old slot i
        // with new slot i - 1, and an incoming right dot growing from zero, while the whole row
        // moves left by one step per frame.
        int x = (layoutWidth - allDotsWidth) / 2 + dotRectSize / 2 - (ANIMATION_STEPS - drawStep) * dotXStep;
        int y = (layoutHeight - dotRectSize) / 2 + dotRectSize / 2;

        paint.setAlpha(DOT_REGULAR_ALPHA);
        canvas.drawCircle(x, y, getInterpolatedSize(getDotSizeByIndex(mOldState, mOldState.beginIndex), 0) / 2f, paint);

        x += dotCenterOffset;

        for (int i = 1; i <= MAX_NUMBER_OF_DOTS - 1; i++) {
            // The old selected dot fades from 255 to 77 and the new selected dot from 77 to 255;
            // every other dot stays at the regular alpha.
            int alpha = mOldState.beginIndex + i == mOldState.visibleIndex ?
                    getInterpolatedAlpha(DOT_VISIBLE_ALPHA, DOT_REGULAR_ALPHA) :
                    (mNewState.beginIndex - 1 + i == mNewState.visibleIndex ?
                            getInterpolatedAlpha(DOT_REGULAR_ALPHA, DOT_VISIBLE_ALPHA) : DOT_REGULAR_ALPHA);
            paint.setAlpha(alpha);
            float newSize = getInterpolatedSize(getDotSizeByIndex(mOldState, mOldState.beginIndex + i),
                    getDotSizeByIndex(mNewState, mNewState.beginIndex - 1 + i));
            canvas.drawCircle(x, y, newSize/2, paint);
            x += dotCenterOffset;
        }

        paint.setAlpha(DOT_REGULAR_ALPHA);
        canvas.drawCircle(x, y, getInterpolatedSize(0, getDotSizeByIndex(mNewState, mNewState.endIndex)) / 2f, paint);
    }

    // moving right animation
    // the new state is moving left
    private void drawLeftTransition(Canvas canvas) {
        // Mirror of drawRightTransition: starts one dot spacing left of the first center and moves
        // right, with the incoming dot on the left and the outgoing dot on the right.
        int x = (layoutWidth - allDotsWidth) / 2 + dotRectSize / 2 + (ANIMATION_STEPS - drawStep) * dotXStep - dotCenterOffset;
        int y = (layoutHeight - dotRectSize) / 2 + dotRectSize / 2;

        paint.setAlpha(DOT_REGULAR_ALPHA);
        canvas.drawCircle(x, y, getInterpolatedSize(0, getDotSizeByIndex(mNewState, mNewState.beginIndex)) / 2f, paint);

        x += dotCenterOffset;

        for (int i = 1; i <= MAX_NUMBER_OF_DOTS - 1; i++) {
            int alpha = mOldState.beginIndex - 1 + i == mOldState.visibleIndex ?
                    getInterpolatedAlpha(DOT_VISIBLE_ALPHA, DOT_REGULAR_ALPHA) :
                    (mNewState.beginIndex + i == mNewState.visibleIndex ?
                            getInterpolatedAlpha(DOT_REGULAR_ALPHA, DOT_VISIBLE_ALPHA) : DOT_REGULAR_ALPHA);
            paint.setAlpha(alpha);
            float newSize = getInterpolatedSize(getDotSizeByIndex(mOldState, mOldState.beginIndex - 1 + i),
                    getDotSizeByIndex(mNewState, mNewState.beginIndex + i));
            canvas.drawCircle(x, y, newSize/2, paint);
            x += dotCenterOffset;
        }

        paint.setAlpha(DOT_REGULAR_ALPHA);
        canvas.drawCircle(x, y, getInterpolatedSize(getDotSizeByIndex(mOldState, mOldState.endIndex), 0) / 2f, paint);
    }

    /**
     * With more than nine items the window is nine dots centered on index, clamped at either end:
     * for 20 items, index 15 gives 11..19, index 3 gives 0..8 and index 8 gives 4..12; with nine
     * or fewer items the window covers all of them.
     */
    private void getStateByIndex(int index, IndicatorState state) {
        int beginIndex, endIndex;

        if (itemCount > MAX_NUMBER_OF_DOTS) {
            if (index > itemCount / 2) {
                if (itemCount - 1 - index <= CENTER_DOT_INDEX) {
                    endIndex = itemCount - 1;
                } else {
                    endIndex = index + CENTER_DOT_INDEX;
                }

                beginIndex = endIndex - MAX_NUMBER_OF_DOTS + 1;
            } else {
                if (index > CENTER_DOT_INDEX) {
                    beginIndex = index - CENTER_DOT_INDEX;
                } else {
                    beginIndex = 0;
                }
                endIndex = beginIndex + MAX_NUMBER_OF_DOTS - 1;
            }
        } else {
            beginIndex = 0;
            endIndex = itemCount - 1;
        }

        state.set(index, beginIndex, endIndex);
    }


    private int getInterpolatedAlpha(int alpha1, int alpha2) {
        // Linear blend from alpha1 at drawStep 10 to alpha2 at drawStep 0, with integer division
        // truncating toward zero; 255 to 77 at drawStep 4 gives 255 - 106 = 149.
        return alpha1 + (alpha2 - alpha1) * (ANIMATION_STEPS - drawStep) / ANIMATION_STEPS;
    }

    private int getInterpolatedSize(int size1, int size2) {
        return size1 + (size2 - size1) * (ANIMATION_STEPS - drawStep) / ANIMATION_STEPS;
    }

    /**
     * On the side of the window nearer idx, if hidden items lie beyond that edge, the edge dot is
     * small and the next one medium, and all others are large; for 20 items in window 4..12, idx 4
     * is small, 5 is medium and 12 is small.
     */
    private int getDotSizeByIndex(IndicatorState state, int idx) {
        if (itemCount <= MAX_NUMBER_OF_DOTS) {
            // no room for scrolling
            return dotLargeSize;
        }

        int leftOrRightSpace;
        int i;
        if (idx <= state.beginIndex + (state.endIndex - state.beginIndex) / 2) {
            leftOrRightSpace = state.beginIndex;
            i = idx - state.beginIndex;
        } else {
            leftOrRightSpace = itemCount - 1 - state.endIndex;
            i = state.endIndex - idx;
        }

        // return large size
        if (leftOrRightSpace == 0) {
            return dotLargeSize;
        }

        // return the smallest size
        if (i == 0) {
            return dotSmallSize;
        }

        // return medium size
        if (i == 1) {
            return dotMediumSize;
        }

        // return default size
        return dotLargeSize;
    }
}
