/*
 * Describes one user a device is shared with, and is Parcelable so that it can travel in Android
 * Intents or Bundles. A Parcel stores values by position only, so writeToParcel and
 * createFromParcel must handle the seven strings in the same order.
 */
package com.torvotor.valley365.accountmodule.data.model

import android.os.Parcel
import android.os.Parcelable

data class DeviceSharedWithUser(var control: String?,
                                var control_code: String?,
                                val shared_with_username: String?,
                                val shared_with_id: String?,
                                val shared_by: String?,
                                val first_name: String?,
                                val last_name: String?) : Parcelable {
    /**
     * The write order must match the read order in createFromParcel, so adding or reordering a
     * field means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(control)
        parcel.writeString(control_code)
        parcel.writeString(shared_with_username)
        parcel.writeString(shared_with_id)
        parcel.writeString(shared_by)
        parcel.writeString(first_name)
        parcel.writeString(last_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The object must be named CREATOR so that the Android framework can find it when it rebuilds
     * this type from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<DeviceSharedWithUser> {
        override fun createFromParcel(parcel: Parcel): DeviceSharedWithUser {
            return DeviceSharedWithUser(parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<DeviceSharedWithUser?> {
            return arrayOfNulls(size)
        }
    }
}
