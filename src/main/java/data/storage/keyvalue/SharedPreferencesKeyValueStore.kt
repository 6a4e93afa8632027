/*
 * Serializes each value to JSON with Gson into a named private preferences file and parses it back
 * as the requested class; all three get forms share one read.
 */
package data.storage.keyvalue

import android.content.Context
import com.gallavio.functional.Optional
import com.gallavio.util.Logger
import com.google.gson.Gson
import com.google.gson.JsonParseException
import io.reactivex.Maybe

/**
 * A [KeyValueStore] in the app's shared preferences file [name], each value kept as its JSON
 * (Gson) text. Primitive classes such as `Long::class.java` read back as their boxed values.
 */
class SharedPreferencesKeyValueStore(context: Context, name: String) : KeyValueStore {

  private val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
  private val gson = Gson()

  override fun <T> get(key: String, type: Class<T>, defaultValue: T): T = read(key, type) ?: defaultValue

  override fun <T> getOptional(key: String, type: Class<T>): Optional<T> = Optional.ofNullable<T>(read(key, type))

  /**
   * Deferred, so the file is read at each subscription rather than when get is called.
   */
  override fun <T> get(key: String, type: Class<T>): Maybe<T> = Maybe.defer {
    val value = read(key, type)
    if (value == null) Maybe.empty<T>() else Maybe.just<T>(value)
  }

  override fun put(key: String, value: Any) {
    // apply updates the in-memory preferences at once and writes to disk in the background.
    preferences.edit().putString(key, gson.toJson(value)).apply()
  }

  private fun <T> read(key: String, type: Class<T>): T? {
    val json = preferences.getString(key, null) ?: return null
    return try {
      // A stored JSON null parses to null and counts as absent. A value such as "abc" asked for as
      // Long throws JsonParseException, which is logged and also counts as absent.
      gson.fromJson(json, type)
    } catch (e: JsonParseException) {
      Logger.warn("SharedPreferencesKeyValueStore") { "Cannot read $key as ${type.simpleName}: ${e.message}" }
      null
    }
  }
}
