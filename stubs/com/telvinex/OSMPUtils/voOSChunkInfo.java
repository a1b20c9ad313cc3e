// Stand-in for the player SDK: a media chunk as the native engine describes it.
package com.telvinex.OSMPUtils;

import com.telvinex.OSMPPlayer.VOOSMPType;

public interface voOSChunkInfo {
    int Type();
    String RootUrl();
    String Url();
    long StartTime();
    long Duration();
    long TimeScale();
    VOOSMPType.VO_OSMP_STREAMING_ERROR_TYPE ErrorType();
    int ErrorCode();
    long ChunkID();
    long DownloadTime();
    long DownloadSize();
    int Bitrate();
    int PeriodSequenceNumber();
}
