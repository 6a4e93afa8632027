/*
 * Turns a freeable-space computation into a Result: positive space gives SpaceComputed, while zero
 * or less gives ItemsDeleted.
 */
package app.freespace

import app.freespace.FreeUpStorageViewModel.Result
import com.gallavio.client.controller.SpaceSaverInfo
import io.reactivex.functions.Function

internal object ComputedSpaceMapper : Function<SpaceSaverInfo, Result> {

  override fun apply(info: SpaceSaverInfo): Result {
    return if (info.space() > 0) {
      Result.SpaceComputed(info)
    } else {
      Result.ItemsDeleted(info)
    }
  }
}
