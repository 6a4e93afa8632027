/*
 * Wraps deletion info in an ItemsDeleted result; the view model applies it after a direct,
 * non-consent deletion.
 */
package app.freespace

import app.freespace.FreeUpStorageViewModel.Result.ItemsDeleted
import com.gallavio.client.controller.SpaceSaverInfo
import io.reactivex.functions.Function

internal object DeletedItemsMapper : Function<SpaceSaverInfo, ItemsDeleted> {

  override fun apply(info: SpaceSaverInfo): ItemsDeleted {
    return ItemsDeleted(info = info)
  }
}
