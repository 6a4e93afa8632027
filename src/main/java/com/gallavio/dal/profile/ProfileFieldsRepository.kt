/*
 * Caches the server's list of profile fields in a key-value store with a time-to-live, and reports
 * from that cache whether the email field is editable. refresh reads the stored last-update time
 * and fetches in the background only when that time is missing or older than the TTL. A fetch
 * first checks the server capabilities. If the feature is unsupported, it stores a false supported
 * flag. If it succeeds, it stores the fields, the timestamp and a true flag. getEditableState
 * reads the store synchronously, so it reflects whatever the last completed fetch wrote.
 */
package com.gallavio.dal.profile

import androidx.core.util.Supplier
import com.gallavio.client.controller.ServerCaps
import com.gallavio.functional.Optional
import com.gallavio.profile.model.Field
import com.gallavio.profile.sapi.ProfileSapiClient
import com.gallavio.util.Logger
import data.storage.keyvalue.KeyValueStore
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.concurrent.TimeUnit

class ProfileFieldsRepository(private val profileClient: ProfileSapiClient,
                              private val serverCapsProvider: Supplier<ServerCaps>,
                              private val store: KeyValueStore,
                              private val ttlMillis: Long,
                              private val currentTimeProvider: Supplier<Long>
) : IProfileFieldsRepository {

  /**
   * Wraps the list in one Serializable value so it can be stored under a single key.
   */
  private data class ProfileFields(val fields: List<Field>) : Serializable {
    companion object {
      fun empty() = ProfileFields(emptyList())
    }
  }

  /**
   * Defaults to a 24-hour TTL and the system wall clock.
   */
  constructor(profileClient: ProfileSapiClient,
              serverCapsProvider: Supplier<ServerCaps>,
              store: KeyValueStore) : this(
      profileClient,
      serverCapsProvider,
      store,
      DEFAULT_TTL_MILLIS,
      Supplier { System.currentTimeMillis() }
  )

  companion object {
    private val DEFAULT_TTL_MILLIS = TimeUnit.HOURS.toMillis(24L)
  }

  /**
   * With last update 1,000 and a TTL of 86,400,000, the cache expires only once now exceeds
   * 86,401,000. A time exactly equal to that still counts as fresh.
   */
  private fun isCacheExpired(): Single<Boolean> = readLastUpdate()
      .flatMap {
        val expirationTime = it + ttlMillis
        Maybe.just(expirationTime < currentTimeProvider.get())
      }
      .toSingle(true) //no stored last update means cache is expired

  /**
   * A missing key yields an empty list, so getEditableState then finds no email field.
   */
  private fun readCachedFields() = store.get("profile_fields", ProfileFields::class.java, ProfileFields.empty()).fields
  private fun readSupportedFlag(): Optional<Boolean> = store.getOptional("profile_fields_supported", Boolean::class.java)
  private fun readLastUpdate(): Maybe<Long> = store.get("profile_fields_last_update", Long::class.java)

  /**
   * Starting from Maybe.just puts the capability check inside the chain, so an exception it throws
   * becomes an error that onErrorComplete swallows. Failures and the unsupported path write no
   * timestamp, so the next refresh tries again.
   */
  private fun fetchFromServer(): Completable = Maybe.just(1)
      .flatMap {
        if (serverCapsProvider.get().isSupported(ServerCaps.Feature.PROFILE_FIELDS_API)) {
          profileClient.listProfileFields().map(::ProfileFields).toMaybe()
        } else {
          Logger.info("ProfileFieldsRepository") { "Profile fields API not supported by the server" }
          setSupportedFlag(false)
          Maybe.empty()
        }
      }.doOnError { error ->
        Logger.info("ProfileFieldsRepository") { "Cannot fetch profile fields: ${error.message}" }
      }.onErrorComplete()
      .flatMapCompletable { saveInCache(it) }

  /**
   * Fire-and-forget: the subscription is not kept, and the call returns before any fetch
   * completes.
   */
  override fun refresh() {
    isCacheExpired().flatMapCompletable {
      if (it) {
        Logger.info("ProfileFieldsRepository") { "Profile fields cache expired, refreshing" }
        fetchFromServer()
      } else {
        Completable.complete()
      }
    }
        .subscribeOn(Schedulers.io())
        .subscribe()
  }

  /**
   * An absent flag gives UNKNOWN. A false flag gives NOT_SUPPORTED. A true flag uses the cached
   * email field's editable value, and falls back to UNKNOWN when no field is named email.
   */
  override fun getEditableState(): EditableState = readSupportedFlag().let {
    when {
      !it.isPresent() -> EditableState.UNKNOWN
      it.get() -> readCachedFields()
        .find { it.name == "email" }
        ?.editable
        .let { editability ->
          when {
            editability != null -> editability.let(::toEditableState)
            else -> EditableState.UNKNOWN
          }
        }
      else -> EditableState.NOT_SUPPORTED
    }
  }

  private fun toEditableState(editable: Boolean): EditableState = if (editable) EditableState.EDITABLE else EditableState.UNEDITABLE

  private fun setSupportedFlag(supported: Boolean) {
    store.put("profile_fields_supported", supported)
  }

  /**
   * This is the only place the flag becomes true, so a server once marked NOT_SUPPORTED flips back
   * after a successful fetch.
   */
  private fun saveInCache(fields: ProfileFields): Completable = Completable.fromAction {
    Logger.debug("ProfileFieldsRepository") { "Saving profile fields in cache" }
    store.put("profile_fields", fields)
    store.put("profile_fields_last_update", currentTimeProvider.get())
    setSupportedFlag(true)
  }

}
