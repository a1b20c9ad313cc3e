package com.vallenex.android.multiscreen;

import com.vallenex.android.interfaces.CommonInfo;

public class MseBundle {
	
	// Item to play
	public final CommonInfo playback;
	// Markpoint
	public final int position;	
	// Who initiated the command
	public final ItvScreenDevice commandSource;
	// Current command id 
	public final Integer commandId;
	// Whether to notify the stop listener or not
	public final boolean notifyStopListener;
	// Whether to force getting the playable or not
	public final boolean forceGet;
	// Whether to skip error processing
	public final boolean skipErrorProcessing;
	// Callbacks for operations with this object
	public final PlaybackCallbacks playbackCallbacks;
	
	/**
	 * Helper constructor that notifies the stop listener and does not force getting the playable
	 * 
	 * @param cinfo
	 * @param ms
	 * @param isd
	 * @param cmdId
	 */
	public MseBundle(CommonInfo cinfo, int ms, ItvScreenDevice isd, Integer cmdId) {
		// Defaults: the stop listener is notified and the playable is not fetched by force.
		this(cinfo, ms, isd, cmdId, true, false);
	}
	
	public MseBundle(CommonInfo cinfo, int ms, ItvScreenDevice isd, Integer cmdId, boolean kicked) {
		this(cinfo, ms, isd, cmdId, kicked, false);
	}

	/**
	 * Error processing stays enabled and no callbacks are attached; only the eight-argument
	 * constructor sets these two.
	 */
	public MseBundle(CommonInfo cinfo, int ms, ItvScreenDevice isd, Integer cmdId, boolean kicked, boolean getPlayable) {
		this.playback = cinfo;
		this.position = ms;
		this.commandSource = isd;
		this.commandId = cmdId;
		this.notifyStopListener = kicked;
		this.forceGet = getPlayable;
		this.skipErrorProcessing = false;
		this.playbackCallbacks = null;
	}
	
	public MseBundle(CommonInfo cinfo, int ms, ItvScreenDevice isd, Integer cmdId, boolean kicked, boolean getPlayable, boolean skipErrorProcessing, PlaybackCallbacks listener) {
		this.playback = cinfo;
		this.position = ms;
		this.commandSource = isd;
		this.commandId = cmdId;
		this.notifyStopListener = kicked;
		this.forceGet = getPlayable;
		this.skipErrorProcessing = skipErrorProcessing;
		this.playbackCallbacks = listener;
}	
	/**
	 * Determines if this command is actually used to enforce parental control checks
	 * 
	 * @return whether this command is actually for enforcement
	 */
	public boolean isParentalRecheck() {
		// Command id 9 marks a parental control recheck. valueOf/equals also works when commandId
		// is null and then returns false.
		return Integer.valueOf(9).equals(commandId);
	}
	
	public static interface PlaybackCallbacks{
		void onError(Exception e);
	}
	
	
}
