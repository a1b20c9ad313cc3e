/*
 * Program object that also records which source it belongs to; the source is not read from JSON
 * and is set only through setSource or restored from a parcel.
 */
package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.interfaces.MultipleAvailableSources;
import com.vallenex.android.interfaces.SourcedItem;

import org.json.JSONObject;

/**
 * {@link com.vallenex.android.interfaces.SourcedItem} variant of {@link ItvProgramObject}
 */
public class ItvSourcedProgramObject extends ItvProgramObject implements SourcedItem, Parcelable {

    /**
     * Stays null after the JSON constructor, and writeToParcel calls ordinal() on it, so setSource
     * has to be called before this object is parceled.
     */
    private MultipleAvailableSources.Source mSource;

    public ItvSourcedProgramObject(ItvJSONParser<?> jsonParser, JSONObject responseData) {
        super(jsonParser, responseData);
    }

    protected ItvSourcedProgramObject(Parcel source) {
        super(source);
        // The source travels as its enum ordinal after the superclass units, so both ends need the
        // same constant order in Source; for example ordinal 1 maps back to values()[1].
        mSource = MultipleAvailableSources.Source.values()[source.readInt()];
    }

    @Override
    public void writeToParcel(Parcel sink, int flags) {
        super.writeToParcel(sink, flags);
        sink.writeInt(mSource.ordinal());
    }

    public static final Creator<ItvSourcedProgramObject> CREATOR = new Creator<ItvSourcedProgramObject>() {
        @Override
        public ItvSourcedProgramObject createFromParcel(Parcel in) {
            return new ItvSourcedProgramObject(in);
        }

        @Override
        public ItvSourcedProgramObject[] newArray(int size) {
            return new ItvSourcedProgramObject[size];
        }
    };

    @Override
    public MultipleAvailableSources.Source getSource() {
        return mSource;
    }

    @Override
    public void setSource(MultipleAvailableSources.Source source) {
        mSource = source;
    }


    @Override
    public int describeContents() {
        return 0;
    }
}
