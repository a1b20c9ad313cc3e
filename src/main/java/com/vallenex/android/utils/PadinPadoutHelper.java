/*
 * Converts playback positions in a recording that carries extra lead-in (padin) and trailing
 * (padout) time into times relative to the program itself. An instance holds the padin, padout and
 * total duration, and each setter recomputes where padout starts. getCurrentTime gives the
 * magnitude of the offset and getCurrentTimeSign its sign, so callers combine the two for display.
 * The static getPositionForProgress overloads pass down from an item to plain integers, pulling
 * position, duration and padding from the item, and the last one maps a padded position onto the
 * program range.
 */
package com.vallenex.android.utils;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.EpisodeItem;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.TvProgram;

import java.util.List;

public class PadinPadoutHelper {

    /**
     * Padding and max are in milliseconds. padoutStartMs is always max minus padout, clamped at 0,
     * kept current by calculatePadoutStart.
     */
    private long padinDurationMs = 0;
    private long padoutDurationMs = 0;
    private long maxDurationMs = 0;
    private long padinStartMs = 0;
    private long padoutStartMs = 0;

    public PadinPadoutHelper(long padinDurationMs, long padoutDurationMs, long maxDurationMs) {
        setValues(padinDurationMs, padoutDurationMs, maxDurationMs);
    }

    public void setValues(long padinDurationMs, long padoutDurationMs, long maxDurationMs) {
        this.padinDurationMs = padinDurationMs;
        this.padoutDurationMs = padoutDurationMs;
        this.maxDurationMs = maxDurationMs;
        calculatePadoutStart();
    }

    public void setPadin(long padinDurationMs) {
        this.padinDurationMs = padinDurationMs;
        calculatePadoutStart();
    }

    public void setPadout(long padoutDurationMs) {
        this.padoutDurationMs = padoutDurationMs;
        calculatePadoutStart();
    }

    public void setMax(long maxDurationMs) {
        this.maxDurationMs = maxDurationMs;
        calculatePadoutStart();
    }

    private void calculatePadoutStart() {
        padoutStartMs = Math.max(0, maxDurationMs - padoutDurationMs);
    }

    public long getPadin() {
        return padinDurationMs;
    }

    public long getPadout() {
        return padoutDurationMs;
    }

    public long getMax() {
        return maxDurationMs;
    }

    /**
     * Returns the time unchanged when there is no padding, or when padin plus padout fill the
     * whole duration. Otherwise it returns the distance to the nearest program edge. For example,
     * with max 3600000, padin 60000 and padout 120000, padout starts at 3480000. Time 30000 gives
     * 30000 (before the start), 100000 gives 40000, and 3500000 gives 20000 (past the end).
     */
    public long getCurrentTime(long time) {

        if (padinDurationMs <= 0 && padoutDurationMs <= 0 || padinDurationMs + padoutDurationMs >= maxDurationMs) {
            return time;
        }

        long padinEnd = padinStartMs + padinDurationMs;

        if (time < padinEnd) {
            return padinEnd - time; // negative time
        }

        if (time >= padinEnd && time <= padoutStartMs) {
            return time - padinEnd;
        }

        if (time > padoutStartMs) {
            return time - padoutStartMs; // positive time
        }

        return time;
    }

    /**
     * Uses the same bypass as getCurrentTime. "-" is shown only up to one second before padin
     * ends, so in the last second of padin the value shows with no sign. "+" is shown once time
     * passes padout start.
     */
    public String getCurrentTimeSign(long time) {

        if (padinDurationMs <= 0 && padoutDurationMs <= 0 || padinDurationMs + padoutDurationMs >= maxDurationMs) {
            return "";
        }

        long padinEnd = padinStartMs + padinDurationMs;

        if (time <= padinEnd - 1000) {
            return "-";
        }

        if (time > padoutStartMs) {
            return "+";
        }

        return "";
    }

    /**
     * Program length without padding, e.g. 3600000 - 60000 - 120000 = 3420000; it returns the full
     * max when the bypass case applies.
     */
    public long getProgramDuration() {
        if (padinDurationMs <= 0 && padoutDurationMs <= 0 || padinDurationMs + padoutDurationMs >= maxDurationMs) {
            return maxDurationMs;
        }
        return maxDurationMs - padinDurationMs - padoutDurationMs;
    }

