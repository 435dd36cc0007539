/*
 * Signals an authentication failure as a NetworkErrorException carrying authMessage.
 */
package com.torvotor.valley365.inappmessagingfeature.utils

class AuthenticationException(authMessage: String): NetworkErrorException(message = authMessage)
