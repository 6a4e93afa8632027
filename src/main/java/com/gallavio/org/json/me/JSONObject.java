package com.gallavio.org.json.me;

/**
 * The app's JSON object: the platform's org.json object.
 */
public class JSONObject extends org.json.JSONObject {
}