    /**
     * Returns actual playback position for playback progress (value in progress bar)
     *
     * @param progress value in progress bar
     * @return actual playback position
     */
    public static int getPositionForProgress( CommonInfo info, int progress) {
        // Non-playable items use progress unchanged; playable items take the item's own position
        // and continue down the overload chain.
        final int position;
        if (info instanceof Playable) {
            final Playable playable = (Playable)info;
            position = getPositionForProgress(info, playable.getPosition(), progress);
        } else {
            position = progress;
        }
        return position;
    }

    /**
     * Returns actual playback position for playback progress (value in progress bar)
     *
     * @param progress value in progress bar
     * @return actual playback position
     */
    public static int getPositionForProgress(CommonInfo info, int position, int progress) {
        final int currentPosition;
        if (info instanceof Playable) {
            final Playable playable = (Playable)info;
            currentPosition = getPositionForProgress(info, position, playable.getDuration(), progress);
        } else {
            currentPosition = progress;
        }
        return currentPosition;
    }

    /**
     * Returns actual playback position for playback progress (value in progress bar)
     *
     * @param progress value in progress bar
     * @return actual playback position
     */
    public static int getPositionForProgress( CommonInfo info, int position, int duration, int progress) {
        // A TV program that is currently running ignores padding. A playable item's own padin and
        // padout take precedence. An episode otherwise uses the padding of the first playable
        // resource of its main source. With no padding found, progress is returned unchanged.
        int currentPosition = progress;
        if( info instanceof TvProgram && ((TvProgram)info).isCurrentlyRunning() )
            return currentPosition;
        else if( info instanceof Playable ) {
            final int padin = ((Playable)info).getPadin();
            final int padout = ((Playable)info).getPadout();
            if (padin != 0 || padout != 0) {
                currentPosition = getPositionForProgress(position, duration, padin, padout);
                return currentPosition;
            }
        }
        if( info instanceof EpisodeItem )
        {
            final EpisodeItem episodeItem = (EpisodeItem)info;
            final List<PlayableResource> resources = episodeItem.getMainSource().getPlayableResources();
            if(resources!=null && !resources.isEmpty()){
                final PlayableResource resource = resources.get(0);
                if(resource != null){
                    final int padin = resource.getPadin();
                    final int padout = resource.getPadout();
                    if (padin != 0 || padout != 0) {
                        currentPosition = getPositionForProgress(position, duration, padin, padout);
                        return currentPosition;
                    }
                }
            }
        }
        return currentPosition;
    }

    /**
     * position is on the padded timeline and duration is the unpadded program length. With padin
     * 60, padout 30 and duration 600, position 45 gives 0 and 700 (≥ 660) gives 600. Position 300
     * gives the rounded value of 240.
     */
    public static int getPositionForProgress( int position, int duration, int padin, int padout) {
        int currentPosition = position;
        if( padin > 0 && position <= padin) {
            currentPosition = 0;
        }
        else if( padout > 0 && position >= (duration+padin))
            currentPosition = duration;
        else
            currentPosition = DetailedInfoProvider.roundProgressDuration(position - padin);
        return currentPosition;
    }

    /**
     * Returns actual playback start position (resume playback position)
     *
     * @param info The item that is going to played
     * @param resource Wheter there is an resource that will be used
     * @param startPosition Position given in playlist option.
     * @return actual playback start position
     */
    public static int getPlaybackStartPosition(CommonInfo info, PlayableResource resource, int startPosition) {
        // Only a zero start on a playable item with a resource is moved to the resource's padin,
        // so playback begins where the program begins; an explicit start position is kept.
        int actualStart = startPosition;
        if (info instanceof Playable && resource != null && startPosition == 0) {
            int padinMs = resource.getPadin();
            actualStart = padinMs;
        }
        return actualStart;
    }

    /**
     * Returns default playback start position (resume playback position)
     *
     * @param resource Wheter there is an resource that will be used
     * @return actual playback start position
     */
    public static int getDefaultStartTime(PlayableResource resource) {
        return (resource != null) ? resource.getPadin() : 0;
    }

    /**
     * Scales the playable item's padin by 1000; non-playable items have no padin.
     */
    public static long getPadinMs(CommonInfo info) {
        if (info instanceof Playable) {
            return ((Playable) info).getPadin() * 1000;
        } else {
            return 0;
        }
    }

}
