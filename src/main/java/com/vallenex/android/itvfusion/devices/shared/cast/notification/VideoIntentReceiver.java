/*
 * Handles the broadcast intents sent by the cast notification's controls. The stop action
 * unselects the media route and stops VideoCastNotificationService. The toggle action, or a
 * play/pause media-button press, switches playback between play and pause through a media
 * controller built from the router's session token. togglePlayback reads the controller field, so
 * onReceive must set that field first. Actions that match no case are ignored.
 */
package com.vallenex.android.itvfusion.devices.shared.cast.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.mediarouter.media.MediaRouter;

import com.vallenex.android.utils.ItvLog;

public class VideoIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "VideoIntentReceiver";

    /**
     * Holds the controller that togglePlayback uses. It is null when the router had no session
     * token at the last broadcast, and then togglePlayback does nothing.
     */
    private MediaControllerCompat mediaControllerCompat;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // An intent without an action cannot match any case, so it is dropped before the router is
        // looked up.
        if (action == null) {
            return;
        }
        MediaRouter router = MediaRouter.getInstance(context);
        // A new controller is built on every broadcast that finds a session token, so
        // togglePlayback always acts on the router's current session token rather than one captured earlier.
        mediaControllerCompat = router.getMediaSessionToken() == null
                ? null : new MediaControllerCompat(context, router.getMediaSessionToken());
        switch (action) {
            case "com.google.android.libraries.cast.companionlibrary.action.stop":
                ItvLog.d(TAG, "Calling stopApplication from intent");
                router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                context.stopService(new Intent(context, VideoCastNotificationService.class));
                break;
            case "com.google.android.libraries.cast.companionlibrary.action.toggleplayback":
                togglePlayback();
                break;
            case Intent.ACTION_MEDIA_BUTTON:
                // Media-button broadcasts that carry no key event extra, or no extras bundle at
                // all, are ignored.
                if (!intent.hasExtra(Intent.EXTRA_KEY_EVENT) || intent.getExtras() == null) {
                    return;
                }
                KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                // Only the down half of a key press is handled, so one press toggles playback once
                // instead of twice (once for down, once for up).
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyEvent.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            togglePlayback();
                            break;
                    }
                }
                break;
        }
    }

    private void togglePlayback() {
        if (mediaControllerCompat == null) {
            return;
        }
        PlaybackStateCompat playbackState = mediaControllerCompat.getPlaybackState();
        // A missing playback state counts as not playing, so the toggle sends play. Any state
        // other than STATE_PLAYING, such as paused or buffering, also sends play.
        boolean isPlaying = playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;
        if (isPlaying) {
            mediaControllerCompat.getTransportControls().pause();
        } else {
            mediaControllerCompat.getTransportControls().play();
        }
    }
}
