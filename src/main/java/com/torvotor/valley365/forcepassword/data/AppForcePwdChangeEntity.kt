/*
 * Parcelable wrapper that carries one force-password-change model between Android components.
 * writeToParcel stores the model with writeValue, and the companion reads it back with readValue
 * and a cast, so the two sides must stay symmetric.
 */
package com.torvotor.valley365.forcepassword.data

import android.os.Parcel
import android.os.Parcelable

import com.torvotor.valley365.forcepassword.domain.ForceUpdatePasswordModel

data class AppForcePwdChangeEntity(val forcePasswordChange: ForceUpdatePasswordModel) : Parcelable {
    /**
     * Naming the companion CREATOR exposes the static field that Android looks up when
     * unparceling.
     */
    companion object CREATOR : Parcelable.Creator<AppForcePwdChangeEntity> {
        override fun createFromParcel(parcel: Parcel): AppForcePwdChangeEntity {
            return AppForcePwdChangeEntity(
                parcel.readValue(AppForcePwdChangeEntity::class.java.classLoader) as ForceUpdatePasswordModel
            )
        }

        override fun newArray(size: Int): Array<AppForcePwdChangeEntity?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(forcePasswordChange)
    }


}
