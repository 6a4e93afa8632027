package com.gallavio.org.json.me

/** The platform's JSON object. */
typealias JSONObject = org.json.JSONObject

/** The platform's JSON error. */
typealias JSONException = org.json.JSONException
