/*
 * Contract for typed values under string keys, read in three forms: with a default, as an
 * Optional, or as a Maybe.
 */
package data.storage.keyvalue

import com.gallavio.functional.Optional
import io.reactivex.Maybe

/**
 * Values kept on the device under string keys. A value is read back as the class it is asked
 * for; a key never put, or a value that cannot be read as that class, counts as absent.
 */
interface KeyValueStore {

  /** The stored value, or [defaultValue] when there is none. */
  fun <T> get(key: String, type: Class<T>, defaultValue: T): T

  fun <T> getOptional(key: String, type: Class<T>): Optional<T>

  /** Reads when subscribed; completes empty when there is no value. */
  fun <T> get(key: String, type: Class<T>): Maybe<T>

  /**
   * Stores the value under the key, replacing any earlier one.
   */
  fun put(key: String, value: Any)
}
