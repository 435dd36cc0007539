/*
 * Nullable user contact fields, all defaulting to null when absent.
 */
package net.renraren.wagnetmobile.dataobjects

data class UserDetailsResponseModel(
    var email: String?  = null,
    var username: String? = null,
    var mobilephone: String? = null
)
