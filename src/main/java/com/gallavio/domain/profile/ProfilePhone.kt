/*
 * Holds one phone entry of the profile, with every field as a string, and converts it to and from
 * a JSONObject using lowercase keys such as deviceid and phonenumber.
 */
package com.gallavio.domain.profile

import org.json.JSONException
import org.json.JSONObject

data class ProfilePhone constructor(
    var phoneNumber: String? = null,
    var deviceId: String? = null,
    val modelId: String? = null,
    val carrierId: String? = null,
    val countryA2: String? = null,
    val active: String? = null,
    val convertTmz: String? = null
) {
    override fun toString(): String =
        "ProfileModelPhone(phoneNumber=" + phoneNumber + ", deviceId=" + deviceId + ", modelId=" + modelId +
            ", carrierId=" + carrierId + ", countryA2=" + countryA2 + ", active=" + active +
            ", converttmz=" + convertTmz + ")"

    companion object {
        @JvmStatic
        fun newWithModelAndActive(modelId: String, active: String): ProfilePhone = ProfilePhone(modelId = modelId, active = active)

        @JvmStatic
        fun fromJsonObject(jsonObject: JSONObject) = ProfilePhone(
            deviceId = jsonObject.optString("deviceid", null),
            modelId = jsonObject.optString("modelid", null),
            carrierId = jsonObject.optString("carrierid", null),
            countryA2 = jsonObject.optString("countrya2", null),
            active = jsonObject.optString("active", null),
            convertTmz = jsonObject.optString("converttmz", null),
            phoneNumber = jsonObject.optString("phonenumber", null)
        )

        @JvmStatic
        @Throws(JSONException::class)
        fun toJsonObject(phone: ProfilePhone) = JSONObject().apply {
            // JSONObject.put with a null value stores no mapping, so null fields are left out of
            // the object, and reading it back with fromJsonObject gives null for them again.
            put("deviceid", phone.deviceId)
            put("modelid", phone.modelId)
            put("carrierid", phone.carrierId)
            put("countrya2", phone.countryA2)
            put("active", phone.active)
            put("converttmz", phone.convertTmz)
            put("phonenumber", phone.phoneNumber)
        }
    }
}
