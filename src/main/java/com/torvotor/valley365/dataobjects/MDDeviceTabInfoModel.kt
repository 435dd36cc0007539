/*
 * Serializable display model for one device tab, holding a title, a description and four Int image
 * fields.
 */
package com.torvotor.valley365.dataobjects

import java.io.Serializable

class MDDeviceTabInfoModel: Serializable {
    @JvmField var headerTitle: String = ""
    @JvmField var leftImage: Int = 0
    @JvmField var bottomFeatureImageOne: Int = 0
    @JvmField var bottomFeatureImageTwo: Int = 0
    @JvmField var topRightCornerStatusImage: Int = 0
    @JvmField var descriptionInfo: String = ""
    /**
     * Builds a new instance field by field; every field is a String or an Int, so the copy shares
     * no mutable state with the source.
     */
    fun copy(): MDDeviceTabInfoModel {
        return MDDeviceTabInfoModel().also{
            it.headerTitle = headerTitle
            it.leftImage = leftImage
            it.bottomFeatureImageOne = bottomFeatureImageOne
            it.bottomFeatureImageTwo = bottomFeatureImageTwo
            it.topRightCornerStatusImage = topRightCornerStatusImage
            it.descriptionInfo = descriptionInfo
        }
    }
}
