/*
 * Fetches in-app marketing messages through APIs, turns the response models into domain entities,
 * and forwards view-tracking requests unchanged. In getInAppMessages, each InAppMessageModel
 * becomes an InAppMessageEntity, and its call-to-action list is reduced to a single CTAEntity or
 * null. The response's error value is passed along beside the mapped list without being inspected.
 */
package com.torvotor.valley365.inappmessagingfeature.domain

import com.torvotor.valley365.inappmessagingfeature.data.APIs
import com.torvotor.valley365.inappmessagingfeature.data.model.CTAModel
import com.torvotor.valley365.inappmessagingfeature.data.model.InAppMessageModel
import com.torvotor.valley365.inappmessagingfeature.data.model.InAppMessageTrackViewRequestModel
import com.torvotor.valley365.inappmessagingfeature.data.model.InAppMessageTrackViewResponseModel
import com.torvotor.valley365.inappmessagingfeature.domain.entities.CTAEntity
import com.torvotor.valley365.inappmessagingfeature.domain.entities.InAppMessageDataEntity
import com.torvotor.valley365.inappmessagingfeature.domain.entities.InAppMessageEntity
import javax.inject.Inject

class InAppMessageRepository @Inject constructor(
    val apIs: APIs
) {

    suspend fun getInAppMessages(): InAppMessageDataEntity {
        // run makes the response the receiver, so marketingMessages and error are read from it
        // directly. The list is mapped even when error is set.
        return apIs.getInAppMessage().run {
            InAppMessageDataEntity(getInAppMessageEntityList(marketingMessages), error)
        }
    }

    suspend fun updateInAppMessageTrackView(inAppMessageTrackViewRequest: InAppMessageTrackViewRequestModel): InAppMessageTrackViewResponseModel {
        return apIs.updateInAppMessageTrackView(inAppMessageTrackViewRequest)
    }

    /**
     * Keeps the input order, and an empty input gives an empty list.
     */
    private fun getInAppMessageEntityList(inAppMessages: List<InAppMessageModel>): List<InAppMessageEntity> {
        val entityList: MutableList<InAppMessageEntity> = mutableListOf()
        inAppMessages.forEach { entityList.add(it.toEntity()) }
        return entityList
    }

    private fun InAppMessageModel.toEntity(): InAppMessageEntity {
        // The safe call gives a null CTA entity when ctaElements is null. A present but empty list
        // also gives null, through the check below.
        return InAppMessageEntity(id, messageGroupId, title, header, imageURL, contentURL, ctaElements?.toEntity())
    }

    // Only the first call-to-action element is used.
    private fun List<CTAModel>.toEntity(): CTAEntity? {
        if (isNullOrEmpty()) {
            return null
        }
        return this[0].let {
            CTAEntity(
                it?.id,
                it?.marketingMessagedId,
                it?.content,
                it?.ctaText,
                it?.actionIdentifier,
                it?.redirectionLink
            )
        }
    }
}
