/*
 * Holds group names for a request body; toString builds it by hand as a JSON object with a single
 * string array.
 */
package com.torvotor.valley365.dataobjects.signalr

class AddGroupAPIReqBody {

    var groupNames: List<String> = ArrayList()

    override fun toString(): String {
        val jsonBuilder = StringBuilder()
        jsonBuilder.append("{")
        jsonBuilder.append("\"groupNames\": ")
        jsonBuilder.append("[")

        for (i in groupNames.indices) {
            jsonBuilder.append("\"${groupNames[i]}\"")
            // A comma goes only between entries, so an empty list gives an empty array.
            if (i < groupNames.size - 1) {
                jsonBuilder.append(",")
            }
        }

        jsonBuilder.append("]")
        jsonBuilder.append("}")

        return jsonBuilder.toString()
    }
}
