/*
 * Drives a panel shown near the end of playback that suggests the next item, either the following
 * episode or a similar title, and can count down and start it on its own. showBinge fills the
 * panel from a BingeObject, works out whether the item can be played here, picks the message and
 * slides the panel in. A Handler posts one message per second to refresh the countdown text and
 * finally calls playNextContent. Hiding runs the exit animation, whose listener stops pending
 * countdown messages at its start and clears the content at its end. setPlayer must run before any
 * play or details action, since those paths use the player and listener it stores.
 */
package com.vallenex.android.itvfusion.devices.shared.players;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.vod.BingeObject;
import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.interfaces.VodAsset;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Promise;

/**
 * Only the exit animation gets this listener, so onAnimationStart and onAnimationEnd fire only
 * while leaving, or when hide(false) calls them directly.
 */
public class BingeController implements View.OnClickListener, Animation.AnimationListener {
	private static final String TAG = "BingeController";

	/**
	 * Values of nextPlayableQualifier; they pick the episode or the season wording for the
	 * messages.
	 */
	private static final int EPISODE = 1;
	private static final int SEASON = 2;
	/**
	 * Upper bound, in seconds, for the first countdown value.
	 */
	private static final int AUTOPLAY_TIMEOUT = 10;
	private static final int AUTO_PLAY_COUNTDOWN = 1;

	private final View mBingeView;
	private final Context mContext;
	private final Animation mEntranceAnimation;
	private final Animation mExitAnimation;
	private final View mCancelButton;
	private final ImageView mPosterIv;
	private final TextView mSuggestionTv;
	private final TextView mTitle;
	private final TextView mSubtitle;
	private final TextView mDescription;
	private final View playIcon;
	private final Button detailsButton;

	private final ImageCacher mImageManager;
	private final ItvEdgeManager mEdgeManager;
	private final DetailedInfoProvider mDetailedInfoProvider;
	private final Promise.Holder hopes;

	private BingeObject mCurrentBingeObject;
	private int nextPlayableQualifier;
	private MobilePlayer hlsPlayer;
	private PlayerListener playerListener;
	private final int accentColor;
	private final Resources res;
	private final int leftMarginCancelBtn;
	private int initialTopPadding;
	private int initialBottomPadding;

