package org.torvotor.alerts.data.model

/** A one-time-position alert recipient: contact id and display name. */
data class Recipient(val id: Int, val name: String)

/**
 * True when ids differ as multisets: order is ignored, but [1,2,2] vs [1,1,2] is inconsistent.
 */
fun List<Recipient>.areRecipientsInconsistent(otherList: List<Recipient>): Boolean {
    if (this.size != otherList.size) return true
    val ownId = map { it.id }.sorted()
    val otherId = otherList.map { it.id }.sorted()
    return ownId != otherId
}
