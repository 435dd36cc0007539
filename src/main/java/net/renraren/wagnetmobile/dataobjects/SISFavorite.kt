/*
 * Favorite angle entry whose selected flag can change after creation.
 */
package net.renraren.wagnetmobile.dataobjects

data class SISFavorite(val angle: Double, var selected: Boolean) {
}
