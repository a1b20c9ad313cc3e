/*
 * Declares the playback side of an item: choosing a resource by protocol and encryption, bookmark
 * position, watched state, durations, pads, and whether trickplay or a given platform is allowed.
 * The string constants are keys prefixed with "PlayableUnit.". DeniedPlatform maps a screen type
 * to the platform passed to isPlaybackDenied. The Encryption int values constrain the encryption
 * argument of getPlayableResource.
 */
package com.vallenex.android.interfaces;

import android.os.Parcelable;

import androidx.annotation.IntDef;

import com.vallenex.android.constants.ItvScreenType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 *  Default interface for playable units
 */

public interface PlayableUnit extends Parcelable
{
    /* Conjoined ItvPlayableObject fields */
    String PLAYABLE_ID = "PlayableUnit.playable_id";
    String MULTIPLE_RESOURCES = "PlayableUnit.multiple_playback_resources";
    String BOOKMARK_POSITION = "PlayableUnit.position";
    String BOOKMARK_POSITION_NEW = "PlayableUnit.bookmark_position";
    String TRICKPLAY_ALLOWED = "PlayableUnit.trickplay_allowed";
    String DENIED_PLATFORMS = "PlayableUnit.denied_platforms";
    String IS_WATCHED = "PlayableUnit.is_watched";
    String END_CREDITS_LIMIT = "PlayableUnit.end_credits_limit";
    String ANALYTICS_OBJECT_ID = "PlayableUnit.analytics_object_id";
    String LEGACY_ID = "PlayableUnit.legacy_id";

    enum DeniedPlatform
    {
        cloud_client, phone, STB, tablet, stationary;
        /**
         * iPhone and Android phone both map to phone, and iPad and Android tablet both map to
         * tablet. Any other screen type returns null, and no screen type yields cloud_client.
         */
        public static DeniedPlatform getByScreenType(ItvScreenType screenType) {
            switch (screenType) {
                case IPHONE:
                case ANDROID_PHONE: return phone;
                case ANDROID_STATIONARY: return stationary;
                case IPAD:
                case ANDROID_TABLET: return tablet;
                case STB: return STB;
            }
            return null;
        }
    }

    /**
     * An exception for a restricted/denied {@code Playable}
     */
    class PlaybackDeniedException extends Exception {}

    /**
     * SOURCE retention means this annotation only guides lint checks on callers; at runtime the
     * argument is a plain int of 1, 2 or 3.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ENCRYPTED, CLEAR, PREFER_ENCRYPTED})
    @interface Encryption {}

    int ENCRYPTED = 1;
    int CLEAR = 2;
    int PREFER_ENCRYPTED = 3;

    // All the relevant Playable fields that MUST be optional
    String getPlayableId();
    ArrayList<PlayableResource> getMultiplePlayableResources();
    PlayableResource getDefaultPlayableResource();
    PlayableResource getPlayableResource(PlayableResource.Protocol protocol, @Encryption int encryption);
    int getPosition();
    boolean isWatched();
    void setIsWatched(boolean b);
    int getDuration();
    int getDurationWithPads();
    int getEndCreditsDuration();
    String getAnalyticsObjectId();
    int getPadin();
    int getPadout();

    /**
     * True whenever a default resource exists, whatever its protocol.
     * Protocol.isTechnicallyPlayable differs: it accepts only the HLS and APP names.
     */
    default boolean isTechnicallyPlayable()
    {
        return getDefaultPlayableResource() != null;
    }

    boolean isPlayableDirectly();
    boolean isBookmarkSupported();
    boolean isTrickplayAllowed();
    boolean isPlaybackDenied(DeniedPlatform platform);
    String getLegacyId();

    void setPosition(int bookmark);
    void setPlayable(Playable p);

    /**
     * Clone the {@code Playable} instance into a new instance.
     * @return a clone of the instance
     */
    Playable clone();
}
