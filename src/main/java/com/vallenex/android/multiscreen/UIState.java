/*
 * Holds the last UI state: the displayed child, play mode, playable, text display and mute flag.
 * It has no logic.
 */
package com.vallenex.android.multiscreen;

import com.vallenex.android.TrackUtils;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;

public class UIState {

	public static enum EasState {
		SIGNAL, SWITCH, OFF
	}

	public int lastDisplayedChild;
	public PlayMode lastPlayMode;
	public CommonInfo lastPlayable;
	public TrackUtils.ShowText showText;
	public boolean isPlayerMuted;

}
