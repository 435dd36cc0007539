/*
 * Gson-based JSON helpers. toJson serializes any object, optionally pretty-printed. fromJson uses
 * a reified TypeToken, so generic targets such as List<Foo> keep their element type.
 */
package com.torvotor.valley365.extensions

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

fun Any.toJson(prettyPrinting: Boolean = false): String {
    val gson = if (prettyPrinting) {
        GsonBuilder()
            .setPrettyPrinting()
            .create()
    } else {
        GsonBuilder()
            .create()
    }
    return gson.toJson(this)
}

inline fun <reified T> Any.fromJson(json: String): T {
    val type = object : TypeToken<T>() {}.type
    return Gson().fromJson(json, type)
}
