/*
 * Describes one device with every field optional: versions default to "--" instead of null, and
 * Serializable lets the object pass through Java serialization.
 */
package com.torvotor.valley365.dataobjects

import java.io.Serializable

data class DeviceItemNeeded (
    val serial:String?=null,
    val alias:String?=null,
    val ownerUsername:String?=null,
    val deviceType : String?=null,
    val serviceType:String?=null,
    val oTap:Int?=null,
    val currentVersion:String="--",
    val latestVersion:String="--"
):Serializable
