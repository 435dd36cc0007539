/*
 * Thin domain layer over InAppMessageRepository. Fetching passes straight through, while view
 * tracking pairs the given message group ids with the current user id from the application before
 * sending.
 */
package com.torvotor.valley365.inappmessagingfeature.domain

import com.torvotor.valley365.inappmessagingfeature.data.model.InAppMessageTrackViewRequestModel
import com.torvotor.valley365.inappmessagingfeature.data.model.InAppMessageTrackViewResponseModel
import com.torvotor.valley365.inappmessagingfeature.domain.entities.InAppMessageDataEntity
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import javax.inject.Inject

class InAppMessageUseCase @Inject constructor(
    private val repo: InAppMessageRepository,
    private val app: RenraRenApplication
) {

    suspend fun getInAppMessages(): InAppMessageDataEntity {
        return repo.getInAppMessages()
    }

    suspend fun updateInAppMessageTrackView(messageGroupIds: ArrayList<Int>): InAppMessageTrackViewResponseModel {
        // The user id is read when the call is made, so each request carries whichever user is
        // current at that moment.
        return repo.updateInAppMessageTrackView(InAppMessageTrackViewRequestModel(app.userID(), messageGroupIds))
    }
}
