/*
 * Mutable holder for a category's id and name, starting at 0 and an empty string.
 */
package com.torvotor.valley365.dataobjects

class Category {
    @JvmField
    var categoryId: Int = 0
    @JvmField
    var categoryName: String=""
}
