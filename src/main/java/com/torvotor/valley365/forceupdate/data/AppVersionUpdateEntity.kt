/*
 * Wraps an AppVersionForceUpdateModel so it can travel in a Parcel. writeToParcel stores the model
 * with writeValue, and Creator reads it back with readValue and a cast, so both sides must stay in
 * step.
 */
package com.torvotor.valley365.forceupdate.data

import android.os.Parcel
import android.os.Parcelable
import com.torvotor.valley365.forceupdate.domain.AppVersionForceUpdateModel

data class AppVersionUpdateEntity(
    val appVersionForceUpdate: AppVersionForceUpdateModel
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue only handles types Parcel knows, such as Parcelable or Serializable;
        // otherwise it throws. The model is Serializable.
        parcel.writeValue(appVersionForceUpdate)
    }

    class Creator : Parcelable.Creator<AppVersionUpdateEntity> {
        /**
         * Uses this class's loader so readValue can resolve the model class. The cast fails if the
         * parcel holds a different type.
         */
        override fun createFromParcel(parcel: Parcel) =
            AppVersionUpdateEntity(parcel.readValue(AppVersionUpdateEntity::class.java.classLoader) as AppVersionForceUpdateModel)

        override fun newArray(size: Int): Array<AppVersionUpdateEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppVersionUpdateEntity> = Creator()
    }
}
