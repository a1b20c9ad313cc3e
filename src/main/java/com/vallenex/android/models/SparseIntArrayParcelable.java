/*
 * Makes a SparseIntArray passable through a Parcel. writeToParcel writes the size, then all keys,
 * then all values, and CREATOR reads them back in that same order, so both sides must change
 * together.
 */
package com.vallenex.android.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

public class SparseIntArrayParcelable extends SparseIntArray implements Parcelable {

    public static Parcelable.Creator<SparseIntArrayParcelable> CREATOR = new Parcelable.Creator<SparseIntArrayParcelable>() {
        public SparseIntArrayParcelable createFromParcel(Parcel source) {
            SparseIntArrayParcelable answer = new SparseIntArrayParcelable();
            int size = source.readInt();
            int[] keys = new int[size];
            int[] values = new int[size];
            // readIntArray requires the destination array to have the same length as the stored
            // one, which is why the arrays are sized from the size read just before.
            source.readIntArray(keys);
            source.readIntArray(values);
            for (int i = 0; i < size; i++) {
                // Keys arrive in the ascending order keyAt produced, so each put appends without
                // shifting.
                answer.put(keys[i], values[i]);
            }
            return answer;
        }

        public SparseIntArrayParcelable[] newArray(int size) {
            return new SparseIntArrayParcelable[size];
        }
    };

    public SparseIntArrayParcelable() {
        super();
    }

    /**
     * Copies every key-value pair, so later changes to the source array are not reflected here.
     */
    public SparseIntArrayParcelable(SparseIntArray sparseIntArray) {
        for (int i = 0; i < sparseIntArray.size(); i++) {
            this.put(sparseIntArray.keyAt(i), sparseIntArray.valueAt(i));
        }
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int[] keys = new int[this.size()];
        int[] values = new int[this.size()];
        for (int i = 0; i < this.size(); i++) {
            keys[i] = this.keyAt(i);
            values[i] = this.valueAt(i);
        }
        dest.writeInt(this.size());
        dest.writeIntArray(keys);
        dest.writeIntArray(values);
    }
}
