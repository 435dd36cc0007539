/*
 * Holds the readings column headers, rows of string values, their counts and an extra link.
 */
package com.torvotor.valley365.dataobjects.getreadings

data class Readinglist (
	var headers : List<String>? = null,
	var numreadings : Int? = null,
	var readings : List<List<String>>? = null,
	var extralink : String? = null,
	var numheaders : Int? = null
)
