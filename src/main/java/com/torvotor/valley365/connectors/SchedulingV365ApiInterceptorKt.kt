/*
 * File-private constants holding the header names both interceptors add.
 */
@file:JvmName("SchedulingV365ApiInterceptorKt")

package com.torvotor.valley365.connectors

private const val HEADER_USERNAME = "username"

private const val HEADER_TOKEN = "token"

private const val HEADER_USERID = "userid"
