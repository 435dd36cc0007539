package com.torvotor.valley365.inappmessagingfeature.utils

/**
 * A failed in-app message request: the server's or the connection's error text as the message.
 */
open class NetworkErrorException(override val message: String? = null) : Exception(message)
