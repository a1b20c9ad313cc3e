/*
 * Wraps a playable item as a mutable copy that tracks its position and how long it has been
 * watched, and serves its stream as playback resources. Copies are made through setPlayable, which
 * both the Playable copy constructor and clone use. When the source is one of several known types,
 * from uses that type's own copy constructor instead. Watch time is kept in milliseconds in
 * watchedDuration, grows with each startPlayback then stopPlayback pair, and is reported in whole
 * seconds. The resource list is built lazily from the URL, encryption and padding fields the first
 * time any resource is requested.
 */
package com.vallenex.android;

import com.vallenex.android.backoffice.tv.ItvChannelObject;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableCopy;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.PlayableUnit;
import com.vallenex.android.interfaces.impl.PlayableImpl;
import com.vallenex.android.interfaces.impl.PlayableResourceImpl;
import com.vallenex.android.offline.OfflineAssetObject;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class ItvPlayableObject extends ItvCommonObject implements PlayableCopy, Cloneable
{
    private int position;
    private boolean trickplay;
    private String playableId;

    private String playbackUrl;
    private boolean encrypted;
    private String encryptionType;
    private String analyticsObjectId;
    private String analyticsSubObjectId;
    private String externalId;
    private int streamDuration;
    private int padin;
    private int padout;
    /**
     * -1 means no playback is running; stopPlayback adds elapsed time only while this is positive.
     */
    private long startTime; // mSec
    //Watched duration of the stream. Should be accessed by stop or start functions or through getPlaybackDuration()
    private int watchedDuration;
    /**
     * Filled once by getMultiplePlayableResources and reused after that, so changes to the URL or
     * encryption made after the first resource lookup do not reach it.
     */
    private final ArrayList<PlayableResource> mMultipleResources = new ArrayList<PlayableResource>();
    private String title;
    private boolean ignoreTuneInDelay;
    private boolean bookmarkSupported;
    private String legacyId;

    public ItvPlayableObject(ItvObjectType type)
    {
        super(type);
    }

    public ItvPlayableObject(ItvJSONParser<?> parser, JSONObject json)
    {
        super(parser, json);
    }

    /**
     * Builds a bare playable from a URL and a position; -1 marks start time, watched duration and
     * stream duration as unset, and trickplay starts allowed.
     */
    public ItvPlayableObject(String url, int position)
    {
        setUri(url);
        this.position = position;
        this.trickplay = true;
        this.playableId = null;
        this.startTime = -1;
        this.watchedDuration = -1;
        this.analyticsObjectId = null;
        this.analyticsSubObjectId = null;
        this.streamDuration = -1;
        this.legacyId = null;
        this.externalId = null;
    }

    public ItvPlayableObject(Playable to)
    {
        setPlayable(to);
    }

    public void setPlaybackUrl(String playbackUrl)
    {
        this.playbackUrl = playbackUrl;
    }

    @Override
    public int getPosition()
    {
        return position;
    }

    @Override
    public String getPlayableId()
    {
        return playableId;
    }

    /**
     * Declared final because the copy constructor calls it, so subclasses cannot change what runs
     * during construction. Fields from the default resource are taken only when the source has
     * one, and start time and watched duration only when the source is a PlayableCopy.
     */
    @Override
    public final void setPlayable(Playable to)
    {
        setUri( to.getUri() );
        PlayableResource resource = to.getDefaultPlayableResource();

        position = to.getPosition();
        trickplay = to.isTrickplayAllowed();
        playableId = to.getPlayableId();
        setParentallyRestrictedUnit(to.getParentallyRestrictedUnit());
        setTitle(to.getTitle());
        analyticsObjectId = to.getAnalyticsObjectId();
        analyticsSubObjectId = to.getAnalyticsSubObjectId();
        externalId = to.getExternalId();

        if(resource != null) {
            playbackUrl = resource.getPlaybackUrl();
            encrypted = resource.isEncrypted();
            encryptionType = resource.getEncryptionType();
        }
        this.bookmarkSupported = to.isBookmarkSupported();
        setExternalSourceType(to.getExternalSourceType());
        if (to instanceof PlayableCopy) {
            PlayableCopy playableCopy = (PlayableCopy) to;
            startTime = playableCopy.getPlaybackStartTime();
            // The source reports seconds while this object stores milliseconds, so 42 seconds
            // becomes 42000.
            watchedDuration = playableCopy.getPlaybackDuration() * 1000;
        }
        streamDuration = to.getDuration();
        padin = to.getPadin();
        padout = to.getPadout();
        legacyId = to.getLegacyId();
    }

    /**
     * Creates precise copy of {@link com.vallenex.android.interfaces.Playable} object instance.
     * Please consider {@code ItvPlayableObject} limitation of copying of {@code PlayableCopy} attributes.
     */
    public static Playable from(Playable to){
        // Each listed type is rebuilt with its own copy constructor; anything else falls back to
        // the generic copy, which keeps only what setPlayable reads.
        if (to instanceof ItvChannelObject) {
            return new ItvChannelObject((ItvChannelObject) to);
        } else if (to instanceof ItvTvAssetObject) {
            return new ItvTvAssetObject((ItvTvAssetObject) to);
        } else if (to instanceof OfflineAssetObject) {
            return new OfflineAssetObject((OfflineAssetObject) to);
        } else if (to instanceof ItvVodAssetObject) {
            return new ItvVodAssetObject((ItvVodAssetObject) to);
        } else if (to instanceof SingleRecording) {
            return new SingleRecording((SingleRecording) to);
        }
        return new ItvPlayableObject(to);
    }

    @Override
    public boolean isTrickplayAllowed()
    {
        return trickplay;
    }

    @Override
    public void setPosition(int pos)
    {
        ItvLog.d("Anal Playable","Object set position to " + pos);
        position = pos;
    }

    @Override
    public ItvPlayableObject clone() {
        // Goes through setPlayable, so the clone holds only the fields that method copies;
        // ignoreTuneInDelay starts false and the resource list is rebuilt on first use.
        return new ItvPlayableObject(this);
    }

    @Override
    public long getPlaybackStartTime() {
        return startTime;
    }

    @Override
    public int getPlaybackDuration() {
        // Integer division drops the remainder, so 2500 ms is reported as 2 seconds.
        return watchedDuration / 1000;
    }

    @Override
    public void startPlayback() {
        // Calling this again without stopPlayback moves the start forward, so only time since the
        // last call is counted.
        startTime = System.currentTimeMillis();
        ItvLog.d("Anal_playable stop playback", "start called");
    }

    @Override
    public void stopPlayback() {
        // A stop without a matching start, or a second stop, leaves the total unchanged. Example:
        // a start at 10000 ms and a stop at 12500 ms add 2500 and reset startTime to -1.
        if (startTime > 0) {
            long now = System.currentTimeMillis();
            watchedDuration += (int)(now - startTime);
            startTime = -1;
            ItvLog.d("Anal_playable stop playback", "stop called " + watchedDuration);
        } else {
            ItvLog.d("Anal_playable stop playback", "stop called without start");
        }
    }

    public boolean hasPlaybackUrl()
    {
        // Both null and the empty string count as having no URL.
        return playbackUrl != null && !playbackUrl.equals("");
    }

    @Override
    public String getAnalyticsObjectId()
    {
        return analyticsObjectId;
    }

    @Override
    public String getLegacyId() {
        return legacyId;
    }

    @Override
    public boolean isBookmarkSupported()
    {
        return bookmarkSupported;
    }

    @Override
    public String getAnalyticsSubObjectId() {
        return analyticsSubObjectId;
    }

    @Override
    public String getExternalId() {
        return externalId;
    }

    @Override
    public boolean isPlaybackDenied(PlayableUnit.DeniedPlatform platform) {
        return false;
    }

    @Override
    public PlayableResource getDefaultPlayableResource() {
        return PlayableImpl.getDefaultPlayableResource(getMultiplePlayableResources());
    }

    @Override
    public PlayableResource getPlayableResource(PlayableResource.Protocol protocol, int deviceClass) {
        return PlayableImpl.getPlayableResource(protocol, getMultiplePlayableResources(), deviceClass);
    }

    @Override
    public ArrayList<PlayableResource> getMultiplePlayableResources() {
        // Builds a single HLS resource from the current fields when the list is empty; the default
        // and protocol lookups above both go through here, so either one triggers the build.
        if(mMultipleResources.size() == 0) {
            PlayableResourceImpl p = new PlayableResourceImpl(encrypted, PlayableResource.Protocol.HLS, playbackUrl, analyticsSubObjectId, encryptionType, padin, padout, false);
            mMultipleResources.add(p);
        }
        return mMultipleResources;
    }

    public void setEncryption(boolean encrypted) {
        this.encrypted = encrypted;
    }
    public void setEncryptionType(String encryptionType) {
        this.encryptionType = encryptionType;
    }

    @Override
    public int getDuration() {
        return streamDuration;
    }
    public void setDuration(int duration) {
        streamDuration = duration;
    }

    public void setWatchedDuration(int watchedDuration) {
        this.watchedDuration = watchedDuration;
    }

    @Override
    public int getPadin()
    {
        return padin;
    }

    @Override
    public int getPadout()
    {
        return padout;
    }

    public boolean isIgnoreTuneInDelay() {
        return ignoreTuneInDelay;
    }

    public void setIgnoreTuneInDeley(boolean ignoreTuneInDelay) {
        this.ignoreTuneInDelay = ignoreTuneInDelay;
    }

    @Override
    public boolean isPlayableDirectly()
    {
        return true;
    }

    @Override
    public boolean isTechnicallyPlayable()
    {
        return true;
    }
    @Override
    public boolean isWatched() {
        return false;
    }

    @Override
    public int getEndCreditsDuration()
    {
        return 0;
    }
    @Override
    public void setPlayableUnit(PlayableUnit parent) { }

    @Override
    public PlayableUnit getPlayableUnit()
    {
        return null;
    }

    /**
     * Positions closer together than this count as the same bookmark.
     */
    private static final int BOOKMARK_THRESHOLD = 5;

    /**
     * Two nulls match and a single null does not; otherwise the positions must differ by less than
     * BOOKMARK_THRESHOLD and the URIs must be equal, so 100 and 104 match but 100 and 105 do not.
     */
    public static boolean bookmarkEquals(Playable playable1, Playable playable2) {
        if (playable1 == null && playable2 == null) {
            return true;
        }

        if (playable1 == null || playable2 == null) {
            return false;
        }

        return Math.abs(playable1.getPosition() - playable2.getPosition()) < BOOKMARK_THRESHOLD
                && playable1.getUri().equals(playable2.getUri());
    }
}
