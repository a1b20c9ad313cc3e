/*
 * Declares the one call a player offers for attaching an SSAIListener.
 */
package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayerImpl.OSMPSSAI.SSAIListener;

public interface VOCommonPlayerSSAI {

    void setSSAIListener(SSAIListener ssaiListener);
}
