/*
 * Holds the AI token and the sport token given at construction; nothing in the class changes them
 * afterwards, and the getters return them as stored.
 */
package com.vallenex.android.backoffice.ai.models;

public class AuthenticationInfo {
    public AuthenticationInfo(String aiToken, String sportToken) {
        mAiToken = aiToken;
        mSportToken = sportToken;
    }

    private String mAiToken;
    private String mSportToken;
    public String getAiToken() {
        return mAiToken;
    }
    public String getSportToken() {
        return mSportToken;
    }
}