	@Override
	public void onAnimationStart(Animation animation) {
		// Drops any queued countdown message so autoplay cannot fire while the panel is leaving.
		bingeHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Nulls mCurrentBingeObject, so a late tick or tap reaching playNextContent does nothing.
		clearContent();
		mBingeView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * arg1 holds the seconds left. Each message above zero shows that number and re-posts itself
	 * one second later with arg1 - 1; zero plays. Example: arg1 = 3 shows 3, 2 and 1 at 0, 1 and 2
	 * seconds, then plays at about 3 seconds.
	 */
	private final Handler bingeHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
				case AUTO_PLAY_COUNTDOWN:
					final int arg = msg.arg1;
					if (arg > 0) {
						onAutoPlayTextTick(arg);
						Message m = obtainMessage(AUTO_PLAY_COUNTDOWN);
						m.arg1 = arg - 1;
						sendMessageDelayed(m, 1000);
					} else {
						playNextContent();
					}
					break;
			}
		}
	};
	private LayerDrawable mPosterLayers;

	public BingeController(View bingeView, ImageCacher imageManager, SessionDataManager sessionData, Promise.Holder hopes) {
		mBingeView = bingeView;
		// empty click listener to wrap events
		mBingeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mContext = bingeView.getContext().getApplicationContext();
		this.hopes = hopes;
		mImageManager = imageManager;
		mEdgeManager = sessionData.getEdgeManager();
		mDetailedInfoProvider = sessionData.getInfoProvider();
		mPosterIv = (ImageView) bingeView.findViewById(R.id.binge_poster_iv);
		mSuggestionTv = (TextView) bingeView.findViewById(R.id.binge_suggestion_tv);
		mTitle = (TextView) bingeView.findViewById(R.id.binge_title_tv);
		mSubtitle = (TextView) bingeView.findViewById(R.id.binge_subtitle_tv);
		mDescription = (TextView) bingeView.findViewById(R.id.binge_description_tv);
		playIcon = bingeView.findViewById(R.id.binge_play_iv);
		detailsButton = (Button)bingeView.findViewById(R.id.binge_show_details_btn);

		mEntranceAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fragment_enter_from_bottom);
		mExitAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fragment_exit_to_bottom);
		mCancelButton = bingeView.findViewById(R.id.binge_cancel_btn);
		mCancelButton.setOnClickListener(this);
		mExitAnimation.setAnimationListener(this);
		detailsButton.setOnClickListener(this);
		playIcon.setOnClickListener(this);
		accentColor = ContextCompat.getColor(mContext, R.color.accent);
		res = mContext.getResources();
		leftMarginCancelBtn = (int)res.getDimension(R.dimen.spacing3);

		// Base padding is captured once, so updateCutoutSpacing adds insets to it instead of
		// piling them up on repeated calls.
		initialTopPadding = mBingeView.getPaddingTop();
		initialBottomPadding = mBingeView.getPaddingBottom();
	}

	/**
	 * countdown is turned into the first tick value as min(AUTOPLAY_TIMEOUT, countdown - 1). For
	 * example 5 gives 4 and 30 gives 10, while 1 or less gives 0 or below, so the item plays on
	 * the first tick.
	 */
	public void showBinge(BingeObject bingeObject, Playable currentPlayable, int countdown,
	                      boolean isExitBinge, SessionDataManager sessionDataMgr) {
		mCurrentBingeObject = bingeObject;
		CommonInfo commonInfo = mCurrentBingeObject.getPlayableObject();
		// Null or restricted content hides the panel and returns before any countdown, poster load
		// or analytics.
		if (commonInfo == null || commonInfo.isRestricted()) {
			ItvLog.d(TAG, "commonInfo for binge is restricted! Skipping Binge!");
			mBingeView.setVisibility(View.GONE);
			return;
		}

		boolean isPlayable = false;
		if (commonInfo instanceof Playable) {
			// Only Playable content can be marked playable, and only if the companion device can
			// play it.
			isPlayable = mDetailedInfoProvider.isCompanionDeviceCapableOfPlaying((Playable) commonInfo, false);
		}

		showPoster(commonInfo);
		setTitle(commonInfo);

		if (commonInfo instanceof Purchasable) {
			Purchasable purchasable = (Purchasable) commonInfo;
			// Paid content also has to be free or already bought before it counts as playable.
			isPlayable = isPlayable && (purchasable.isFree() || purchasable.isPurchased());
		}

		nextPlayableQualifier = EPISODE;
		// A different season number between the current and the next episode switches the wording
		// to "season".
		if (currentPlayable instanceof Episodic && commonInfo instanceof Episodic) {
			if (((Episodic) currentPlayable).getSeasonNumber() != ((Episodic) commonInfo).getSeasonNumber()) {
				nextPlayableQualifier = SEASON;
			}
		}
		String message = mContext.getString(R.string.binge_msg_recommend_similar_vod);
		// The countdown starts only for a consecutive item that is playable when this is not an
		// exit binge. Its first tick runs on the next loop pass and replaces the default message.
		// Otherwise a consecutive item gets the not-available wording, and a non-consecutive one
		// gets the missed-episode or similar-title message.
		if (mCurrentBingeObject.isConsecutive()) {
			if (isPlayable && !isExitBinge) {
				Message m = bingeHandler.obtainMessage(AUTO_PLAY_COUNTDOWN);
				final int arg = Math.min(AUTOPLAY_TIMEOUT, countdown - 1);
				m.arg1 = arg;
				bingeHandler.sendMessage(m);
			} else {
				message = mContext.getString(nextPlayableQualifier == EPISODE ?
						R.string.binge_msg_nt_next_episode_not_available :
						R.string.binge_msg_nt_next_season_not_available);
			}
		} else if (mCurrentBingeObject.isPreviousMissed()) {
			message = mContext.getString(R.string.binge_msg_nt_missing_episode);
		}
		mSuggestionTv.setText(message);
		playIcon.setVisibility(isPlayable ? View.VISIBLE : View.GONE);
		// Details are offered whenever the autoplay path is ruled out. So a consecutive, playable
		// item shown as an exit binge has only the play icon.
		detailsButton.setVisibility(!mCurrentBingeObject.isConsecutive() || !isPlayable ? View.VISIBLE : View.GONE);
		ConstraintLayout.LayoutParams cancelBtnParams = (ConstraintLayout.LayoutParams) mCancelButton.getLayoutParams();
		// The cancel button keeps its left spacing only beside a visible details button.
		cancelBtnParams.setMargins(detailsButton.getVisibility() == View.VISIBLE? leftMarginCancelBtn : 0, cancelBtnParams.topMargin, cancelBtnParams.rightMargin, cancelBtnParams.bottomMargin);
		mCancelButton.setLayoutParams(cancelBtnParams);

		DetailedInfoProvider infoProvider = sessionDataMgr.getInfoProvider();;
		String title = infoProvider.getSeasonEpisodeFullTitle(mContext, commonInfo);

		// fall back to the genre when there is no season/episode title
		if (TextUtils.isEmpty(title) && commonInfo instanceof Genre) {
			title = infoProvider.getGenre((Genre) commonInfo);
		}

		// An empty subtitle hides its view, so it takes no layout space.
		if (!TextUtils.isEmpty(title)) {
			mSubtitle.setVisibility(View.VISIBLE);
			mSubtitle.setText(title);
		} else {
			mSubtitle.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(commonInfo.getDescription())) {
			mDescription.setVisibility(View.VISIBLE);
			mDescription.setText(commonInfo.getDescription());
		} else {
			mDescription.setVisibility(View.GONE);
		}

		// Bringing the view forward first keeps it above sibling views while it slides in.
		mBingeView.bringToFront();
		mBingeView.startAnimation(mEntranceAnimation);
		mBingeView.setVisibility(View.VISIBLE);

		String contentType = AnalyticsEventListenerImpl.getContentType(commonInfo);
		// The screen name is "BingeWatching", with "_" and the content type added when a type is
		// known.
		AnalyticsEventListenerImpl.screenPresented("BingeWatching"+ (contentType.isEmpty()? "" :  "_" + contentType));
	}

	private void setTitle(CommonInfo content) {
		// For VOD assets a non-empty series title replaces the item's own title.
		String title = content.getTitle();
		if (content instanceof VodAsset) {
			VodAsset vodAsset = (VodAsset) content;
			if (!TextUtils.isEmpty(vodAsset.getSeriesTitle())) {
				title = vodAsset.getSeriesTitle();
			}
		}
		mTitle.setText(title);
	}

	private void showPoster(final CommonInfo playableObj) {
		ConstraintLayout.LayoutParams ivParams = (ConstraintLayout.LayoutParams) mPosterIv.getLayoutParams();
		// The "H," prefix in ConstraintLayout's dimensionRatio makes the height follow the width;
		// episodic items get a different shape from the rest.
		if (UIUtils.isEpisodic(playableObj)) {
			ivParams.dimensionRatio = "H,0.564:1";
		} else {
			ivParams.dimensionRatio = "H,1:0.689";
		}
		// The poster loads just before the next draw, after layout has applied the new ratio. The
		// listener removes itself so it runs once. Returning false cancels that draw pass, and no
		// load happens if the view is hidden or has zero size.
		mPosterIv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mPosterIv.getViewTreeObserver().removeOnPreDrawListener(this);
				if (mPosterIv.isShown() && mPosterIv.getWidth() > 0 && mPosterIv.getHeight() > 0)
					UIUtils.loadBingePoster(playableObj, mPosterIv, mEdgeManager, hopes);
				return false;
			}
		});
	}

	/**
	 * Acts only on a shown panel with no animation or with the entrance animation; while the exit
	 * animation runs it returns false. A running entrance is cancelled first. The non-animated
	 * path calls the listener methods directly to stop the countdown, clear content and hide at
	 * once. It returns true when hiding was started.
	 */
	public boolean hide(boolean animated) {
		Animation animation = mBingeView.getAnimation();
		if (mBingeView.isShown()) {
			if (animation == null || animation.equals(mEntranceAnimation)) {
				if (animation != null && animation.equals(mEntranceAnimation) && !animation.hasEnded()) {
					animation.cancel();
				}
				if (animated) {
					mBingeView.startAnimation(mExitAnimation);
				} else {
					onAnimationStart(mExitAnimation);
					onAnimationEnd(mExitAnimation);
				}
				return true;
			}
		}
		return false;
	}

	public boolean isShown() {
		return mBingeView.isShown();
	}

	private void onAutoPlayTextTick(int seconds) {
		String secs = mContext.getResources().getQuantityString(R.plurals.num_seconds, seconds, String.valueOf(seconds));
		String msg = mContext.getResources().getString(nextPlayableQualifier == EPISODE ?
				R.string.binge_msg_nt_auto_play_episode :
				R.string.binge_msg_nt_auto_play_season, secs);

		// The accent colour goes on the last secs.length() characters. Example: a 30-character
		// message ending in "5 seconds" colours indices 21 to 30.
		int secStartIndex = msg.length() - secs.length();
		int secEndIndex = secStartIndex + secs.length();
		Spannable spannable = new SpannableString(msg);
		spannable.setSpan(new ForegroundColorSpan(accentColor), secStartIndex, secEndIndex, 0);

		mSuggestionTv.setText(spannable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.binge_play_iv:
				playNextContent();
				break;
			case R.id.binge_cancel_btn:
				hide(true);
				break;
			// Details are requested before the panel starts leaving; the exit animation does not
			// touch the player.
			case R.id.binge_show_details_btn:
				showDetails();
				hide(true);
				break;
		}
	}

	private void showDetails() {
		// Needs setPlayer to have run, since hlsPlayer is only set there.
		hlsPlayer.handlePipState();
		hlsPlayer.showAssetDetails(mCurrentBingeObject.getPlayableObject());
	}

	private void playNextContent() {
		// The null check makes repeated triggers harmless, such as a tap racing the final tick.
		// The field is cleared right after playback starts and again when the exit animation ends.
		if (mCurrentBingeObject != null) {
			hlsPlayer.abortOnboardingDemo();
			// Playback always starts from position 0.
			Playable content = (Playable) mCurrentBingeObject.getPlayableObject();
			playerListener.startPlayback(content, 0, false, false);
			hide(true);
			mCurrentBingeObject = null;
		}
	}

	/**
	 * Resets every field that showBinge fills, except the title and the view visibility.
	 */
	private void clearContent() {
		mCurrentBingeObject = null;
		mPosterIv.setImageDrawable(null);
		mSuggestionTv.setText("");
		mSubtitle.setText("");
		mDescription.setText("");
	}

	/**
	 * Supplies the objects used by the play and details paths; until it is called they are null.
	 */
	void setPlayer(MobilePlayer hlsPlayer, PlayerListener playerListener) {
		this.hlsPlayer = hlsPlayer;
		this.playerListener = playerListener;
	}

	/**
	 * Cutout insets are added on top of the padding captured in the constructor; the left and
	 * right sides take the insets alone.
	 */
	public void updateCutoutSpacing(int safeLeft, int safeTop, int safeRight, int safeBottom) {
		if(null != mBingeView)
			mBingeView.setPadding(safeLeft, safeTop + initialTopPadding,
				safeRight, safeBottom + initialBottomPadding);
	}

}
