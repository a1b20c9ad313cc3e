// Stand-in for the player SDK: DRM verification data handed to the engine or the downloader.
package com.telvinex.OSMPPlayer;

public class VOOSMPVerificationInfo {
    private int mDataFlag;
    private String mVerificationString;

    public void setDataFlag(int flag) { mDataFlag = flag; }
    public int getDataFlag() { return mDataFlag; }
    public void setVerificationString(String value) { mVerificationString = value; }
    public String getVerificationString() { return mVerificationString; }
}
