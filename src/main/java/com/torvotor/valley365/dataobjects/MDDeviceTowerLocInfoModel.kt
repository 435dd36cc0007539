/*
 * Serializable model of one tower location: a title and id, status texts, fault and warning values
 * stored as Ints, and lists of TireData and DriveData.
 */
package com.torvotor.valley365.dataobjects

import java.io.Serializable

class MDDeviceTowerLocInfoModel : Serializable{
    @JvmField var towerLocationTitle: String = ""
    @JvmField var isTowerConfiguredWithMD: Boolean = false
    @JvmField var hasFault: Int = 0
    /**
     * Starts at -1 while hasFault starts at 0, so the two flags do not share a default.
     */
    @JvmField var hasWarning: Int = -1
    @JvmField var towerLocationId: Int = 1
    @JvmField var towerStatus: String = ""
    @JvmField var towerDetails: String = ""
    @JvmField var towerWarning: String = ""
    @JvmField var towerWP: String = ""
    @JvmField var towerTirePressureTireInfo= ArrayList<TireData>()
    @JvmField var towerXtechDriveInfo= ArrayList<DriveData>()
    /**
     * Scalar fields are copied, but the copy reuses the same two ArrayList instances, so adding to
     * or clearing a list through the copy also changes the source.
     */
    fun copy(): MDDeviceTowerLocInfoModel {
        return MDDeviceTowerLocInfoModel().also{
            it.towerLocationTitle = towerLocationTitle
            it.towerLocationId = towerLocationId
            it.towerStatus = towerStatus
            it.towerDetails = towerDetails
            it.towerWarning = towerWarning
            it.towerWP=towerWP
            it.isTowerConfiguredWithMD = isTowerConfiguredWithMD
            it.towerTirePressureTireInfo =towerTirePressureTireInfo
            it.towerXtechDriveInfo =towerXtechDriveInfo
            it.hasFault =hasFault
            it.hasWarning =hasWarning
        }
    }
}
