/*
 * An episode available from several sourced programs; getSource chooses one of them to treat as
 * its source.
 */
package com.vallenex.android.interfaces;

import com.vallenex.android.backoffice.tv.ItvSourcedProgramObject;

import java.util.Objects;

public interface TvEpisode extends NumberedItem, MultipleSources, Episodic
{
    String getSeasonUri();

    /**
     * Example: sources are channel 1 at 100 and channel 2 at 200, and the main source is channel 2
     * at 200, so the second source is returned. A main source on channel 3 returns the first
     * source. getMainSource() must be non-null whenever sources exist.
     */
    default TvProgram getSource()
    {
        ItvSourcedProgramObject[] sources = getSources();
        if (sources.length == 0)
        {
            return null;
        }
        else
        {
            for (ItvSourcedProgramObject program: sources)
            {
                // The channel ids are compared by value, so two equal strings that are different
                // objects match.
                if (Objects.equals(program.getChannelId(), getMainSource().getChannelId()) &&
                    program.getStartDateTime() == getMainSource().getStartDateTime())
                {
                    return program;
                }
            }
            return sources[0];
        }
    }

}
