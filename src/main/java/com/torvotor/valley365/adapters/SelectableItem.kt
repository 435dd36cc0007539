/*
 * Pairs a fixed name with a mutable checked flag.
 */
package com.torvotor.valley365.adapters

data class SelectableItem(
    val name:String,
    var isChecked:Boolean
)
