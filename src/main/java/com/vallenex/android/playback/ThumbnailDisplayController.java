/*
 * Shows a seek-preview thumbnail while the user drags the seek bar. Each dragged position is
 * mapped through SeekData to an index into a shared array of encoded thumbnail bytes, which is
 * decoded into the image view. As a request listener it redraws when bytes for the current index
 * arrive. Drawing happens only after setThumbnailView and while the seek bar is touched; releasing
 * the bar clears the image.
 */
package com.vallenex.android.playback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenex.android.R;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.widget.OutlineSpan;

public final class ThumbnailDisplayController implements ThumbnailRequestResultListener {

	private static final String TAG = "ThumbnailDisplayController";

	// track android thumbnail search range
	private long m_searchRange = Long.MAX_VALUE;
	private long m_currentPosition = 0;
	/**
	 * Gates all drawing; it starts false, so nothing is shown until onStartTrackingTouch.
	 */
	private boolean m_isSeekBarTouched = false;
	/**
	 * Slots are filled as thumbnails arrive; a null slot means no bytes for that index yet.
	 */
	private final byte[][] mThumbnails;
	private int mCurrentIndex;
	private final ThumbnailRequester m_thumbnailRequester;

	private final OutlineSpan mOutlineSpan = new OutlineSpan();
	private final SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();
	private final StringBuilder mStringBuilder = new StringBuilder();

	private static final int AUTO_SEEK_INTERVAL_SHOW_LOADING_PREVIEW = -1;
	private final boolean showLoadingThumnailPreview;
	private final long[] mSeekPositions;
	private TextView mTextView;
	private ImageView mImageView2;
	private final SeekData mSeekData;

	public ThumbnailDisplayController(Context context, SeekData data, byte[][] thumbnails, ThumbnailRequester thumnnailRequester) {
		super();

		m_thumbnailRequester = thumnnailRequester;
		mSeekData = data;
		mSeekPositions = data.positions;
		mThumbnails = thumbnails;

		// Opaque black outline, 4 pixels wide, drawn around the timestamp text.
		mOutlineSpan.setOutlineColor(0xff000000);
		mOutlineSpan.setOutlineStrokeWidth(4f);

		// With this false, setThumbnailView never looks up the second preview views, so
		// mImageView2 and mTextView stay null.
		showLoadingThumnailPreview = false;

		ItvLog.d(TAG, "create new ThumbnailDisplayController: %d", mSeekPositions.length);
	}

	public void setThumbnailView(ImageView view) {
		m_imageView = view;

		if (showLoadingThumnailPreview) {
			// Precondition: the view's context must be an Activity, or this cast throws.
			final Activity activity = (Activity) view.getContext();
			mTextView = (TextView) activity.findViewById(R.id.seek_time_2);
			mImageView2 = (ImageView) activity.findViewById(R.id.seek_thumbnail_view_2);
		}
	}

	/**
	 * Clears the displayed thumbnail so its bitmap is released.
	 */
	public void resignActive() {
		if (m_imageView != null) {
			m_imageView.setImageBitmap(null);
		}
	}

	/**
	 * The side effect matters: once the bar is released, a late thumbnail callback clears the
	 * image instead of leaving a stale preview.
	 */
	private boolean shouldDisplay() {
		if (m_imageView == null) {
			return false;
		} else if (!m_isSeekBarTouched) {
			//seek is finished but we still have some pending update
			resignActive();
			return false;
		}

		return true;
	}

	private boolean display() {
		if (shouldDisplay()) {
			// show the first available thumbnail among the current and the next index
			for (int i = mCurrentIndex; i >= 0 && i < mCurrentIndex + 2 && i < mThumbnails.length; ++i) {
				final byte[] bytes = mThumbnails[i];
				if (bytes != null) {
					display(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
					return true;
				}
			}
			// If neither slot has bytes, the image is cleared so a thumbnail from another position
			// does not linger.
			display((Bitmap) null);
			return false;
		} else {
			return false;
		}
	}

	private void display(Bitmap bitmap) {
		if (!shouldDisplay()) {
			return;
		}
		if (bitmap == null) {
			m_imageView.setImageBitmap(null);
		} else {
			m_imageView.setImageBitmap(bitmap);
		}
	}

	public boolean onUserSeekPositionChanged(long value) {
		ItvLog.d(TAG, "onProgressChanged, " + value);

		m_currentPosition = value;

		// Returns true only when a thumbnail was actually drawn for this index or the next one.
		mCurrentIndex = mSeekData.getThumbnailIndex(value);

		return display();
	}

	public void onStartTrackingTouch() {
		// The flag must be set before drawing, since shouldDisplay refuses while it is false.
		m_isSeekBarTouched = true;
		// update image if potentially there is cached thumbnails
		display();
	}

	public void onStopTrackingTouch() {
		m_isSeekBarTouched = false;
		resignActive();
	}

	@Override
	public void onThumbnailRequestResultFinished(boolean success, long sucDuration) {
	}

	@Override
	public void onThumbnailRequestResultUpdated(int start, byte[] data) {
		// sync up search range
		if (m_searchRange == Long.MAX_VALUE) {
			// Long.MAX_VALUE marks the range as not yet fetched, so the requester is asked only on
			// the first update.
			m_searchRange = m_thumbnailRequester.getSearchRange();

			ItvLog.i(TAG, "update actual search range to " + m_searchRange);
		}

		// Only a thumbnail for the index being viewed triggers a redraw; others go to the
		// secondary preview.
		if (start == mCurrentIndex) {
			display();
		} else {
			if (mImageView2 != null) {
				final byte[] bytes = mThumbnails[start];
				if (bytes != null) {
					mImageView2.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
				}

				// Subtracting padIn turns the stored seek position into the time shown to the
				// user.
				final long position = mSeekPositions[start] - mSeekData.padIn;

				// Hours are forced once the position reaches one hour.
				formatTime(position, mStringBuilder, position / DateUtils.HOUR_IN_MILLIS > 0);

				mStringBuilder.insert(0, ' ');
				mStringBuilder.append(' ');

				mSpanBuilder.replace(0, mSpanBuilder.length(), mStringBuilder.toString());
				// The span starts at 1, so the leading pad space is not outlined.
				mSpanBuilder.setSpan(mOutlineSpan, 1, mSpanBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				mTextView.setText(mSpanBuilder);
				((View) mTextView.getParent()).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Stays null until setThumbnailView, which keeps shouldDisplay returning false.
	 */
	private ImageView m_imageView;

	/** Formats the provided time value in "hh:mm:ss" or "mm:ss" format */
	public static void formatTime(long timeMs, StringBuilder formatBuilder, boolean alwaysShowHours) {
		// The builder is cleared first so it can be reused across calls.
		formatBuilder.setLength(0);
		if (timeMs < 0) {
			formatBuilder.append("--");
		}
		// Example: 3725000 ms gives 3725 s, 62 min and 1 h, so seconds is 5 and minutes is 2,
		// giving "1:02:05"; 125000 ms without forced hours gives "2:05".
		long totalSeconds = timeMs / 1000;

		long totalMinutes = totalSeconds / 60;
		long totalHours = totalMinutes / 60;

		long seconds = totalSeconds - totalMinutes * 60;
		long minutes = totalMinutes - totalHours * 60;

		if (totalHours > 0 || alwaysShowHours) {
			formatBuilder.append(totalHours).append(':');
			if (minutes < 10) {
				formatBuilder.append('0');
			}
		}

		formatBuilder.append(minutes).append(':');
		if (seconds < 10) {
			formatBuilder.append('0');
		}
		formatBuilder.append(seconds);
	}
}
