/*
 * Parcelable name and contact pair; the CREATOR companion rebuilds instances from a Parcel through
 * the secondary constructor.
 */
package com.torvotor.valley365.dataobjects

import android.os.Parcel
import android.os.Parcelable

data class Recipients(
    var name: String? = null,
    var contact: String? = null
):Parcelable{
    /**
     * Reads name and then contact, the order writeToParcel writes them; changing either side alone
     * swaps the fields.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(contact)
    }
    /**
     * Returns 0 because the parcel holds no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Recipients> {
        override fun createFromParcel(parcel: Parcel): Recipients {
            return Recipients(parcel)
        }

        override fun newArray(size: Int): Array<Recipients?> {
            return arrayOfNulls(size)
        }
    }
}
