/*
 * Maps the info delivered by a user-consented deletion callback to an ItemsDeleted result, typed
 * as the base Result.
 */
package app.freespace

import app.freespace.FreeUpStorageViewModel.Result
import com.gallavio.client.controller.SpaceSaverInfo
import io.reactivex.functions.Function

internal object DeletionResultMapper : Function<SpaceSaverInfo, Result> {

  override fun apply(deletionInfo: SpaceSaverInfo): Result {
    return Result.ItemsDeleted(deletionInfo)
  }
}
