/*
 * Wraps a loaded item list in a DisplayItems result, so it can be passed directly to RxJava map.
 */
package app.items.list

import com.gallavio.media.model.Item
import io.reactivex.functions.Function

internal object DisplayItemsMapper : Function<List<Item>, ItemListViewModel.ItemListResult> {
    override fun apply(items: List<Item>): ItemListViewModel.ItemListResult =
        ItemListViewModel.ItemListResult.DisplayItems(items)
}
