/*
 * Holds the credits of an item in two forms: lists of person objects and plain display strings for
 * cast, director, actor and host. getCast falls back to the actor string when no cast string is
 * set. Only the four strings go into the parcel and the copy constructor, so the person lists stay
 * null in any copy.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vallenex.android.backoffice.ItvPersonObject;
import com.vallenex.android.interfaces.CreditsUnit;

import java.util.List;

public class CreditsImpl implements CreditsUnit, Parcelable {

    /**
     * These lists start null and stay null until their setters are called, so callers of the list
     * getters must handle null.
     */
    private List<ItvPersonObject> mHosts = null;
    private List<ItvPersonObject> mDirectors = null;
    private List<ItvPersonObject> mActors = null;
    
    private String mCast = "";
    private String mDirector = "";
    private String mActor = "";
    private String mHost = "";
    
    public CreditsImpl() {}

    protected CreditsImpl(Parcel in) {
        mCast = in.readString();
        mDirector = in.readString();
        mActor = in.readString();
        mHost = in.readString();
    }

    /**
     * Copies getCast(), which may already be the actor fallback, so the copy stores that fallback
     * as its own cast string.
     */
    public CreditsImpl(CreditsUnit other) {
        mCast = other.getCast();
        mDirector = other.getDirector();
        mActor = other.getActors();
        mHost = other.getHosts();
    }
    
    @Override
    public void setHosts(List<ItvPersonObject> hosts) {
        mHosts = hosts;
    }
    
    @Override
    public void setDirectors(List<ItvPersonObject> directors) {
        mDirectors = directors;
    }
    
    @Override
    public void setActors(List<ItvPersonObject> actors) {
        mActors = actors;
    }

    @Override
    public void setCastString(String cast) {
        // Trimming means "  " is stored as "", which getCast then treats as missing and replaces
        // with the actor string. A null cast stays null.
        mCast = cast == null ? null : cast.trim();
    }

    @Override
    public void setActorString(String actors) {
        mActor = actors;
    }
    
    @Override
    public void setHostString(String host) {
        mHost = host;
    }
    
    @Override
    public void setDirectorString(String director) {
        mDirector = director;
    }
    
    @Override
    public String getDirector() {
        return mDirector;
    }
    
    @Override
    public String getCast() {
        // TextUtils.isEmpty covers both null and "". For example, cast "" with actors "A, B"
        // returns "A, B".
        return TextUtils.isEmpty(mCast) ? getActors() : mCast;
    }

    @Override
    public String getActors() {
        return mActor;
    }
    
    @Override
    public String getHosts() {
        return mHost;
    }
    
    @Override
    public List<ItvPersonObject> getHostsList() {
        return mHosts;
    }
    
    @Override
    public List<ItvPersonObject> getDirectorsList() {
        return mDirectors;
    }
    
    @Override
    public List<ItvPersonObject> getActorsList() {
        return mActors;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these four strings must match the Parcel constructor.
        dest.writeString(mCast);
        dest.writeString(mDirector);
        dest.writeString(mActor);
        dest.writeString(mHost);
    }

    public static final Creator<CreditsImpl> CREATOR = new Creator<CreditsImpl>() {
        @Override
        public CreditsImpl createFromParcel(Parcel in) {
            return new CreditsImpl(in);
        }

        @Override
        public CreditsImpl[] newArray(int size) {
            return new CreditsImpl[size];
        }
    };
}
