/*
 * Contract for objects exposing a channel together with a TvProgram returned as its schedule.
 */
package com.vallenex.android.interfaces;

public interface ChannelScheduleCarrier {
    TvChannel getChannel();
    TvProgram getSchedule();
}
