/*
 * Suspending helper that loads a drawable resource on the IO dispatcher. It returns null instead
 * of throwing when lookup fails, such as for an unknown resource id.
 */
package com.torvotor.valley365.extensions

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Context.getDrawableAsync(@DrawableRes resId: Int): Drawable? {
    return withContext(Dispatchers.IO) {
        try {
            ContextCompat.getDrawable(this@getDrawableAsync, resId)
        } catch (e: Exception) {
            null
        }
    }
}
