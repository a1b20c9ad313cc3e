/*
 * Declares the callback contract through which a player reports playback lifecycle events and
 * gestures to its host, and through which it can ask the host to start playing a CommonInfo.
 */
package com.vallenex.android.itvfusion.devices.shared.players;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.PlayableCopy;
import com.vallenex.android.interfaces.PlayableResource;

public interface PlayerListener {

    public void onStop(PlayableCopy playable, CommonInfo resource, PlayMode mode, boolean exitPlayer, boolean toNext, boolean positionLesIsChecked, int pos);

    public void onStartPlayback(PlayableCopy playable, PlayMode mode, boolean isFromPip);

    public void onPlayerStopEvent(final PlayableCopy playable, final PlayMode mode, boolean isPrerollOrAd, long currentPosition);

    void onSeek(PlayableCopy playable, PlayMode mode, boolean useTrickplay, int position);

    void onPause(PlayableCopy playable, PlayMode mode);

    void onFinish(final PlayableCopy playable, final PlayMode mode);

    /**
     * The gesture arrives as a bare int code, so the implementer and the caller must agree on its
     * values.
     */
    void onGesture(int gestureType);

    /**
     * The only member that requests an action instead of reporting an event.
     */
    void startPlayback(CommonInfo commonInfo, int resumePosition, boolean useTrickplay, boolean restartOnFail);

    void onError(final PlayableCopy playable, final PlayableResource resource, final PlayMode mode, final int errorCode, final Exception e);
}
