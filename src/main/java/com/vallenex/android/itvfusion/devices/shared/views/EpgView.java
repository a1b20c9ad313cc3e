/*
 * Draws a scrollable programme guide on a canvas: a time header along the top, a channel column on
 * the left, and one row of programme blocks per channel, each block coloured by whether it is
 * airing, playing, in catch-up or past. Horizontal scroll currentX is measured in pixels from
 * startMillis at mSecondWidth pixels per second, and vertical scroll currentY is measured in
 * pixels from the first channel row. Gestures drive a Scroller that a ValueAnimator advances frame
 * by frame, and most scrolls end on a slot or row boundary. When scrolling stops, the listener
 * receives the visible rect and an EpgHandler, and it sends schedule pages and channel logos back
 * as Messages to setEpgData and setChannelThumbnail. setMaxSlots must run before setBeginTime,
 * which writes into timeLabels, and setChannelLineup must run before layout or drawing, which read
 * mChannels.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.os.ParcelableCompat;
import androidx.core.os.ParcelableCompatCreatorCallbacks;

import com.vallenex.android.ItvList;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.tv.ChannelListObject;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.tv.EpgPage;
import com.vallenex.android.backoffice.tv.ItvChannelObject;
import com.vallenex.android.backoffice.tv.ItvChannelWithSchedule;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.constants.Task;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.UIUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class EpgView extends FrameLayout {

    private static final String TAG = "EpgView";
    /**
     * Value of mChannelOrientation that puts the channel number, logo and marker side by side in
     * the channel column; any other value stacks the number above the logo.
     */
    private static final int HORIZONTAL = 1;
    /**
     * Fling velocity is divided by this, so a fling travels about half the distance the platform
     * Scroller would give it.
     */
    private static final int FLING_SCALE = 2;
    private static final int SLOT_CACHE_COUNT = 2;
    /**
     * When true, the channel filter label runs a marquee in timed cycles, started on attach and
     * stopped on detach.
     */
    private final boolean mChannelFilterMarqueeEnabled = getResources().getBoolean(R.bool.channel_filter_marquee_enabled);
    /**
     * In the first cycle the marquee repeats 3 times, then a new single-repeat cycle starts every
     * 30 seconds.
     */
    private final int mMarqueeFirstTimeWindowInSeconds = 30;
    private final int mMarqueeFirstTimeWindowShowCount = 3;
    private final int mMarqueeNextTimeWindowInSeconds = 30;
    private final int mMarqueeNextTimeWindowShowCount = 1;
    /**
     * Length of one schedule slot in minutes, taken from the EPG default slot length in
     * milliseconds; setSlotCount and the time span of the visible rect use it.
     */
    private final int SLOT_DURATION_MINUTES = (int) TimeUnit.MILLISECONDS.toMinutes(EpgDataManager.Companion.getDEFAULT_EPG_TIME_SLOT());
    /**
     * Lower bound for the time span of a visible rect: 3 hours, or 10800 seconds.
     */
    private final int MINIMUM_SECONDS_SPAN = (int) TimeUnit.HOURS.toSeconds(3);
    private Paint mNowTimelinePaint;
    private Paint mNowTimelineMarkerPaint;
    private Paint mRirstRunMarkerPaint;
    private Paint mChannelSelectorPaint;
    private Paint mPaint;
    private TextPaint mTextPaint;
    private Paint mBackgroundPaint;
    private Paint mBitmapPaint;
    private Paint mChannelBackgroundPaint;
    private GestureDetector mDetector;
    /**
     * Wall-clock time shown at grid x = 0; setBeginTime sets it, and every time-to-pixel
     * conversion subtracts it.
     */
    private long startMillis;
    private long nowMillis;
    /**
     * Pixel offset of the current time from startMillis, recomputed in calculateParams and at the
     * start of each draw.
     */
    private int nowX;
    /**
     * -1 means no horizontal position has been set yet; the pre-draw listener then places the grid
     * at the reverse-slot offset.
     */
    private int currentX = -1;
    private int currentY;
    /**
     * One header label per slot. setMaxSlots sizes it to mMaxSlotCount, and setBeginTime fills
     * only the first mSlotCount entries.
     */
    private String[] timeLabels;
    private TvChannel[] mChannels;
    /**
     * Indexed like mChannels and reallocated for each lineup. A channel can be marked received
     * with no logo, and its call sign is then drawn instead.
     */
    private ChannelLogo[] channelThumbnails;
    private boolean[] channelThumbnailReceived;
    private Bitmap mChannelCutvMarker;
    private Bitmap mChannelNdvrMarker;
    private Bitmap mChannelEmptyMarker;
    private Bitmap channelListArrow;
    /**
     * Schedule page read by the row drawing and click lookup; it comes from mEpgData, and both are
     * cleared when the lineup changes.
     */
    private EpgPage mData;
    private EpgPage.EpgData mEpgData;
    private EpgListener mListener;
    private ChannelListObject mCurrentFilter;
    private CommonInfo mCurrentChannel;
    /**
     * Pixel x of the catch-up playback position, measured from startMillis; -1 when live or
     * unknown.
     */
    private int mCurrentPlaybackX;
    private boolean mPlayingLiveChannel;
    private boolean mPlayingCUTV;
    private CommonInfo mCurrentPlayable;
    /**
     * Set by the postInvalidate override and cleared at the start of onDraw, so only one redraw is
     * queued at a time.
     */
    private boolean invalidateScheduled = false;
    private boolean mRestartTvEnabled;
    private boolean mCatchupTvEnabled;
    private boolean mRemoteSchedulingEnabled;
    private int width = 0;
    /**
     * Number of slots that fit across the grid area, which sets the slot width in calculateParams.
     */
    private int mTimeSlotCount;
    /**
     * Total slots the grid spans: mMaxSlotCount minus the slots already elapsed today (see
     * setSlotCount).
     */
    private int mSlotCount;
    private int mMaxSlotCount;
    private int backgroundColor;
    private int restartTvBackgroundColor;
    private int catchupTvBackgroundColor;
    private int unrecordedTvBackgroundColor;
    private int unrecordedScheduleTextColor;
    private int restartScheduleTextColor;
    private int runningScheduleTextColor;
    private int catchupScheduleTextColor;
    private float playingChannelMarkerWidth;
    private float timelineMarkerWidth;
    private float firstRunMarkerWidth;
    private int textColor;
    private int secondLineTextColor;
    private int gridColor;
    private int timeSlotNowBackgroundColor;
    private int selectedBackgroundColor;
    private int selectedTextColor;
    private int progressBackgroundColor;
    private int progressColor;
    private int firstRunMarkerColor;
    private int defaultChannelNumberBackground;
    private int mChannelOrientation;
    private float mChannelHeight;
    private float mChannelWidth;
    private float mTimeSlotHeight;
    private float mTextSize;
    private float mProgramDelimiterPadding;
    private float mProgramDelimiterWidth;
    private float mChannelDividerWidth;
    private float mThumbnailWidth;
    private float mThumbnailHeight;
    private float mThumbnailPadding;
    private float mChannelMarkerSize;
    private float mThumbnailMargin;
    private float mChannelNumberWidth;
    private float mTimeSlotPadding;
    private float mChannelPadding;
    private float mTitleLeftPadding;
    /**
     * Pixels per second of programme time; it stays 0 until the view has a width, and goToTime
     * checks that.
     */
    private double mSecondWidth;
    private int mTimeSlotMin;
    private double mTimeSlotWidth;
    private int mNowTimeSlotIndex;
    /**
     * Total content height in pixels when the rows overflow the area below the header, otherwise
     * -1, which disables vertical scrolling.
     */
    private int mMaxY;
    private int mMaxX;
    private Scroller mScroller;
    private ValueAnimator mScrollAnimator;
    /**
     * One-shot action run and cleared when the scroll animation ends; updateBeginTime uses it to
     * move the start time after scrolling.
     */
    private Runnable onAnimationEndRunnable;
    /**
     * A gesture picks its axis once the finger has moved more than MIN_DISTANCE, then keeps that
     * axis until the next down event. A tap or press that lands while a scroll animation runs
     * stops it and snaps instead of clicking.
     */
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        private static final float MIN_DISTANCE = 10F;
        // Set when a show-press stopped a running scroll, so the tap or long press that follows in
        // the same gesture does not count as a click.
        private boolean actionConsumed;
        private boolean directionDetermined;
        private boolean vertical;

        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch clears the axis lock and the consumed flag.
            actionConsumed = false;
            directionDetermined = false;
            vertical = false;
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps are consumed and do nothing.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings before the axis is known are ignored, and a fling moves along the locked axis
            // only.
            if (directionDetermined) {
                actionConsumed = false;
                // Bounds are left open here; tickScrollAnimation clamps each frame through
                // setCurrentX and setCurrentY.
                mScroller.fling(currentX, currentY, vertical ? 0 : -(int) velocityX / FLING_SCALE, vertical ? -(int) velocityY / FLING_SCALE : 0, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
                // The fling end point is replaced by the nearest slot and row boundary. With 200
                // px slots a fling ending at x = 530 ends at 600, so the fling keeps its duration
                // but stops aligned.
                float[] coords = getSnapCoordinates(mScroller.getFinalX(), mScroller.getFinalY(), true);
                mScroller.setFinalX((int) coords[0]); // reset final x and y to allow snaps
                mScroller.setFinalY((int) coords[1]);
                // The animator runs exactly as long as the scroller, so onAnimationEnd fires when
                // the scroll completes.
                mScrollAnimator.setDuration(mScroller.getDuration());
                mScrollAnimator.start();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press during a running scroll stops it and snaps to the nearest boundary
            // instead of opening a menu.
            if (!isScrollerFinished()) {
                float[] coords = getSnapCoordinates(currentX, currentY);
                mScroller.forceFinished(true);
                mScroller.startScroll(currentX, currentY, (int) coords[0] - currentX, (int) coords[1] - currentY);
                mScrollAnimator.setDuration(mScroller.getDuration());
                mScrollAnimator.start();
            } else if (!actionConsumed && mListener != null) {
                // Reports the channel in the row under the finger, or null on the header.
                mListener.onLongClick(getClickedChannel(e.getY()), (int) e.getX(), (int) e.getY());
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            // Until the axis is known, scroll events only measure distance from the down point and
            // move nothing.
            if (directionDetermined) {
                actionConsumed = false;
                if (vertical) {
                    dx = 0;
                } else {
                    dy = 0;
                }
                // Keeps x within 0 to mMaxX minus the grid width. With mMaxX 2400, width 1000 and
                // channel column 200, x stays between 0 and 1600.
                if (currentX + dx >= 0 && currentX + dx + getWidth() - mChannelWidth <= mMaxX) {
                    setCurrentX(currentX + (int) dx);
                } else if (currentX + dx < 0) {
                    setCurrentX(0);
                } else {
                    setCurrentX((int) (mMaxX - getWidth() + mChannelWidth));
                }

                // When every row fits on screen, vertical scroll stays at 0.
                if (mMaxY == -1) {
                    setCurrentY(0);
                } else if (currentY + dy >= 0 && currentY + dy + getHeight() - mTimeSlotHeight <= mMaxY) {
                    setCurrentY((int) (currentY + dy));
                } else if (currentY + dy < 0) {
                    setCurrentY(0);
                } else {
                    setCurrentY((int) (mMaxY - getHeight() + mTimeSlotHeight));
                }

                if (mListener != null) {
                    mListener.onScroll(getCurrentTime());
                }
                postInvalidate();
            } else {
                float dtx = Math.abs(e1.getX() - e2.getX());
                float dty = Math.abs(e1.getY() - e2.getY());

                if (dtx > MIN_DISTANCE || dty > MIN_DISTANCE) {
                    directionDetermined = true;
                    vertical = dty > dtx;
                }
            }
            // Returning false leaves ACTION_UP unhandled when no fling follows, so onTouchEvent
            // snaps after a slow drag.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // Touching the grid during a running scroll stops it on the nearest boundary and marks
            // the gesture as consumed.
            if (!isScrollerFinished()) {
                float[] coords = getSnapCoordinates(currentX, currentY);
                mScroller.forceFinished(true);
                mScroller.startScroll(currentX, currentY, (int) coords[0] - currentX, (int) coords[1] - currentY);
                mScrollAnimator.setDuration(mScroller.getDuration());
                mScrollAnimator.start();
                actionConsumed = true;
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            // A tap during a running scroll only snaps. Otherwise a tap in the corner above the
            // channel column opens the filter, and a tap elsewhere reports the channel or
            // programme under it, which may be null.
            if (!isScrollerFinished()) {
                float[] coords = getSnapCoordinates(currentX, currentY);
                mScroller.forceFinished(true);
                mScroller.startScroll(currentX, currentY, (int) coords[0] - currentX, (int) coords[1] - currentY);
                mScrollAnimator.setDuration(mScroller.getDuration());
                mScrollAnimator.start();
            } else if (!actionConsumed && mListener != null) {
                float x = ev.getX();
                float y = ev.getY();
                if (x < mChannelWidth && y < mTimeSlotHeight) {
                    mListener.onFilterClick();
                } else {
                    CommonInfo co = getClickedObject(ev.getX(), ev.getY());
                    mListener.onClick(co);
                }
            }
            return true;
        }
    };
    /**
     * Runs once per attach, because it removes itself. It computes the sizes, then starts the grid
     * mReverseSlotCount slots to the right of startMillis.
     */
    private ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            getViewTreeObserver().removeOnPreDrawListener(this);
            calculateParams();
            // (width - mChannelWidth) / mTimeSlotCount is one slot width. With 2 reverse slots,
            // width 1000, column 200 and 4 slots, the start is x = 400.
            int reverseX = (int) (mReverseSlotCount * (getWidth() - mChannelWidth) / mTimeSlotCount);
            if (currentX < 0)
                setCurrentX(reverseX);

            if (currentY == -1) {
                setCurrentY(0);
            }

            if (mListener != null) {
                mListener.onScroll(getCurrentTime());
                // Asks the listener to load data for the first visible rect.
                mListener.onScrollStopped(getVisibleRect(), mChannels.clone(), mHandler);
            }
            return true;
        }
    };
    private Runnable mCurrentMarqueeRunnable;
    /**
     * First marquee cycle: it starts the marquee with 3 repeats and schedules the follow-up cycle
     * 30 seconds later.
     */
    private final Runnable startFirstMarqueeRunnable = new Runnable() {
        @Override
        public void run() {
            mChannelFilterView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mChannelFilterView.setSelected(true);
            mChannelFilterView.setMarqueeRepeatLimit(mMarqueeFirstTimeWindowShowCount);
            // Only the pending runnable is kept, so detach or restartMarqueeCycle can cancel it.
            mCurrentMarqueeRunnable = startNextMarqueeRunnable;
            mChannelFilterView.postDelayed(startNextMarqueeRunnable, mMarqueeFirstTimeWindowInSeconds * 1000);
        }
    };
    private final Runnable startNextMarqueeRunnable = new Runnable() {
        @Override
        public void run() {
            // Deselecting and reselecting makes the marquee start again with the new repeat limit
            // of 1, and the runnable reschedules itself every 30 seconds.
            mChannelFilterView.setSelected(false);
            mChannelFilterView.setMarqueeRepeatLimit(mMarqueeNextTimeWindowShowCount);
            mChannelFilterView.setSelected(true);
            mCurrentMarqueeRunnable = startNextMarqueeRunnable;
            mChannelFilterView.postDelayed(startNextMarqueeRunnable, mMarqueeNextTimeWindowInSeconds * 1000);
        }
    };
    private LinearLayout mChannelFilterLayout;
    private TextView mChannelFilterView;
    private EpgHandler mHandler;
    /**
     * Number of slots before now that the first pre-draw scrolls past, and that
     * getFirstTimeslotStartTime subtracts from the current slot start.
     */
    private int mReverseSlotCount;
    private DateFormat localizedFormat;
    private Bitmap mNowMarkerIcon;
    private Bitmap recordMarker;
    private Bitmap recordMarkerCurrent;
    private Bitmap recordMarkerSeries;
    private Bitmap recordMarkerCurrentSeries;
    /**
     * Set only by the two-argument constructor, from the back-office API level. In the stacked
     * layout it draws the channel number on a filled box.
     */
    private boolean isNewServer = false;

    /**
     * Unlike the two-argument constructor, this one and the one-argument constructor read no
     * EpgView attributes, so sizes keep their field defaults.
     */
    public EpgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeEpgView(context);
    }

    public EpgView(Context context) {
        super(context);
        initializeEpgView(context);
    }

    public EpgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isNewServer = ItvEdgeManager.getApiLevel() >= 4;
        // Indices are positions in the EpgView styleable array, and each default applies when the
        // attribute is missing.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EpgView, 0, 0);
        try {
            mChannelWidth = ta.getDimension(4, 150f);
            mChannelHeight = ta.getDimension(1, 48f);
            mTimeSlotHeight = ta.getDimension(12, 48f);
            mTimeSlotMin = ta.getInt(13, 30);
            mTimeSlotCount = ta.getInt(11, 4);
            mTextSize = ta.getDimension(7, 18f);
            mProgramDelimiterWidth = ta.getDimension(6, 4f);
            // The defaults come from the values already read. A 150 px column and 48 px row give a
            // 75 px logo width, a 24 px logo height and a 16 px marker.
            mThumbnailWidth = ta.getDimension(10, (int) mChannelWidth / 2);
            mThumbnailHeight = ta.getDimension(8, (int) mChannelHeight / 2);
            mChannelMarkerSize = ta.getDimension(3, (int) mChannelHeight / 3);
            mChannelOrientation = ta.getInt(2, HORIZONTAL);
            mThumbnailMargin = ta.getDimension(9, 10);
            mChannelDividerWidth = ta.getDimension(0, 1);
            // A fraction of the row height, 0.175 by default, that insets the programme delimiter
            // lines from the top and bottom of the row.
            mProgramDelimiterPadding = ta.getFloat(5, 0.175f);
        } finally {
            ta.recycle();
        }
        float fontScale = getResources().getConfiguration().fontScale;
        if (mChannelOrientation == HORIZONTAL) {
            // Only the free space beside the logo and marker is scaled by the font scale. With
            // 150, 75, 16 and 25 the free space is 34; at fontScale 1.3 it becomes 44.2, so the
            // column grows to 160.2 px.
            float scale = (mChannelWidth - mThumbnailWidth - mChannelMarkerSize - 25f) * fontScale;
            mChannelWidth += (scale - (mChannelWidth - mThumbnailWidth - mChannelMarkerSize - 25f));
        }
        if (mChannelOrientation == HORIZONTAL) {
            // The number area is whatever is left of the logo and marker after a margin on each
            // side of the logo; onDraw centres numbers in it and draws a divider at its right
            // edge.
            mChannelNumberWidth = mChannelWidth - mThumbnailWidth - mChannelMarkerSize - mThumbnailMargin * 2;
        } else {
            mChannelNumberWidth = mChannelWidth;
        }
        initializeEpgView(context);
    }

    /**
     * Shared by all constructors. It reads the session feature flags, resolves colours and
     * bitmaps, builds the paints, and wires the scroller, animator and gesture detector.
     */
    private void initializeEpgView(Context context) {
        SessionDataManager session = ItvSession.getInstance().getSessionData();
        mCatchupTvEnabled = session.hasCatchupTV();

        backgroundColor = ContextCompat.getColor(context, R.color.epg_background_color);
        setBackgroundColor(backgroundColor);
        selectedBackgroundColor = ContextCompat.getColor(context, R.color.epg_selected_background_color);
        timeSlotNowBackgroundColor = ContextCompat.getColor(context, R.color.epg_time_slot_now_background_color);
        selectedTextColor = ContextCompat.getColor(context, R.color.epg_selected_text_color);
        progressBackgroundColor = ContextCompat.getColor(context, R.color.epg_progress_background_color);
        progressColor = ContextCompat.getColor(context, R.color.epg_progress_bar_color);
        firstRunMarkerColor = ContextCompat.getColor(context, R.color.epg_first_time_showing_marker_color);
        textColor = ContextCompat.getColor(context, R.color.epg_text_color);
        secondLineTextColor = ContextCompat.getColor(context, R.color.epg_second_line_text_color);
        runningScheduleTextColor = ContextCompat.getColor(context, R.color.epg_running_schedule_text_color);
        gridColor = ContextCompat.getColor(context, R.color.epg_grid_color);
        unrecordedScheduleTextColor = ContextCompat.getColor(context, R.color.epg_unplayable_text_color);
        int channelBackgroundColor = ContextCompat.getColor(context, R.color.epg_channel_background_color);
        int timelineColor = ContextCompat.getColor(context, R.color.epg_timeline_color);
        int timelineMarkerColor = ContextCompat.getColor(context, R.color.epg_timeline_marker_color);
        int playingChannelColor = ContextCompat.getColor(context, R.color.epg_playing_channel_color);
        defaultChannelNumberBackground = ContextCompat.getColor(context, R.color.epg_channel_number_background_color);

        mChannelCutvMarker = resourceBitmap(R.drawable.channel_marker_catch_up);
        mChannelNdvrMarker = resourceBitmap(R.drawable.channel_marker_record);
        mChannelEmptyMarker = resourceBitmap(R.drawable.channel_marker_empty);

        // Tints come from the background: 10% and 20% toward white for restart and catch-up
        // blocks, and 50% darker for unplayable and past areas.
        restartTvBackgroundColor = lightenColor(backgroundColor, 10);
        catchupTvBackgroundColor = lightenColor(backgroundColor, 20);
        unrecordedTvBackgroundColor = lightenColor(backgroundColor, -50);
        catchupScheduleTextColor = textColor;
        restartScheduleTextColor = textColor;
        playingChannelMarkerWidth = getResources().getDimension(R.dimen.epg_markers_width);
        timelineMarkerWidth = getResources().getDimension(R.dimen.epg_markers_width);
        firstRunMarkerWidth = getResources().getDimension(R.dimen.epg_markers_first_run_width);
        // 5 dp converted to pixels for the gap before programme titles.
        mTitleLeftPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());

        recordMarker = UIUtils.convertToBitmap(context, R.drawable.ic_epg_rec);
        recordMarkerCurrent = UIUtils.convertToBitmap(context, R.drawable.ic_epg_rec_active);
        recordMarkerSeries = UIUtils.convertToBitmap(context, R.drawable.ic_epg_rec_series);
        recordMarkerCurrentSeries = UIUtils.convertToBitmap(context, R.drawable.ic_epg_rec_series_active);
        mNowMarkerIcon = UIUtils.convertToBitmap(context, R.drawable.epg_now_marker);
        channelListArrow = UIUtils.convertToBitmap(context, R.drawable.ic_channel_list_arrow);

        // The handler uses the looper of the thread that builds the view, so listener replies are
        // handled there.
        mHandler = new EpgHandler(this);

        mPaint = new Paint();
        mPaint.setColor(gridColor);

        mNowTimelinePaint = new Paint();
        mNowTimelinePaint.setColor(timelineColor);
        mNowTimelinePaint.setStrokeWidth(timelineMarkerWidth);

        mNowTimelineMarkerPaint = new Paint();
        mNowTimelineMarkerPaint.setColor(timelineMarkerColor);
        mNowTimelineMarkerPaint.setStrokeWidth(1);

        mRirstRunMarkerPaint = new Paint();
        mRirstRunMarkerPaint.setColor(firstRunMarkerColor);
        mRirstRunMarkerPaint.setStrokeWidth(1);

        mChannelSelectorPaint = new Paint();
        mChannelSelectorPaint.setColor(playingChannelColor);
        mChannelSelectorPaint.setStrokeWidth(playingChannelMarkerWidth);

        mRestartTvEnabled = session.hasRestartTv();
        mRemoteSchedulingEnabled = session.hasRS();

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        mTextPaint.setColor(textColor);
        mTextPaint.setSubpixelText(true);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(selectedBackgroundColor);
        mChannelBackgroundPaint = new Paint();
        mChannelBackgroundPaint.setColor(channelBackgroundColor);
        mBitmapPaint = new Paint();
        mBitmapPaint.setColor(backgroundColor);

        mTextPaint.setTextSize(mTextSize);

        // flywheel is false, so a new fling does not add to the speed of a fling still running.
        mScroller = new Scroller(context, new DecelerateInterpolator(), false);

        // The animated value is never read; the animator only acts as a frame clock that calls
        // tickScrollAnimation.
        mScrollAnimator = ValueAnimator.ofFloat(0, 1);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tickScrollAnimation();
            }
        });
        mScrollAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Makes sure the last position is applied exactly, then reports the time at the
                // left edge of the visible rect, whose top is in seconds.
                if (currentX != mScroller.getFinalX()) {
                    setCurrentX(mScroller.getFinalX());

                    if (mListener != null) {
                        Rect visible = getVisibleRect();
                        mListener.onScroll(getFirstTimeslotStartTime() + TimeUnit.SECONDS.toMillis(visible.top));
                    }
                }
                if(mListener != null) {
                    // Every finished or cancelled scroll asks the listener for data covering the
                    // new view.
                    mListener.onScrollStopped(getVisibleRect(), mChannels.clone(), mHandler);
                }

                // Cleared after running so it fires for one animation only.
                if (onAnimationEndRunnable != null) {
                    onAnimationEndRunnable.run();
                    onAnimationEndRunnable = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mDetector = new GestureDetector(context, mGestureListener);
        mDetector.setIsLongpressEnabled(true);
        nowMillis = System.currentTimeMillis();
        localizedFormat = android.text.format.DateFormat.getTimeFormat(context);

        setLayerType(LAYER_TYPE_NONE, null);

        // Without playback, past and unplayable areas use the normal background and text colours.
        if (!session.hasPlayback()) {
            unrecordedTvBackgroundColor = backgroundColor;
            unrecordedScheduleTextColor = textColor;
        }
    }

    /**
     * Called on each animator frame. It advances the scroller, clamps the position to the content,
     * stops early at the left corners, reports the time, and on finish applies the final x and
     * cancels the animator.
     */
    private void tickScrollAnimation() {
        int x = currentX;
        int y = currentY;
        if (mScroller.computeScrollOffset()) {
            int scrollerX = mScroller.getCurrX();

            if (scrollerX >= 0 && scrollerX + getWidth() - mChannelWidth <= mMaxX) {
                setCurrentX(scrollerX);
            } else if (scrollerX < 0) {
                setCurrentX(0);
            } else {
                setCurrentX((int) (mMaxX - getWidth() + mChannelWidth));
            }
            // When mMaxY is -1 the first two tests fail, and the else branch yields a negative
            // value that setCurrentY turns into 0.
            if (mScroller.getCurrY() >= 0 && mScroller.getCurrY() + getHeight() - mTimeSlotHeight <= mMaxY) {
                setCurrentY(mScroller.getCurrY());
            } else if (mScroller.getCurrY() < 0) {
                setCurrentY(0);
            } else {
                setCurrentY((int) (mMaxY - getHeight() + mTimeSlotHeight));
            }
            // If this frame started away from the top-left corner and was clamped into it, the
            // scroll is stopped instead of pressing against the edge.
            if (x != 0 || y != 0) {
                if (currentX == 0 && currentY == 0) {
                    mScroller.forceFinished(true);
                }
            }
            // Same for the bottom-left corner at y = mMaxY.
            if (x != 0 || y != mMaxY) {
                if (currentX == 0 && currentY == mMaxY) {
                    mScroller.forceFinished(true);
                }
            }

            if (mListener != null) {
                mListener.onScroll(getCurrentTime());
            }
        }
        // isScrollerFinished also advances the scroller. cancel still delivers onAnimationEnd, so
        // the scroll-stopped notification runs.
        if (isScrollerFinished()) {
            setCurrentX(mScroller.getFinalX());
            mScrollAnimator.cancel();
        }
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain views with these ids; the filter box takes the channel column
        // width and one row height.
        mChannelFilterLayout = (LinearLayout) findViewById(R.id.channel_filter_layout);
        mChannelFilterView = (TextView) findViewById(R.id.channel_filter_view);
        mChannelFilterLayout.getLayoutParams().width = Math.round(mChannelWidth);
        mChannelFilterLayout.getLayoutParams().height = Math.round(mChannelHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // width is 0 until calculateParams has seen a laid-out width.
        if (width == 0) {
            calculateParams();
        }
        if (mListener != null) {
            // Every layout pass asks the listener to refresh data for the visible rect.
            mListener.onScrollStopped(getVisibleRect(), mChannels.clone(), mHandler);
        }
    }

    /**
     * Derives the scale from the view width. With width 1000, a 200 px column, 4 slots of 30
     * minutes: slot width 200 px and 200/1800 ≈ 0.111 px per second.
     */
    private void calculateParams() {
        if ((width = getWidth()) <= 0) {
            return;
        }
        // The old scale lets the scroll position be rescaled so the same time stays at the left
        // edge.
        double oldScale = mSecondWidth;
        mTimeSlotWidth = (width - mChannelWidth) / mTimeSlotCount;
        mSecondWidth = mTimeSlotWidth / (mTimeSlotMin * 60F);
        nowMillis = System.currentTimeMillis();
        nowX = (int) ((nowMillis - startMillis) / 1000F * mSecondWidth);

        if (oldScale != 0) {
            int newX = currentX;
            if (newX >= 0) {
                // With the scale going from 0.111 to 0.2, x = 900 (2 h 15 min) becomes 1620.
                newX *= mSecondWidth / oldScale;
                setCurrentX(newX);
            }
        }
        // mMaxX depends on mTimeSlotWidth, so it must be recomputed after the scale.
        updateMaxX();
        // With 10 rows of 48 px (480) and 400 px below the header, mMaxY becomes 480; if the rows
        // fit, it is -1.
        if (mChannels.length * mChannelHeight > getHeight() - mTimeSlotHeight)
            mMaxY = (int) (mChannels.length * mChannelHeight);
        else mMaxY = -1;

        // Half of the spare height, used to lift text baselines off the bottom of the header and
        // the rows.
        mTimeSlotPadding = (mTimeSlotHeight - mTextSize) / 2f;
        mChannelPadding = (mChannelHeight - mTextSize) / 2f;

        if (mChannelOrientation == HORIZONTAL) {
            // The side-by-side layout centres the logo vertically; the stacked layout centres it
            // horizontally in the space left of the marker.
            mThumbnailPadding = (mChannelHeight - mThumbnailHeight) / 2f;
        } else {
            mThumbnailPadding = (mChannelWidth - mChannelMarkerSize - mThumbnailWidth) / 2f;
        }
    }

    private void updateMaxX() {
        // The full grid width covers mSlotCount slots, for example 67 slots × 200 px = 13400 px.
        mMaxX = (int) (mSlotCount * mTimeSlotWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateParams();
        postInvalidate();
    }

    /**
     * Paints in layers: header labels, channel column, schedule rows, row dividers, the now line,
     * then the frame lines. Each layer is clipped, so scrolled content never draws over the header
     * or the channel column.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        invalidateScheduled = false;
        nowMillis = System.currentTimeMillis();
        nowX = (int) ((nowMillis - startMillis) / 1000F * mSecondWidth);

        int w = getWidth();
        int h = getHeight();

        // Re-clamps y here because the lineup or size may have changed since the last scroll.
        if (mMaxY == -1) {
            setCurrentY(0);
        } else if (currentY + h - mTimeSlotHeight > mMaxY) {
            setCurrentY((int) (mMaxY - h + mTimeSlotHeight));
        }

        // With currentY 100 and 48 px rows, the first row is 2 and offsetY is 100 - 96 = 4, so row
        // 2 starts 4 px under the header line. An empty lineup gives last -1 and no rows.
        int firstChannel = Math.max(currentY / Math.round(mChannelHeight), 0);
        int lastChannel = Math.min((int) ((currentY + h - mTimeSlotHeight) / mChannelHeight), mChannels.length - 1);

        if (lastChannel >= mChannels.length) {
            lastChannel = mChannels.length - 1;
        }

        int visibleChannels = lastChannel - firstChannel + 1;

        ItvChannelObject channelObject = null;
        mTextPaint.setColor(textColor);

        float offsetY = currentY - firstChannel * mChannelHeight;

        // Drawing vertical grid lines
        canvas.save();
        // The first header label is for the slot under currentX. Its line is at column +
        // i×slotWidth - currentX % slotWidth, so with x 250 and 200 px slots it sits at 150 and
        // the clip hides it.
        canvas.clipRect(mChannelWidth, 0, w, mTimeSlotHeight);
        for (int i = 0; i < w / mTimeSlotWidth && (int) (currentX / mTimeSlotWidth + i) < timeLabels.length; i++) {
            canvas.drawLine((float) (mChannelWidth + i * mTimeSlotWidth - (currentX % mTimeSlotWidth)), 0,
                    (float) (mChannelWidth + i * mTimeSlotWidth - (currentX % mTimeSlotWidth)), mTimeSlotHeight, mPaint);

            int timeSlotIndex = (int) (currentX / mTimeSlotWidth + i);
            // Slots before the now slot get the greyed text colour.
            if (timeSlotIndex < mNowTimeSlotIndex) { // timeline in the past
                mTextPaint.setColor(unrecordedScheduleTextColor);
            } else {
                mTextPaint.setColor(textColor);
            }
            String timeSlotLabel = timeLabels[timeSlotIndex];

            // Entries past mSlotCount are never filled, and null labels are skipped.
            if (timeSlotLabel != null) {
                // The now slot gets a highlighted cell and a centred bold label. The shared text
                // paint is then set back to left alignment and the normal typeface for the other
                // labels.
                if (timeSlotIndex == mNowTimeSlotIndex) {
                    mTextPaint.setColor(selectedTextColor);
                    mBackgroundPaint.setColor(timeSlotNowBackgroundColor);
                    canvas.drawRect((float) (mChannelWidth + i * mTimeSlotWidth - (currentX % mTimeSlotWidth) + 1),
                            0, (float) (mChannelWidth + (i + 1) * mTimeSlotWidth - (currentX % mTimeSlotWidth)),
                            mTimeSlotHeight, mBackgroundPaint);
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    canvas.drawText(timeLabels[timeSlotIndex],
                            (int) (mChannelWidth + i * mTimeSlotWidth - (currentX % mTimeSlotWidth) + mTimeSlotWidth / 2),
                            (int) (mTimeSlotHeight - mTimeSlotPadding), mTextPaint);
                    mTextPaint.setTextAlign(Paint.Align.LEFT);
                    mTextPaint.setTypeface(Typeface.DEFAULT);
                } else {
                    // Other labels start 10 px right of their slot line.
                    canvas.drawText(timeSlotLabel, (int) (mChannelWidth + i * mTimeSlotWidth - (currentX % mTimeSlotWidth) + 10), (int) (mTimeSlotHeight - mTimeSlotPadding), mTextPaint);
                }
            }
        }
        canvas.restore();

        // Drawing channels
        canvas.save();
        // Channel column layer, clipped below the header.
        canvas.clipRect(0, mTimeSlotHeight, mChannelWidth, h);
        mTextPaint.setColor(textColor);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < visibleChannels; i++) {
            if (firstChannel + i == mChannels.length)
                break;

            // A lineup entry may wrap the channel with a schedule, and the wrapped channel is
            // drawn.
            if (mChannels[firstChannel + i] instanceof ItvChannelWithSchedule) {
                channelObject = (ItvChannelObject) ((ItvChannelWithSchedule) mChannels[firstChannel + i]).getChannel();
            } else {
                channelObject = (ItvChannelObject) mChannels[firstChannel + i];
            }

            // Working on channel item
            float top = mTimeSlotHeight + Math.max(0, i * mChannelHeight - offsetY + 1);
            // Top is clamped so a partly scrolled first row starts at the header; the +1 leaves
            // the divider line visible.
            float bottom = mTimeSlotHeight + mChannelHeight * (i + 1) - offsetY;
            // The playing channel's cell uses the selected background.
            if (mCurrentChannel != null && mCurrentChannel.equals(channelObject)) {
                mBackgroundPaint.setColor(selectedBackgroundColor);
                canvas.drawRect(0, top, mChannelWidth, bottom, mBackgroundPaint);
            } else {
                canvas.drawRect(0, top, mChannelWidth, bottom, mChannelBackgroundPaint);
            }

            // Only one marker shows: catch-up takes priority, then nDVR when remote scheduling is
            // on, otherwise the empty marker.
            boolean catchup = mCatchupTvEnabled && channelObject.isCatchupEnabled();
            boolean ndvr = !catchup && mRemoteSchedulingEnabled && channelObject.isNDVREnabled();
            Bitmap channelMarker = mChannelEmptyMarker;
            if (catchup) {
                channelMarker = mChannelCutvMarker;
            } else if (ndvr) {
                channelMarker = mChannelNdvrMarker;
            }

            if (channelMarker != null) {
                // The marker sits at the right edge of the column, at the top of the row.
                canvas.drawBitmap(channelMarker, mChannelWidth - mChannelMarkerSize, bottom - mChannelHeight, mPaint);
            }

            if (mChannelOrientation == HORIZONTAL) {
                float textWidth;
                // A logo is drawn only once it has arrived and is not null; otherwise the call
                // sign stands in.
                if (channelThumbnailReceived[firstChannel + i] && channelThumbnails[firstChannel + i] != null) {
                    ChannelLogo logo = channelThumbnails[firstChannel + i];
                    canvas.drawBitmap(logo.logo, mChannelWidth - mThumbnailWidth - mChannelMarkerSize - mThumbnailMargin + logo.paddingX,
                            mTimeSlotHeight + (i * mChannelHeight) - offsetY + mThumbnailPadding + logo.paddingY, mBitmapPaint);
                } else {
                    String channelName = channelObject.getCallSign();
                    // breakText counts the characters that fit in the logo width. If the whole
                    // name fits it is centred in the logo area, otherwise it is left-aligned from
                    // the logo's left edge and clipped before the marker.
                    boolean textLengthValid = mTextPaint.breakText(channelName, true, mThumbnailWidth, null) == channelName.length();
                    Paint.Align alignment = Paint.Align.LEFT;
                    textWidth = mThumbnailWidth;
                    if (textLengthValid) {
                        alignment = Paint.Align.CENTER;
                        textWidth = mThumbnailWidth / 2f;
                    }
                    canvas.save();
                    canvas.clipRect(0, mTimeSlotHeight, mChannelWidth - mChannelMarkerSize, h);
                    mTextPaint.setTextAlign(alignment);
                    // Subtracting the full logo width gives its left edge for left alignment;
                    // subtracting half gives its centre for centred text.
                    canvas.drawText(channelName,
                            (int) (mChannelWidth - mChannelMarkerSize - mThumbnailMargin - textWidth),
                            (int) (mTimeSlotHeight + mChannelHeight * (i + 1) - offsetY - mChannelPadding),
                            mTextPaint);
                    canvas.restore();

                }
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                // The channel number is centred in the number area, whose width matches
                // mChannelNumberWidth.
                canvas.drawText(channelObject.getChannelNumber(), (int) ((mChannelWidth - mThumbnailWidth - mChannelMarkerSize - mThumbnailMargin * 2) / 2),
                        (int) (mTimeSlotHeight + mChannelHeight * (i + 1) - offsetY - mChannelPadding), mTextPaint);

            } else {
                // Stacked layout: the logo or call sign sits at the bottom of the row and the
                // number above it.
                float textWidth;
                float width = mChannelWidth - mChannelMarkerSize;
                if (channelThumbnailReceived[firstChannel + i] && channelThumbnails[firstChannel + i] != null) {
                    ChannelLogo logo = channelThumbnails[firstChannel + i];
                    canvas.drawBitmap(logo.logo, mThumbnailPadding + logo.paddingX,
                            mTimeSlotHeight + (i + 1) * mChannelHeight - offsetY - mThumbnailHeight + logo.paddingY,
                            mBitmapPaint);
                } else {
                    String channelName = channelObject.getCallSign();
                    textWidth = mTextPaint.measureText(channelName);
                    if (textWidth > width) {
                        // Long names keep a share of characters in proportion to the space, at
                        // least 3, and the last two of them give way to "...". A 20-character name
                        // measuring 200 px in a 100 px space keeps 10 characters, so 8 plus "...".
                        int maxText = Math.min(channelName.length(), (int) (channelName.length() * (width / textWidth)));
                        maxText = maxText < 3 ? 3 : maxText;
                        channelName = channelName.substring(0, maxText - 2).concat("...");
                    }
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(channelName, (int) (width / 2f),
                            (int) (mTimeSlotHeight + mChannelHeight * (i + 1) - offsetY - (mThumbnailHeight + mTextSize) / 2f + mTextSize),
                            mTextPaint);
                }
                if (isNewServer) {
                    mTextPaint.setTextAlign(Paint.Align.LEFT);
                    int x = (int) (width / 2f);
                    int y = (int) (mTimeSlotHeight + mChannelHeight * (i + 1) - offsetY - mThumbnailHeight - 5f);
                    Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
                    // The paint colour is saved before the number box fill so it can be restored
                    // for the number text.
                    int color = 0;
                    if (isNewServer) {
                        x = (int) mThumbnailMargin;
                        y = (int) (mTimeSlotHeight + mChannelHeight * (i + 1) - offsetY - mThumbnailHeight + mTextSize);
                        color = mTextPaint.getColor();
                        mTextPaint.setColor(defaultChannelNumberBackground);
                        // The box spans the font's top to bottom around the baseline
                        // (fontMetrics.top is negative), with the margin added on both sides of
                        // the number's width.
                        canvas.drawRect(x - mThumbnailMargin, y + fontMetrics.top, x + mTextPaint.measureText(channelObject.getChannelNumber()) + mThumbnailMargin, y + fontMetrics.bottom, mTextPaint);
                    }
                    if (color != 0) {
                        mTextPaint.setColor(color);
                    }
                    canvas.drawText(channelObject.getChannelNumber(), x, y, mTextPaint);
                    if (isNewServer) {
                        mTextPaint.setColor(color);
                    }
                } else {
                    // Centred 5 px above the logo.
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(channelObject.getChannelNumber(), (int) (width / 2f),
                            (int) (mTimeSlotHeight + mChannelHeight * (i + 1) - offsetY - mThumbnailHeight - 5f),
                            mTextPaint);
                }

                // Restores the right alignment set for the column loop.
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
            }
        }
        canvas.restore();
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        // Drawing schedule
        for (int i = 0; i < visibleChannels; i++) {
            // Schedule layer: each visible row paints its background, then each programme's fill,
            // delimiters, first-run marker, record icon and text.
            boolean current = false;

            if (mChannels[firstChannel + i] instanceof ItvChannelWithSchedule) {
                channelObject = (ItvChannelObject) ((ItvChannelWithSchedule) mChannels[firstChannel + i]).getChannel();
            } else {
                channelObject = (ItvChannelObject) mChannels[firstChannel + i];
            }

            // Unplayable channels are greyed across the whole row, and their text uses the
            // unplayable colour.
            boolean isPlayable = channelObject.isTechnicallyPlayable();
            float top = mTimeSlotHeight + Math.max(0, i * mChannelHeight - offsetY);
            float bottom = mTimeSlotHeight + (i + 1) * mChannelHeight - offsetY;
            // The last row may extend past the view, so its bottom is cut at the view height.
            bottom = Math.min(h, bottom);

            canvas.save();
            canvas.clipRect(mChannelWidth, mTimeSlotHeight, w, h);
            if (mCurrentChannel != null && mCurrentChannel.equals(channelObject)) {
                current = true;
            }


            // Drawing background for schedule item
            if (!isPlayable) {

                // need to repaint whole line as unplayable
                mBackgroundPaint.setColor(unrecordedTvBackgroundColor);
                // The row's own clip keeps the fill inside the row.
                canvas.save();
                canvas.clipRect(mChannelWidth, top, w, bottom);
                canvas.drawRect(mChannelWidth, top, w, bottom, mBackgroundPaint);
                canvas.restore();
            } else if (nowX > currentX) {

                // need to repaint played part of the line with unplayable color
                int len = Math.min(nowX - currentX, w);
                // Greys the row from the column edge to the now line, capped at w. With nowX 900
                // and currentX 400, the first 500 px are greyed.
                mBackgroundPaint.setColor(unrecordedTvBackgroundColor);
                canvas.drawRect(mChannelWidth, top, mChannelWidth + len, bottom, mBackgroundPaint);
            }

            // Until a page arrives only the row backgrounds are drawn.
            if (mData != null) {
                // The page is looked up by absolute row index, not visible position.
                ItvList<TvProgram> programs = mData.getChannelWithIndex(firstChannel + i);

                if (programs != null) {
                    // y1 is the baseline for a single line. y2 and y3 are the subtitle and title
                    // baselines when two lines are centred in the row, with the title 1.2 text
                    // sizes above the subtitle.
                    int y1 = (int) (mTimeSlotHeight + (i + 1) * mChannelHeight - offsetY - mChannelPadding);
                    int y3 = (int) (mTimeSlotHeight + (i + 1) * mChannelHeight - offsetY - (mChannelHeight - 2 * mTextSize) / 2 - 1.2f * mTextSize);
                    int y2 = (int) (mTimeSlotHeight + (i + 1) * mChannelHeight - offsetY - (mChannelHeight - 2 * mTextSize) / 2);

                    for (int j = 0; j < programs.size(); j++) {
                        TvProgram program = programs.get(j);
                        // Both ends are relative to the grid area. Starts before the view clamp to
                        // 0 and ends clamp to the grid width, but an end before the view stays
                        // negative.
                        float startTime = getProgramStartX(program.getStartDateTime());
                        float endTime = getProgramEndX(program.getEndDateTime(), w);
                        // Airing now: now lies in [start, end).
                        boolean progress = nowMillis >= program.getStartDateTime() && nowMillis < program.getEndDateTime();
                        boolean restartTv = isPlayable && progress;
                        // Here restartTv only means playable and airing; the next line recomputes
                        // it with the restart feature flags. A programme is playing if the live
                        // channel shows it now, or if its URI matches the current playable.
                        boolean playing = (mPlayingLiveChannel && current && restartTv) || mCurrentPlayable != null && program.getUri().equals(mCurrentPlayable.getUri());
                        restartTv = mRestartTvEnabled && isPlayable && progress && program.isRestartEnabled();
                        // Catch-up applies when the programme has ended and its catch-up window is
                        // still open now.
                        boolean catchup = mCatchupTvEnabled && isPlayable && nowMillis > program.getEndDateTime() && program.isCatchupEnabled(nowMillis);
                        // Past programmes without catch-up, or on a system without catch-up, count
                        // as original and get greyed text.
                        boolean original = (!mCatchupTvEnabled && nowMillis > program.getEndDateTime())
                                || (isPlayable && nowMillis > program.getEndDateTime() && !program.isCatchupEnabled(nowMillis));

                        if (playing) {
                            // Negative ends clamp to 0 so the highlight rectangle is not inverted.
                            endTime = Math.max(endTime, 0);
                            mBackgroundPaint.setColor(progressBackgroundColor);
                            canvas.save();
                            canvas.clipRect(mChannelWidth + startTime, top, mChannelWidth + endTime, bottom);
                            canvas.drawRect(mChannelWidth + startTime, top, mChannelWidth + endTime, bottom, mBackgroundPaint);
                            canvas.restore();
                        }

                        canvas.save();
                        canvas.clipRect(mChannelWidth, mTimeSlotHeight, w, h);

                        // Progress fill: live playback fills to the now line, and catch-up fills
                        // to the playback position but never starts before the block. Otherwise
                        // endX equals the start, giving an empty bar.
                        if (playing) {
                            int endX = (int) startTime;
                            mBackgroundPaint.setColor(progressColor);

                            if (mPlayingLiveChannel) {
                                endX = Math.min(nowX - currentX, w);
                            } else if (mPlayingCUTV) {
                                endX = Math.min(mCurrentPlaybackX - currentX, w);
                                endX = Math.max((int) startTime, endX);
                            }

                            canvas.drawRect(mChannelWidth + startTime, top, mChannelWidth + endX, bottom, mBackgroundPaint);
                        } else if (isPlayable && progress) {
                            int len = Math.min(nowX - currentX, w);
                            if (restartTv) {
                                mBackgroundPaint.setColor(restartTvBackgroundColor);
                            } else {
                                mBackgroundPaint.setColor(backgroundColor);
                            }
                            canvas.drawRect(mChannelWidth + startTime, top, mChannelWidth + len, bottom, mBackgroundPaint);
                        } else if (catchup) {
                            mBackgroundPaint.setColor(catchupTvBackgroundColor);
                            canvas.drawRect(mChannelWidth + startTime, top, mChannelWidth + endTime, bottom, mBackgroundPaint);
                        }

                        mPaint.setStrokeWidth(mProgramDelimiterWidth);

                        // The start delimiter is inset by the padding fraction of the row height
                        // at top and bottom; a 48 px row with 0.175 gives 8.4 px.
                        canvas.drawLine(mChannelWidth + startTime, mTimeSlotHeight + i * mChannelHeight - offsetY + mProgramDelimiterPadding * mChannelHeight,
                                mChannelWidth + startTime, mTimeSlotHeight + (i + 1) * mChannelHeight - offsetY - mChannelHeight * mProgramDelimiterPadding, mPaint);
                        // An end delimiter is drawn only where a gap of more than 3 px precedes
                        // the next programme, or where the last programme ends before the right
                        // edge. Touching blocks share the next start line.
                        if ((programs.size() > 0 && ((j != programs.size() - 1) && endTime < getProgramStartX(programs.get(j + 1).getStartDateTime()) - 3)) ||
                                (j == programs.size() - 1 && endTime < (w - mChannelWidth))) {
                            canvas.drawLine(mChannelWidth + endTime, mTimeSlotHeight + i * mChannelHeight - offsetY + mChannelPadding / 2, mChannelWidth + endTime, mTimeSlotHeight + (i + 1) * mChannelHeight - offsetY - mChannelPadding / 2, mPaint);
                        }
                        canvas.restore();
                        canvas.save();
                        // Non-repeat programmes get a small triangle at the top of the start line.
                        // It is built from horizontal lines, each ind px long and ind px higher, 5
                        // × firstRunMarkerWidth of them.
                        if (!program.isRepeat()) {
                            for (int ind = 0; ind < (int) (firstRunMarkerWidth * 5); ind++) {
                                canvas.drawLine(mChannelWidth + startTime + mProgramDelimiterWidth / 2, mTimeSlotHeight + i * mChannelHeight - offsetY + mChannelHeight * mProgramDelimiterPadding + mChannelDividerWidth - ind,
                                        mChannelWidth + startTime + mProgramDelimiterWidth / 2 + ind, mTimeSlotHeight + i * mChannelHeight - offsetY + mChannelHeight * mProgramDelimiterPadding + mChannelDividerWidth - ind, mRirstRunMarkerPaint);
                            }
                        }
                        canvas.restore();
                        canvas.save();
                        // Text is clipped to the block, minus 5 px at its right end.
                        canvas.clipRect(mChannelWidth + startTime, top, mChannelWidth + endTime - 5, bottom);
                        String title;
                        String subtitle;
                        // Restricted programmes show a fixed label and no subtitle.
                        if (program.isRestricted()) {
                            title = getContext().getString(R.string.parental_lbl_restricted_content);
                            subtitle = "";
                        } else {
                            title = program.getTitle();
                            subtitle = DetailedInfoProvider.getSeasonEpisodeFullTitleStatic(getContext(), program);
                        }
                        int scheduleIconRightGap = 0;
                        // Scheduled programmes get a record icon chosen by schedule type, with
                        // active variants while a recording is running. The icon is centred
                        // vertically, and the title moves right by its width plus 10 px.
                        if (program.isScheduled() != Task.UNSCHEDULED) {
                            Bitmap bitmap;
                            switch (program.isScheduled()) {
                                case SINGLE_ASSET:
                                    bitmap = recordMarker;
                                    break;
                                case SERIES_ASSET:
                                    bitmap = recordMarkerSeries;
                                    break;
                                case SINGLE_RECORDING:
                                    bitmap = program.isCurrentlyRunning() ? recordMarkerCurrent : recordMarker;
                                    break;
                                case SERIES_RECORDING:
                                    bitmap = program.isCurrentlyRunning() ? recordMarkerCurrentSeries : recordMarkerSeries;
                                    break;
                                default:
                                    bitmap = recordMarker;
                                    break;
                            }

                            canvas.drawBitmap(bitmap, (int) (mChannelWidth + startTime + 5), (int) (mTimeSlotHeight + i * mChannelHeight - offsetY + (mChannelHeight / 2f - bitmap.getHeight() / 2)), mBitmapPaint);
                            scheduleIconRightGap = bitmap.getWidth() + 10;
                        }

                        // Text colour priority: playing, then past or unplayable, then catch-up,
                        // then restart, then default.
                        if (playing) {
                            mTextPaint.setColor(runningScheduleTextColor);
                        } else if (original || !isPlayable) {
                            mTextPaint.setColor(unrecordedScheduleTextColor);
                        } else if (catchup) {
                            mTextPaint.setColor(catchupScheduleTextColor);
                        } else if (restartTv) {
                            mTextPaint.setColor(restartScheduleTextColor);
                        } else {
                            mTextPaint.setColor(textColor);
                        }

                        // An empty subtitle gives one line at y1; otherwise the subtitle goes
                        // below the title in a smaller size.
                        if (subtitle.isEmpty()) {
                            canvas.drawText(title, (int) (mChannelWidth + startTime + mTitleLeftPadding + scheduleIconRightGap), y1, mTextPaint);
                        } else {
                            canvas.drawText(title, (int) (mChannelWidth + startTime + mTitleLeftPadding + scheduleIconRightGap), y3, mTextPaint);
                            int textColor = mTextPaint.getColor();
                            float textSize = mTextPaint.getTextSize();
                            if (original || !isPlayable) {
                                mTextPaint.setColor(unrecordedScheduleTextColor);
                            } else {
                                mTextPaint.setColor(secondLineTextColor);
                            }
                            // The subtitle is 6/7 of the title size, for example 18 becomes about
                            // 15.43; colour and size are restored afterwards for the next block.
                            mTextPaint.setTextSize(textSize - textSize / 7);
                            canvas.drawText(subtitle, (int) (mChannelWidth + startTime + mTitleLeftPadding + scheduleIconRightGap), y2, mTextPaint);
                            mTextPaint.setColor(textColor);
                            mTextPaint.setTextSize(textSize);
                        }
                        canvas.restore();
                    }
                }
                // Sets the stroke width back after the programme delimiters.
                mPaint.setStrokeWidth(1);
            }

            // Drawing selected channel markers
            if (current) {
                // The playing channel gets two lines across the full width, each inset by half the
                // stroke so it stays inside its row.
                canvas.save();
                canvas.clipRect(0, top, w, bottom);
                canvas.drawLine(0, mTimeSlotHeight + i * mChannelHeight - offsetY + 1 + playingChannelMarkerWidth / 2, w, playingChannelMarkerWidth / 2 + (mTimeSlotHeight + i * mChannelHeight - offsetY + 1),
                        mChannelSelectorPaint);
                canvas.drawLine(0, (mTimeSlotHeight + (i + 1) * mChannelHeight - offsetY - playingChannelMarkerWidth / 2), w, (mTimeSlotHeight + (i + 1) * mChannelHeight - offsetY - playingChannelMarkerWidth / 2),
                        mChannelSelectorPaint);
                canvas.restore();
            }

            // Matches the save made at the start of this row.
            canvas.restore();
        }
        // Row dividers: one line at the bottom of each visible row, across the full width.
        mPaint.setStrokeWidth(mChannelDividerWidth);
        mPaint.setColor(gridColor);
        canvas.save();
        canvas.clipRect(0, mTimeSlotHeight, w, h);

        for (int i = 0; i < visibleChannels; i++) {
            canvas.drawLine(0,
                    mTimeSlotHeight + (i + 1) * mChannelHeight - offsetY,
                    w,
                    mTimeSlotHeight + (i + 1) * mChannelHeight - offsetY,
                    mPaint);
        }

        // Drawing current live time timeline
        int liveTimelineX = nowX - currentX;
        // The now line is drawn only when the current time falls within w pixels of the left edge;
        // the clip hides the part beyond the grid.
        if (liveTimelineX >= 0 && liveTimelineX <= w) {
            canvas.save();
            canvas.clipRect(mChannelWidth, 0, w, h);
            canvas.drawLine(mChannelWidth + liveTimelineX, mTimeSlotHeight,
                    mChannelWidth + liveTimelineX, h, mNowTimelinePaint);
            // The icon is centred on the line, resting on the header bottom. Without it, a
            // triangle widening upward is drawn from horizontal lines.
            if (mNowMarkerIcon != null) {
                float iconWidth = mNowMarkerIcon.getWidth();
                float iconHeight = mNowMarkerIcon.getHeight();
                canvas.drawBitmap(mNowMarkerIcon, mChannelWidth + liveTimelineX - iconWidth / 2f, mTimeSlotHeight - iconHeight, mBitmapPaint);
            } else {
                for (int i = (int) timelineMarkerWidth; i < (int) (timelineMarkerWidth * 5); i++) {
                    canvas.drawLine(mChannelWidth + liveTimelineX - i, mTimeSlotHeight - i,
                            mChannelWidth + liveTimelineX + i, mTimeSlotHeight - i, mNowTimelineMarkerPaint);
                }
            }
            canvas.restore();
        }
        canvas.restore();

        // Draw header and lines separating EPG data
        canvas.save();
        // Frame lines: the column edge, the header bottom and, side by side only, the edge of the
        // number area.
        canvas.clipRect(0, 0, w, h);
        canvas.drawLine(mChannelWidth, 0, mChannelWidth, h, mPaint);
        canvas.drawLine(0, mTimeSlotHeight, w, mTimeSlotHeight, mPaint);

        if (mChannelOrientation == HORIZONTAL) {
            canvas.drawLine(mChannelNumberWidth, mTimeSlotHeight, mChannelNumberWidth, h, mPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector leaves a release unhandled, which happens after a slow drag, the view
        // snaps to the nearest slot and row.
        boolean result = mDetector.onTouchEvent(event);

        if (!result) {
            if (event.getAction() == MotionEvent.ACTION_UP) {

                float[] coords = getSnapCoordinates(currentX, currentY);
                mScroller.startScroll(currentX, currentY, (int) coords[0] - currentX, (int) coords[1] - currentY);
                mScrollAnimator.setDuration(mScroller.getDuration());
                mScrollAnimator.start();
            }
        }
        return result;
    }

    public void setEpgListener(EpgListener listener) {
        mListener = listener;
    }

    /**
     * timeLabels covers all mMaxSlotCount slots, while mSlotCount may be smaller once setSlotCount
     * removes elapsed slots.
     */
    public void setMaxSlots(int count) {
        mMaxSlotCount = count;
        setSlotCount(count);
        timeLabels = new String[mMaxSlotCount];
    }

    /**
     * Removes the slots already elapsed since local midnight. With 30-minute slots at 14:45 that
     * is 28 + 1 = 29, so 96 slots become 67. If nothing would remain, the full count is kept.
     */
    private void setSlotCount(int maxCount) {
        Calendar cal = Calendar.getInstance();
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int m = cal.get(Calendar.MINUTE);
        int slotsToRemove = h * 60 / SLOT_DURATION_MINUTES + m / SLOT_DURATION_MINUTES;
        ItvLog.d(TAG, "setSlotCount(), maxSlotCount=" + maxCount + ", slotsToRemove=" + slotsToRemove);

        if (maxCount - slotsToRemove > 0) {
            mSlotCount = maxCount - slotsToRemove;
        } else {
            mSlotCount = maxCount;
        }
    }

    public void setReverseEpgSlots(int reverseSlots) {
        mReverseSlotCount = reverseSlots;
    }

    /**
     * Returns the channel that was in the top visible row before the swap, or null on the first
     * call. It reallocates the logo arrays and clears the schedule data, then recomputes sizes and
     * passes copies of the new lineup to the listener.
     */
    public TvChannel setChannelLineup(TvChannel[] channels, ChannelListObject channelListObject) {
        TvChannel ret = null;
        if (mChannels != null) {
            // Uses the same rounded row height as onDraw when picking the top row.
            int channelIndex = Math.max(currentY / Math.round(mChannelHeight), 0);
            ret = channelIndex >= 0 && channelIndex < mChannels.length ? mChannels[channelIndex] : null;
        }
        mChannels = channels;
        channelThumbnails = new ChannelLogo[mChannels.length];
        channelThumbnailReceived = new boolean[mChannels.length];

        // Scroll returns to the top only when the filter id changes, so refreshing the same filter
        // keeps the position.
        if (mCurrentFilter != null && channelListObject != null && !mCurrentFilter.getId().equals(channelListObject.getId())) {
            setCurrentY(0);
        }

        mCurrentFilter = channelListObject;
        if (mCurrentFilter != null) {
            // Needs the filter label found in onFinishInflate.
            mChannelFilterView.setText(mCurrentFilter.getName());
        }
        mEpgData = null;
        mData = null;
        calculateParams();
        requestLayout();
        if (mListener != null) {
            mListener.onScrollStopped(getVisibleRect(), mChannels.clone(), mHandler);
            mListener.onChannelLineupChanged(mChannels.clone());
        }
        return ret;
    }

    private Bitmap resourceBitmap(int resourceId) {
        return UIUtils.convertToBitmap(getContext(), resourceId);
    }

    private long getFirstTimeslotStartTime() {
        // Goes back mReverseSlotCount slots from the current slot start; with 2 reverse slots of
        // 30 minutes that is one hour earlier.
        return getNowTimeSlotStartTime() - TimeUnit.MINUTES.toMillis(mReverseSlotCount * mTimeSlotMin);
    }

    private long getNowTimeSlotStartTime() {
        // Rounds the current time down to a multiple of the slot length counted from the epoch.
        // With 30-minute slots (1,800,000 ms), 5,000,000 gives 3,600,000.
        long slotMillis = mTimeSlotMin * 60 * 1000L;
        return System.currentTimeMillis() / slotMillis * slotMillis;
    }

    private boolean isScrolledToNow() {
        // True when the now line lies within the first slot width of the view.
        return nowX >= currentX && nowX < currentX + mTimeSlotWidth;
    }

    /**
     * Moves the grid origin to millis without visibly jumping. If the new start lies right of the
     * left edge, it first scrolls there and rebases when the scroll ends. If the view shows now,
     * it rebases and scrolls to now. Otherwise it rebases and shifts left one slot.
     */
    public void updateBeginTime(final long millis) {
        ItvLog.d(TAG, "updateBeginTime(), millis=" + millis);
        if (startMillis != millis) {
            // A start 30 minutes later is 1800 s × 0.111 ≈ 200 px, so with currentX 150 the first
            // branch runs.
            if (currentX < ((millis - startMillis) / 1000) * mSecondWidth) {
                onAnimationEndRunnable = new Runnable() {
                    @Override
                    public void run() {
                        setBeginTime(millis);
                        // Shifting by one slot width keeps the same time on screen when the start
                        // moved by exactly one slot.
                        setCurrentX(currentX - (int) mTimeSlotWidth);
                        EpgView.this.invalidate();
                    }
                };
                goToTime(millis);

            } else if (isScrolledToNow()) {
                setBeginTime(millis);
                goToTime(System.currentTimeMillis());

            } else {
                setBeginTime(millis);
                setCurrentX(currentX - (int) mTimeSlotWidth);
                invalidate();
            }
        }
        invalidate();
    }

    private void setCurrentY(int y) {
        // Only the lower bound is enforced here; onDraw and the scroll code apply the upper bound.
        currentY = (y < 0) ? 0 : y;
    }

    private void setCurrentX(int x) {
        // Keeps x between 0 and mMaxX minus the grid width, using the width from the last
        // calculateParams. If the content is narrower than the grid, x is 0.
        currentX = Math.max(0, Math.min(x, mMaxX - (width - (int) mChannelWidth)));
    }

    public EpgListener getEpgListener() {
        return mListener;
    }

    public float getThumbnailWidth() {
        return mThumbnailWidth;
    }

    public float getThumbnailHeight() {
        return mThumbnailHeight;
    }

    /**
     * Rebuilds the header labels from millis in mTimeSlotMin steps. A slot is labelled "now" only
     * when its start equals the start of the slot that contains the current time.
     */
    public void setBeginTime(long millis) {
        startMillis = millis;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        // Comparing against the current slot start lets the header mark the now slot while
        // building labels.
        long nowTimeSlotStartTime = getNowTimeSlotStartTime();

        // Recomputes the slot count for the current time of day, then the content width, before
        // labels are written.
        setSlotCount(mMaxSlotCount);
        updateMaxX();
        for (int i = 0; i < mSlotCount; i++) {
            if (cal.getTimeInMillis() == nowTimeSlotStartTime) {
                timeLabels[i] = getContext().getString(R.string.generic_lbl_now);
                // If no slot start equals the current slot start, mNowTimeSlotIndex keeps its
                // previous value.
                mNowTimeSlotIndex = i;
            } else {
                timeLabels[i] = localizedFormat.format(cal.getTime());
            }
            cal.add(Calendar.MINUTE, mTimeSlotMin);
        }
    }

    /**
     * The type of current picks the mode. A live channel marks that channel and clears the
     * playback position. A catch-up schedule marks its channel and starts playback x at the
     * programme start, for example 2 hours after startMillis at 0.111 px/s gives x = 800.
     */
    public void setCurrentPlayable(CommonInfo current, boolean refresh) {
        mCurrentPlayable = current;
        mPlayingLiveChannel = mCurrentPlayable != null && mCurrentPlayable.getType() == ItvObjectType.TV_CHANNEL;
        mPlayingCUTV = mCurrentPlayable != null && mCurrentPlayable.getType() == ItvObjectType.TV_SCHEDULE;
        if (mPlayingLiveChannel) {
            mCurrentChannel = current;
            mCurrentPlaybackX = -1;
        } else if (mPlayingCUTV) {
            mCurrentChannel = ((ItvTvAssetObject) mCurrentPlayable).getChannel();
            mCurrentPlaybackX = (int) ((((ItvTvAssetObject) mCurrentPlayable).getStartDateTime() - startMillis) / 1000f * mSecondWidth);
        } else {
            mCurrentChannel = null;
        }
        invalidate();
    }

    public void setCurrentPlaybackDateTime(long currentPosition) {
        // Catch-up positions past the programme end are held at the end, and positions before
        // startMillis give -1. The value is only stored, and the bar moves on the next draw.
        if (mPlayingCUTV && mCurrentPlayable != null && currentPosition > ((ItvTvAssetObject) mCurrentPlayable).getEndDateTime()) {
            currentPosition = ((ItvTvAssetObject) mCurrentPlayable).getEndDateTime();
        }
        if (currentPosition > startMillis) {
            mCurrentPlaybackX = (int) ((currentPosition - startMillis) / 1000f * mSecondWidth);
        } else {
            mCurrentPlaybackX = -1;
        }
    }

    public void goToChannel(TvChannel channel) {
        goToChannel(channel, false);
    }

    /**
     * Looks for the requested channel, then the playing channel, then falls back to row 0. It
     * snaps the target row and either jumps there or animates a vertical-only scroll.
     */
    public void goToChannel(TvChannel channel, boolean instantly) {
        int foundIndex = -1;
        if (channel != null) {
            for (int i = 0; i < mChannels.length; i++) {
                if (mChannels[i].equals(channel)) {
                    ItvLog.d(TAG, "found requested channel index " + i);
                    foundIndex = i;
                    break;
                }
            }
        }
        if (foundIndex == -1 && mCurrentChannel != null) {
            for (int i = 0; i < mChannels.length; i++) {
                if (mChannels[i].equals(mCurrentChannel)) {
                    ItvLog.d(TAG, "found playing channel index " + i);
                    foundIndex = i;
                    break;
                }
            }
        }
        if (foundIndex == -1) {
            foundIndex = 0;
        }
        // Snapping can pull the target back so the last rows fill the screen instead of leaving a
        // gap.
        int yOffset = (int) getSnapCoordinates(currentX, foundIndex * mChannelHeight)[1] - currentY;
        if (instantly) {
            currentY += yOffset;
            postInvalidate();
        } else {
            mScroller.startScroll(currentX, currentY, 0, yOffset);
            mScrollAnimator.setDuration(mScroller.getDuration());
            mScrollAnimator.start();
        }
    }

    public void goToTime(long millis) {
        goToTime(millis, false);
    }

    /**
     * Scrolls to the time slot containing the given time.
     * The Y position changes only when the current channel is not in view and either
     * goToTVChan is true or millis is -1 while something is playing.
     *
     * @param millis     - time to go to, -1 for now
     * @param goToTVChan - if true, change Y position
     */
    public void goToTime(long millis, boolean goToTVChan) {

        //getWidth() returns 0 value before laying out UI components
        if (mSecondWidth == 0.0) {
            return;
        }
        // Stays 0, a purely horizontal scroll, unless the playing channel must be brought into
        // view.
        int offsetY = 0;
        if (millis == -1) {
            millis = getNowTimeSlotStartTime();
            // -1 means the current slot, and it also brings the playing channel into view when
            // something is playing.
            goToTVChan = goToTVChan || mPlayingLiveChannel || mPlayingCUTV;
        }

        // Rounds down to a slot boundary, so the scroll lands on a slot start.
        millis = millis / (mTimeSlotMin * 60 * 1000L) * (mTimeSlotMin * 60 * 1000L);

        if (goToTVChan) {

            int currentChannel = -1;
            if (mCurrentChannel != null) {
                for (int i = 0; i < mChannels.length; i++) {
                    if (mCurrentChannel.equals(mChannels[i])) {
                        currentChannel = i;
                        break;
                    }
                }
            }

            // The rows fully or partly in view, using the same formulas as getVisibleRect.
            int firstChannel = Math.max((int) ((float) currentY / mChannelHeight), 0);
            int lastChannel = mChannels.length - 1;
            if (mMaxY != -1) {
                lastChannel = Math.min((int) ((currentY + getHeight() - mTimeSlotHeight) / mChannelHeight), mChannels.length - 1);
            }

            if (currentChannel < firstChannel || currentChannel > lastChannel) {
                // we have channel and it is not in view
                float snapY = getSnapCoordinates(currentX, currentChannel * mChannelHeight)[1];
                offsetY = (int) snapY - currentY;
            }
        }

        // The horizontal distance goes from the current x to the slot's pixel position. One hour
        // after startMillis at 0.111 px/s is 400 px.
        mScroller.startScroll(currentX, currentY, (int) Math.ceil((((millis - startMillis) / 1000L) * mSecondWidth) - currentX), offsetY);
        mScrollAnimator.setDuration(mScroller.getDuration());
        mScrollAnimator.start();
    }

    /**
     * Same time-to-pixel conversion as goToTime, but it jumps without animation and requests data
     * for the new view straight away.
     */
    public void setTime(long timestamp) {
        if (timestamp == -1) { // -1 means current time
            timestamp = getNowTimeSlotStartTime();
        }

        timestamp = timestamp / (mTimeSlotMin * 60 * 1000L) * (mTimeSlotMin * 60 * 1000L);
        setCurrentX((int) Math.ceil(((timestamp - startMillis) / 1000) * mSecondWidth));
        invalidate();
        requestDataUpdate();
    }

    /**
     * Sends the current visible rect, a copy of the lineup and the handler for the listener to
     * answer through.
     */
    public void requestDataUpdate() {
        if (mListener != null) {
            mListener.onScrollStopped(getVisibleRect(), mChannels.clone(), mHandler);
        }
    }

    /**
     * Channels are matched by hashCode, so logo messages can identify a channel by the int in
     * Message.what; with equal hashes the first match wins.
     */
    private int indexOf(CommonInfo channel) {
        return channel == null ? -1 : indexOf(channel.hashCode());
    }

    private int indexOf(int hash) {
        if (mChannels != null) {
            for (int i = 0; i < mChannels.length; i++) {
                if (mChannels[i].hashCode() == hash) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * If the playing channel is outside the rows strictly between the first and last visible ones,
     * it jumps without animation to that channel's snapped row. During catch-up it also jumps to
     * the playback x.
     */
    private void showPlayableInView() {
        int channelIndex = indexOf(mCurrentChannel);
        if (channelIndex < 0 || channelIndex >= mChannels.length) {
            return;
        }
        int firstChannel = currentY / Math.round(mChannelHeight);
        int lastChannel = (int) Math.floor((currentY + getHeight() - mTimeSlotHeight) / mChannelHeight);
        if (channelIndex > firstChannel && channelIndex < lastChannel) {
            return;
        }
        int scrollToX = mCurrentPlaybackX == -1 ? currentX : mCurrentPlaybackX;
        float[] coords = getSnapCoordinates(scrollToX, channelIndex * mChannelHeight);
        if (mCurrentPlaybackX != -1) {
            setCurrentX((int) coords[0]);
        }
        setCurrentY((int) coords[1]);
        if (mListener != null) {
            mListener.onScrollStopped(getVisibleRect(), mChannels.clone(), mHandler);
        }
    }

    /**
     * Accepts a page only if it was requested for the current view, replacing the data, or for the
     * end point of a running scroll, merging with the data it holds. Any other page is dropped,
     * and when idle a fresh request for the current view is sent.
     */
    private boolean setEpgData(EpgPage.EpgData data) {
        Rect finalView = null;
        if (!mScroller.isFinished()) {
            finalView = getVisibleRect(mScroller.getFinalX(), mScroller.getFinalY());
        }
        Rect curView = getVisibleRect();
        Rect epgView = data.getContainer();

        if (epgView.equals(curView)) {
            mEpgData = data;
            mData = mEpgData.getData();
        } else if (epgView.equals(finalView)) {
            mEpgData = data.mergeWith(mEpgData);
            mData = mEpgData.getData();
        } else {
            if (mScroller.isFinished()) {
                requestDataUpdate();
            }
            return false;
        }
        invalidate();

        return true;
    }

    private long getCurrentTime() {
        // Time at the grid's left edge plus one second. With x = 400 at 0.111 px/s that is
        // startMillis + 3,601,000 ms.
        return startMillis + (long) ((currentX / mSecondWidth + 1) * 1000);
    }

    /**
     * Wraps a logo with the offsets that centre it in the thumbnail box; the offsets go negative
     * when the bitmap is larger than the box.
     */
    private class ChannelLogo {
        final Bitmap logo;
        float paddingX = 0;
        float paddingY = 0;

        ChannelLogo(Bitmap logo) {
            this.logo = logo;
            if (logo != null) {
                paddingX = (mThumbnailWidth - logo.getWidth()) / 2f;
                paddingY = (mThumbnailHeight - logo.getHeight()) / 2f;
            }
        }
    }

    /**
     * Sets requested Bitmap to channelThumbnails array and sets flag that it was received
     *
     * @param hash      - hashcode of requested TvChannel
     * @param thumbnail - requested TvChannel logo
     */
    private void setChannelThumbnail(final int hash, Bitmap thumbnail) {
        // Hashes not in the lineup are ignored. A null bitmap still marks the channel as received,
        // so the call sign is drawn instead.
        int index = indexOf(hash);
        if (index != -1) {
            if (thumbnail != null) {
                channelThumbnails[index] = new ChannelLogo(thumbnail);
            }
            channelThumbnailReceived[index] = true;
        }
        postInvalidate();
    }

    /**
     * Coalesces redraw requests until onDraw clears the flag.
     */
    @Override
    public void postInvalidate() {
        if (!invalidateScheduled) {
            invalidateScheduled = true;
            super.postInvalidate();
        }
    }

    public boolean isScrolledToTheEnd() {
        // Compares with the full view width, channel column included, so it turns true one column
        // width before the grid's last slot reaches the right edge.
        return currentX + width >= mMaxX;

    }

    private float[] getSnapCoordinates(float x, float y) {
        return getSnapCoordinates(x, y, false);
    }

    private float[] getSnapCoordinates(float x, float y, boolean forceSnap) {
        float[] result = new float[2];

        // x goes to the nearest slot boundary: with 200 px slots, 250 gives 200 and 310 gives 400.
        result[0] = (float) Math.ceil(Math.round(x / mTimeSlotWidth) * mTimeSlotWidth);
        if (result[0] < 0) {
            result[0] = 0;
        }

        // No vertical scrolling, or already at the top, gives y = 0.
        if (mMaxY == -1
                || y == 0) {
            result[1] = 0;
        } else if ((int) ((getHeight() + y - mTimeSlotHeight) / mChannelHeight) < mChannels.length - 1) {
            result[1] = (float) Math.ceil(Math.round(y / mChannelHeight) * mChannelHeight);
        } else {
            result[1] = mMaxY - getHeight() + mTimeSlotHeight;
        }
        if (result[1] < 0) {
            result[1] = 0;
        }

        return result;
    }

    private Rect getVisibleRect() {
        // Pulls currentY back when it lies past the largest scroll position, before building the
        // rect.
        float maxY = mMaxY - getHeight() + mTimeSlotHeight;
        if (maxY < currentY && maxY > 0 && mMaxY != 0) {
            currentY = (int) maxY;
        }
        return getVisibleRect(currentX, currentY);
    }

    /**
     * The rect holds channel indices in left and right, and seconds from startMillis in top and
     * bottom. The span is the grid width in seconds plus four slots, at least 3 hours; 800 px at
     * 0.111 px/s gives 7200 + 7200 = 14400 s.
     */
    private Rect getVisibleRect(float x, float y) {
        int firstChannel = Math.max((int) (y / mChannelHeight), 0);
        int lastChannel = mChannels.length - 1;
        if (mMaxY != -1) {
            lastChannel = Math.min((int) ((y + getHeight() - mTimeSlotHeight) / mChannelHeight), mChannels.length - 1);
        }

        int startTime = (int) (x / mSecondWidth);
        int timeSpan = (int) ((getWidth() - mChannelWidth) / mSecondWidth) + (int) TimeUnit.MINUTES.toSeconds(SLOT_DURATION_MINUTES * 4L);
        if (timeSpan < MINIMUM_SECONDS_SPAN) {
            timeSpan = MINIMUM_SECONDS_SPAN;
        }
        int endTime = startTime + timeSpan;
        return new Rect(firstChannel, startTime, lastChannel, endTime);
    }

    private float getProgramStartX(long startDateTime) {
        // Start x relative to the grid area, never less than 0; the offset is truncated to whole
        // seconds before scaling.
        return (float) Math.max(0, (startDateTime - startMillis) / 1000L * mSecondWidth - currentX);
    }

    private float getProgramEndX(long endDateTime, int w) {
        // End x relative to the grid area, never more than the grid width.
        return (float) Math.min(w - mChannelWidth, (endDateTime - startMillis) / 1000L * mSecondWidth - currentX);
    }

    /**
     * The header gives null, the channel column gives the channel in that row, and the grid asks
     * the page for the programme at the tapped row and time.
     */
    private CommonInfo getClickedObject(float x, float y) {
        if (y <= mTimeSlotHeight)
            return null;
        if (x < mChannelWidth) {
            int i = (int) ((currentY + y - mTimeSlotHeight) / mChannelHeight);
            return (i >= 0 && i < mChannels.length) ? (mChannels[i]) : null;
        } else {
            if (mData != null) {
                // The tapped time is the left-edge time plus the tap distance in whole seconds.
                long time = getCurrentTime() + (long) ((x - mChannelWidth) / mSecondWidth) * 1000;
                return mData.getProgram((int) ((currentY + y - mTimeSlotHeight) / mChannelHeight), time);
            }
        }
        return null;
    }

    public boolean isThumbnailReceived(TvChannel channel) {
        int index = indexOf(channel);
        // Unknown channels report false.
        return index >= 0 && channelThumbnailReceived[index];
    }

    private TvChannel getClickedChannel(float y) {
        if (y <= mTimeSlotHeight)
            return null;
        int i = (int) (currentY + y - mTimeSlotHeight) / (int) mChannelHeight;
        return (i < mChannels.length) ? mChannels[i] : null;
    }

    /**
     * A positive delta moves each channel that percentage toward 255, and a negative one scales it
     * down. Gray 20 with 10 gives 20 + 235×10/100 = 43, and with -50 gives 20 - 10 = 10. Alpha is
     * always 255.
     */
    private int lightenColor(int color, int delta) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int rr = r;
        int gg = g;
        int bb = b;
        if (delta > 0) {
            gg = 255 - g;
            bb = 255 - b;
            rr = 255 - r;
        }
        return Color.argb(255,
                Math.max(0, r + rr * delta / 100),
                Math.max(0, g + gg * delta / 100),
                Math.max(0, b + bb * delta / 100));
    }

    public boolean isScrollerFinished() {
        // Advancing the scroller here lets a scroll whose time has run out report finished even
        // without animator ticks.
        mScroller.computeScrollOffset();
        return mScroller.isFinished();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the scroll position is saved.
        return new State(super.onSaveInstanceState(), new Point(currentX, currentY));
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The saved position is applied only when a listener is set; the listener re-applies the
        // filter first, then gets the restored time.
        State s = (State) state;
        super.onRestoreInstanceState(s.superState);
        if (mListener != null) {
            mListener.updateCurrentFilter(this);
            currentX = s.coords.x;
            currentY = s.coords.y;
            mListener.onScroll(getCurrentTime());
        }
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pre-draw hook and any pending marquee step so nothing runs against the
        // detached view.
        getViewTreeObserver().removeOnPreDrawListener(onPreDrawListener);
        if (mChannelFilterMarqueeEnabled) {
            mChannelFilterView.removeCallbacks(mCurrentMarqueeRunnable);
            mCurrentMarqueeRunnable = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The hook is added on every attach, so the initial positioning and data request in
        // onPreDraw run again after each reattach.
        getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
        if (mChannelFilterMarqueeEnabled) {
            mCurrentMarqueeRunnable = startFirstMarqueeRunnable;
            mChannelFilterView.post(mCurrentMarqueeRunnable);
        }
    }

    /**
     * Cancels the pending marquee step and starts again from the first cycle.
     */
    public void restartMarqueeCycle() {
        if (mChannelFilterMarqueeEnabled) {
            mChannelFilterView.removeCallbacks(mCurrentMarqueeRunnable);
            mCurrentMarqueeRunnable = startFirstMarqueeRunnable;
            mChannelFilterView.post(mCurrentMarqueeRunnable);
        }
    }

    /**
     * Callbacks from the view. Data requests go out through onScrollStopped with a handler, and
     * the listener answers by sending Messages to that handler.
     */
    public interface EpgListener {

        void onClick(final CommonInfo co);

        void onLongClick(CommonInfo channel, int x, int y);

        /**
         * Receives the wall-clock time in milliseconds at the left edge of the grid.
         */
        void onScroll(long timeLeft);

        void updateCurrentFilter(EpgView epgView);

        void onFilterClick();

        void onChannelLineupChanged(TvChannel[] channels);

        /**
         * visibleRect uses channel indices and seconds from startMillis, as built by
         * getVisibleRect.
         */
        void onScrollStopped(Rect visibleRect, TvChannel[] mChannels, EpgHandler handler);

        void needChannelThumbnail(TvChannel channel, int width, int height, Message message);
    }

    /**
     * Carries answers back to the view. Messages whose obj is EpgData go to setEpgData; any other
     * message is read as a channel logo, with the channel hash in what and the bitmap in obj.
     */
    public static class EpgHandler extends Handler {

        private final EpgView mEpgView;

        private EpgHandler(EpgView view) {
            mEpgView = view;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof EpgPage.EpgData) {
                mEpgView.setEpgData((EpgPage.EpgData) msg.obj);
            } else {
                mEpgView.setChannelThumbnail(msg.what, (Bitmap) msg.obj);
            }
        }
    }

    /**
     * Saved state holding the grid scroll position; only the point is written to and read from the
     * parcel.
     */
    public static class State implements Parcelable {
        public static final Creator<State> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<State>() {
            @Override
            public State createFromParcel(Parcel in, ClassLoader loader) {
                return new State(in, loader);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        });
        private final Point coords;
        private Parcelable superState;

        State(Parcel in, ClassLoader loader) {
            coords = in.readParcelable(loader);
        }

        State(Parcelable state, Point coords) {
            this.coords = coords;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(coords, flags);
        }
    }
}
