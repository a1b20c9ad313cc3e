package com.vallenex.android.interfaces;

/** Playmode is enumeration of all possible video-producing actions while in video context
 */
public enum PlayMode {
    /**Not stoppable - player cannot be stopped with user action
     */
    RESTART_TV, /** Not pausable but stoppable - pause command is disabled
     */
    CUTV, /** All actions except seek are enabled (possibly)
     */
    VOD, /** Limited action, no pause/resume, no seek, no backward seek
     */
    TRAILER, LIVE, /** Recording action set
     */
    RECORDING, /** Network-pausable Live TV, pause - rewind actions
     */
    NPLT, UNKNOWN; /**
     * Those are commands to the UI to achieve our behavior. Those are not Playback commands
     */
    public static final int POSITION_RESUME_RESTART_TV = -1;
    /**
     * Negative positions are UI instructions, not times, so they must not be treated as seconds.
     */
    public static final int POSITION_RESUME_ANY = -2;
    public static final int POSITION_NETWORK_PAUSE_LTV = -3;
    /**
     * Zero means join live TV rather than the start of the content.
     */
    public static final int POSITION_LIVE_TV = 0;

    /** forms default playmode for player, based on program details
     * @param info tells on program type/
     * @return program-specific default enumeration value*/
    public static PlayMode getDefault(CommonInfo info)
    {
        // With no info, catch-up mode is used by default.
        if (info == null)
            return CUTV;

        switch (info.getType())
        {
            case VOD_SEASON:
            case VOD_SERIES:
            case ASSET:
                return VOD;

            case LIVE_TV:
            case LIVE_CHANNEL:
            case TV_CHANNEL:
                return LIVE;

            case TV_SCHEDULE:
                // A schedule entry running now can be restarted; past or future entries fall back
                // to catch-up.
                return info instanceof TvProgram &&
                        ((TvProgram) info).isCurrentlyRunning()?RESTART_TV:CUTV;
            // Every other type, including new ones, falls back to catch-up.
            default:
                return CUTV;
        }
    }
}
