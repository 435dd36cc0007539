/*
 * Holds one in-app message and its optional call-to-action in a Parcelable form that Android can
 * pass between components.
 */
package com.torvotor.valley365.inappmessagingfeature.domain.entities

import android.os.Parcel
import android.os.Parcelable

data class InAppMessageEntity(
    val id: Int?,
    val messageGroupId: Int?,
    val title: String?,
    val header: String?,
    val imageURL: String?,
    val contentURL: String?,
    val ctaElements: CTAEntity?
) : Parcelable {
    /**
     * Mirrors writeToParcel field by field: two flagged Ints, four strings, then a flag and, if it
     * is nonzero, the nested CTAEntity read from the same parcel position.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) CTAEntity.CREATOR.createFromParcel(parcel) else null
    )

    /**
     * Ints use a 0/1 presence flag because a plain Parcel int cannot be null. For example,
     * messageGroupId 7 writes 1 then 7, while null writes only 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        if (messageGroupId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(messageGroupId)
        }
        parcel.writeString(title)
        parcel.writeString(header)
        parcel.writeString(imageURL)
        parcel.writeString(contentURL)
        // The CTA is written inline rather than as a tagged Parcelable, so the reader must call
        // CTAEntity.CREATOR directly at this point.
        if (ctaElements == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            ctaElements.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InAppMessageEntity> {
        override fun createFromParcel(parcel: Parcel): InAppMessageEntity {
            return InAppMessageEntity(parcel)
        }

        override fun newArray(size: Int): Array<InAppMessageEntity?> {
            return arrayOfNulls(size)
        }
    }
}
