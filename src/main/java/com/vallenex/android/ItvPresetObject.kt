/*
 * Defines a category locally from a children string and an optional string resource, not from
 * parsed JSON. The children string also becomes the uri and is what getChildren returns. Parceling
 * writes the parent's fields first, then children and titleResId, and reads them back in that
 * order.
 */
package com.vallenex.android

import android.os.Parcel
import android.os.Parcelable

import com.vallenex.android.constants.ItvObjectType

open class ItvPresetObject : ItvParentObject, Parcelable {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    private val children: String
    val titleResId: Int

    constructor(children: String, titleResId: Int) : super(ItvObjectType.CATEGORY) {
        this.children = children
        this.titleResId = titleResId
        uri = children
    }

    /**
     * The read order must mirror writeToParcel: parent fields, then children, then titleResId.
     */
    constructor(`in`: Parcel) : super(`in`) {
        children = `in`.readString()!!
        titleResId = `in`.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(children)
        dest.writeInt(titleResId)
    }

    /**
     * A titleResId of -1 means no resource, so the parent's title is used.
     */
    override fun getTitle(): String =
        if (titleResId != -1) {
            ItvFusionApp.getInstance().getString(titleResId)!!
        } else super.getTitle()

    override fun describeContents(): Int = 0

    override fun getChildren(): String = children

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ItvPresetObject> = object : Parcelable.Creator<ItvPresetObject> {
            override fun createFromParcel(parcel: Parcel): ItvPresetObject = ItvPresetObject(parcel)
            override fun newArray(size: Int): Array<ItvPresetObject?> = arrayOfNulls(size)
        }
    }
}
