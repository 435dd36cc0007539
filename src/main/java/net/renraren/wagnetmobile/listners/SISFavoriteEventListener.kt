/*
 * Callbacks reporting a favorite SIS item selected or deleted, together with its list position.
 */
package net.renraren.wagnetmobile.listners

import net.renraren.wagnetmobile.dataobjects.SISFavorite

interface SISFavoriteEventListener {
    fun onFavoriteSISSelected(sisFavorite: SISFavorite, position: Int)
    fun onFavoriteSISDeleted(sisFavorite: SISFavorite, position: Int)
}
