/*
 * Holds one call-to-action for a message and lets Android pass it between components as a
 * Parcelable.
 */
package com.torvotor.valley365.inappmessagingfeature.domain.entities

import android.os.Parcel
import android.os.Parcelable

data class CTAEntity(
    val id: Int?,
    val marketingMessagedId: Int?,
    val content: String?,
    val ctaText: String?,
    val actionIdentifier: String?,
    val redirectionLink: String?
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Each nullable Int comes
     * after a 0/1 presence flag, so a null id is read as flag 0 with no value after it.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Any change to the field order or the flag scheme here must be made in the parcel constructor
     * too, and in InAppMessageEntity, which embeds this output inside its own parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        if (marketingMessagedId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(marketingMessagedId)
        }
        parcel.writeString(content)
        parcel.writeString(ctaText)
        parcel.writeString(actionIdentifier)
        parcel.writeString(redirectionLink)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CTAEntity> {
        override fun createFromParcel(parcel: Parcel): CTAEntity {
            return CTAEntity(parcel)
        }

        override fun newArray(size: Int): Array<CTAEntity?> {
            return arrayOfNulls(size)
        }
    }
}
