/*
 * Drives the free-up-space screen as a Model-View-Intent pipeline. Intents become actions, and
 * each action runs as a stream of results. Each result is either reduced to a view state or, for
 * SendDeleteRequests, turned into an effect. Initialize checks connectivity and then computes
 * freeable space. Cleanup either deletes items directly or splits them into batches, each with its
 * own delete callback, that need the user's consent. The user's answers come back as
 * ItemsDeletedCallback or ItemsNotDeleted intents.
 */
package app.freespace

import android.net.Uri
import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.monitor.AnalyticsMonitor
import com.gallavio.client.controller.SpaceSaver
import com.gallavio.client.controller.SpaceSaverInfo
import com.gallavio.client.storage.ItemRecord
import com.gallavio.functional.Callback
import com.gallavio.platform.NetworkStatus
import com.gallavio.util.Logger
import com.gallavio.util.mvi.MviViewModel
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * The Model-View-Intent view model which manages the Free up space screen.
 */
class FreeUpStorageViewModel(
  private val networkStatus: NetworkStatus,
  private val spaceSaver: SpaceSaver,
  private val analytics: AnalyticsMonitor,
  private val maxBatchSize: Int = 2000
) : MviViewModel<FreeUpStorageViewModel.Intent, FreeUpStorageViewModel.ViewState, FreeUpStorageViewModel.Action, FreeUpStorageViewModel.Result, FreeUpStorageViewModel.Effect>() {

  /**
   * The description is only read by describe, which the view model uses for debug logging.
   */
  open class Intent {

    private val description: String

    constructor(description: String) {
      this.description = description
    }

    object Initialize : Intent("Initialization")
    object StartDeletion : Intent("Start deleting items")
    object StartDeletionWithConsent : Intent("Start deleting items with user's consent")
    object CancelDeletion : Intent("Deletion cancelled by the user")
    object ItemsNotDeleted : Intent("Items not deleted")

    /**
     * Carries the info delivered once the user has consented to a batch deletion.
     */
    data class ItemsDeletedCallback(val info: SpaceSaverInfo) : Intent("Items deleted with user's consent: $info")

    fun describe(): String = "Intent: $description"
  }

  open class ViewState {

    private val description: String

    constructor(description: String) {
      this.description = description
    }

    object Idle : ViewState("Idle")
    object NoConnection : ViewState("No connection")
    object ComputingSpace : ViewState("Computing freeable space")
    data class SpaceComputed(val info: SpaceSaverInfo) : ViewState("Freeable space computed: $info")
    object Deleting : ViewState("Deleting items")
    data class ItemsDeleted(val info: SpaceSaverInfo) : ViewState("Items deleted: $info")
    object DeletionCancelled : ViewState("Deletion cancelled by the user")
    object ItemsNotDeleted : ViewState("Items not deleted")
    /**
     * The throwable stays private, and only its message reaches the description.
     */
    data class GenericError(private val throwable: Throwable) : ViewState("Error ${throwable.message}")

    fun describe(): String = "State: $description"
  }

  sealed class Action {
    object Initialize : Action()
    /**
     * When async is true, the consent path builds batch delete requests; when it is false, items
     * are deleted directly.
     */
    data class Cleanup(val async: Boolean) : Action()
    object CancelDeletion : Action()
    data class ItemsDeletedCallback(val info: SpaceSaverInfo) : Action()
    object ItemsNotDeleted : Action()
  }

  /**
   * The uris and items are paired by index: executeAction chunks both lists by maxBatchSize and
   * zips the chunks together.
   */
  data class BatchDeleteInfo(val uris: List<Uri>, val items: List<ItemRecord>)

  /**
   * Each batch of URIs travels with the callback built for its matching item records.
   */
  data class BatchDeleteRequest(val uris: List<Uri>, val callback: Callback<SpaceSaverInfo>)

  sealed class Result {
    object NoConnection : Result()
    object ComputingSpace : Result()
    data class SpaceComputed(val info: SpaceSaverInfo) : Result()
    object StartDeleting : Result()
    /**
     * Information about the deleted items.
     */
    data class ItemsDeleted(val info: SpaceSaverInfo) : Result()
    object DeletionCancelled : Result()
    object ItemsNotDeleted : Result()
    /**
     * This result is never reduced into a view state; resultToEffect turns it into an Effect
     * instead.
     */
    data class SendDeleteRequests(val requests: List<BatchDeleteRequest>) : Result()
    data class GenericError(val throwable: Throwable) : Result()
  }

  /**
   * The only effect type here carries the batches the view must ask the user to consent to.
   */
  open class Effect {

    private val description: String

    constructor(description: String) {
      this.description = description
    }

    data class SendDeleteRequests(val requests: List<BatchDeleteRequest>) : Effect("Asking user's consents to delete items")

    fun describe(): String = "Event: $description"
  }

  companion object {
    private const val TAG = "FreeUpStorage"
  }

  /**
   * The batches whose deletion the system asks the user to consent to, kept here through a
   * recreation of the screen until the answers come.
   */
  var requests = emptyList<BatchDeleteRequest>()

  override fun initialViewState(): ViewState {
    return ViewState.Idle
  }

  /**
   * Intent is open rather than sealed, so any other subclass maps to an empty stream and triggers
   * nothing.
   */
  override fun intentToAction(intent: Intent, currentViewState: ViewState): Observable<Action> {
    Logger.debug(TAG) { intent.describe() }
    return when (intent) {

      is Intent.Initialize -> Observable.just(Action.Initialize)

      is Intent.StartDeletion -> Observable.just(Action.Cleanup(false))

      is Intent.StartDeletionWithConsent -> Observable.just(Action.Cleanup(true))

      is Intent.CancelDeletion -> Observable.just(Action.CancelDeletion)

      is Intent.ItemsNotDeleted -> Observable.just(Action.ItemsNotDeleted)

      is Intent.ItemsDeletedCallback -> Observable.just(Action.ItemsDeletedCallback(intent.info))

      else -> Observable.empty()
    }
  }

  /**
   * Each action maps to a result stream. ItemsDeletedCallback only wraps the delivered info in
   * ItemsDeleted, while the cancel and not-deleted actions emit a single result without switching
   * to the io scheduler.
   */
  override fun executeAction(action: Action): Observable<Result> {
    return when (action) {

      is Action.Initialize -> Observable.just(networkStatus)
          .flatMap {
            // Connectivity is checked inside flatMap, so it runs on the io scheduler when the
            // stream is subscribed. ComputingSpace is emitted before the blocking space
            // computation, so it reaches the view state before the computation's result does.
            if (it.isConnected()) {
              Observable.concat(
                  Observable.just(Result.ComputingSpace),
                  Observable.fromCallable { spaceSaver.computeFreeableSpace() }
                      .map(ComputedSpaceMapper)
              )
            } else {
              Observable.just(Result.NoConnection)
            }
          }
          .subscribeOn(Schedulers.io())

      is Action.Cleanup -> {
        // StartDeleting is emitted first, so the view enters Deleting before the analytics events
        // and the deletion work run.
        Observable.concat(
            Observable.just(Result.StartDeleting),
            Observable.just(action.async)
                .doOnNext { analytics.trackEvent(Event.FREE_UP_SPACE) }
                .doOnNext { analytics.trackEvent(Event.FREE_UP_SPACE_STARTED) }
                .flatMap { async ->
                  if (async) {
                    // Example with maxBatchSize 2000 and 4500 URIs: chunks of 2000, 2000 and 500
                    // give three requests and the FREE_UP_SPACE_POPUP_3 event. The zip keeps only
                    // as many batches as the shorter of the two chunk lists.
                    Observable.fromCallable { spaceSaver.getBatchDeleteInfo() }
                        .map { info ->
                          val pairs = info.uris.chunked(maxBatchSize)
                              .zip(info.items.chunked(maxBatchSize))
                          // One delete callback per batch
                          val requests = pairs
                              .map { (uris, items) -> BatchDeleteRequest(uris, spaceSaver.buildDeleteCallback(items)) }
                          // Analytics
                          when (requests.size) {
                            // Zero or one batch tracks no popup event; when there are no URIs, the
                            // request list is empty.
                            0, 1 -> null
                            2 -> Event.FREE_UP_SPACE_POPUP_2
                            3 -> Event.FREE_UP_SPACE_POPUP_3
                            4 -> Event.FREE_UP_SPACE_POPUP_4
                            5 -> Event.FREE_UP_SPACE_POPUP_5
                            else -> Event.FREE_UP_SPACE_POPUP_MORE
                          }?.also { analytics.trackEvent(it) }

                          // This result only triggers an effect, and reduce leaves the current
                          // view state in place.
                          Result.SendDeleteRequests(requests)
                        }
                  } else {
                    // The direct path deletes on the io thread and always reports ItemsDeleted,
                    // even when no space was freed.
                    Observable.fromCallable { spaceSaver.deleteItems() }.map(DeletedItemsMapper)
                  }
                }
        ).subscribeOn(Schedulers.io())
      }

      is Action.ItemsDeletedCallback -> Observable.just(action.info)
          .map(DeletionResultMapper)
          .subscribeOn(Schedulers.io())

      is Action.ItemsNotDeleted -> Observable.just(Result.ItemsNotDeleted)

      is Action.CancelDeletion -> Observable.just(Result.DeletionCancelled)
    }
  }

  /**
   * The else branch covers SendDeleteRequests, which keeps the current view state.
   */
  override fun reduce(result: Result, currentViewState: ViewState): ViewState {
    return when (result) {
      is Result.NoConnection -> ViewState.NoConnection
      is Result.ComputingSpace -> ViewState.ComputingSpace
      is Result.StartDeleting -> ViewState.Deleting
      is Result.SpaceComputed -> ViewState.SpaceComputed(result.info)
      is Result.ItemsDeleted -> {
        // The completion event is tracked only when positive space was freed, whichever path
        // delivered the info.
        if (result.info.space() > 0) analytics.trackEvent(Event.FREE_UP_SPACE_COMPLETED)
        ViewState.ItemsDeleted(result.info)
      }
      is Result.ItemsNotDeleted -> ViewState.ItemsNotDeleted
      is Result.DeletionCancelled -> ViewState.DeletionCancelled
      is Result.GenericError -> ViewState.GenericError(result.throwable)
      else -> currentViewState
    }.also {
      Logger.debug(TAG) { it.describe() }
    }
  }

  /**
   * Only SendDeleteRequests becomes an effect here; every other result falls back to the base
   * class behaviour.
   */
  override fun resultToEffect(result: Result): Effect? {
    return when (result) {
      is Result.SendDeleteRequests -> Effect.SendDeleteRequests(result.requests)
      else -> super.resultToEffect(result)
    }?.also {
      Logger.debug(TAG) { it.describe() }
    }
  }

  /**
   * Wraps the throwable in GenericError, which reduce turns into the GenericError view state.
   */
  override fun errorToResult(throwable: Throwable): Result {
    return Result.GenericError(throwable)
  }
}
