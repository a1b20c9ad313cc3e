package com.vallenex.android.interfaces;

import java.util.ArrayList;

/**
 * Flags a class as representing a Playable entity.
 * This interface defines the set of actions that an app may perform on any class
 * that is playable.
 */
public interface Playable extends CommonInfo, PlayableUnit {

    /**
     * Determines whether this object can be played back.
     *
     * @return  boolean whether this object can be played back.
     */
    default boolean isTechnicallyPlayable() {
        // Calls the unit interface's own default directly, not the held unit.
        return PlayableUnit.super.isTechnicallyPlayable();
    }

    /**
     * When the Playable is working as a "bookmark," the current position
     * (in seconds) is stored here for future retrieval.
     *
     * @param seconds The position in seconds
     */
    @Override
    default void setPosition(int seconds) {
        // All defaults below forward to the playable unit, so getPlayableUnit must not return null
        // before they are called.
        getPlayableUnit().setPosition(seconds);
    }

    /**
     * Gets the "bookmark" position.
     *
     * @return  int    the position in seconds.
     */
    @Override
    default int getPosition() {
        return getPlayableUnit().getPosition();
    }

    /**
     * Gets the backoffice ID for the Playable content associated with this object.
     *
     * @return  string representing backoffice ID
     */
    @Override
    default String getPlayableId() {
        return getPlayableUnit().getPlayableId();
    }

    /**
     * Sets the playable content.
     *
     * @param playable  The playable content.
     */
    @Override
    default void setPlayable(Playable playable) {
        getPlayableUnit().setPlayable(playable);
    }


    /**
     * Determines whether the Playable may be scrubbed.
     *
     * @return  true if Playable may be scrubbed, false if Playable never expects a scrubbing operation.
     */
    @Override
    default boolean isTrickplayAllowed() {
        return getPlayableUnit().isTrickplayAllowed();
    }

    /**
     * Determines whether the Playable may be played back with the given platform.
     *
     * @return  boolean true if this Playable object may not be played on this device
     */
    @Override
    default boolean isPlaybackDenied(PlayableUnit.DeniedPlatform platform) {
        return getPlayableUnit().isPlaybackDenied(platform);
    }

    /**
     * Returns the ID used for tracking analytics on this Playable.
     *
     * @return  String         that uniquely identifies the Playable object being used.
     */
    @Override
    default String getAnalyticsObjectId() {
        return getPlayableUnit().getAnalyticsObjectId();
    }

    /**
     * Indicates "legacy" ID.
     *
     * @return  String resource id
     */
    @Override
    default String getLegacyId() {
        return getPlayableUnit().getLegacyId();
    }

    /**
     * Indicates whether bookmarks are supported.
     *
     * @return boolean value indicating whether bookmarks are supported.
     */
    @Override
    default boolean isBookmarkSupported() {
        return getPlayableUnit().isBookmarkSupported();
    }

    /**
     * Returns whether the Playable object can be played directly.
     *
     * @return true if Playable object can be played directly without the validation
     */
    @Override
    default boolean isPlayableDirectly() {
        return getPlayableUnit().isPlayableDirectly();
    }

    /**
     * Gets the default playable resource for this Playable object.
     *
     * @return  PlayableResource that should be used for Playable
     */
    @Override
    default PlayableResource getDefaultPlayableResource() {
        return getPlayableUnit().getDefaultPlayableResource();
    }

    /**
     * Retrieves a playable resource based on the protocol and index requested.
     *
     * @param protocol  The Protocol desired.
     * @param index     The index of the resource.
     * @return  PlayableResource found, or null.
     */
    @Override
    default PlayableResource getPlayableResource(PlayableResource.Protocol protocol, int index) {
        return getPlayableUnit().getPlayableResource(protocol, index);
    }

    /**
     * Returns the list of multiple playable resources.
     *
     * @return  ArrayList<PlayableResource>
     */
    @Override
    default ArrayList<PlayableResource> getMultiplePlayableResources() {
        return getPlayableUnit().getMultiplePlayableResources();
    }


    /**
     * Determines whether the user has watched the Playable.
     *
     * @return  boolean whether Playable has been watched by the user.
     */
    @Override
    default boolean isWatched() {
        return getPlayableUnit().isWatched();
    }

    /**
     * Sets the user's watched status.
     *
     * @param watched Boolean representing whether the user has watched this Playable.
     */
    @Override
    default void setIsWatched(boolean watched) {
        getPlayableUnit().setIsWatched(watched);
    }

    /**
     *  Duration of the ending credits.
     *
     * @return int resource value.
     */
    @Override
    default int getEndCreditsDuration() {
        return getPlayableUnit().getEndCreditsDuration();
    }

    /**
     * Duration of a Playable.
     *
     * @return  int resource value for this Playable
     */
    @Override
    default int getDuration() {
        return getPlayableUnit().getDuration();
    }

    /**
     * Padding before the content, added to the total in getDurationWithPads.
     */
    @Override
    default int getPadin() {
        return getPlayableUnit().getPadin();
    }

    /**
     * Padding after the content, added to the total in getDurationWithPads.
     */
    @Override
    default int getPadout() {
        return getPlayableUnit().getPadout();
    }

    /**
     * Duration plus both pads, all in the same unit; for example 3600 + 60 + 120 gives 3780.
     */
    default int getDurationWithPads() {
        return getDuration() + getPadin() + getPadout();
    }


    /**
     * The unit that holds the playback data all the defaults above delegate to.
     */
    PlayableUnit getPlayableUnit();

    void setPlayableUnit(PlayableUnit playableUnit);
}
