/*
 * Reports an item click with its group and child positions as untyped values.
 */
package org.torvotor.billingplatform.listeners

interface OnClickListener {
    fun onItemInputOptionsClick(
        groupPosition: Any?,
        childPosition: Any?
    )
}
