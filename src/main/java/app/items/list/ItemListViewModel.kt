/*
 * Drives an item list screen in MVI style. A load intent becomes a get-items action, and running
 * that action emits a loading result followed by item results from the items loader. Each result
 * is folded into a ViewState that holds a loading flag and the items, and error results also
 * become one-off error effects.
 */
package app.items.list

import com.gallavio.media.loader.ItemsLoader
import com.gallavio.media.model.Item
import com.gallavio.util.mvi.MviViewModel
import io.reactivex.Observable

class ItemListViewModel(
    private val itemsLoader: ItemsLoader
) : MviViewModel<
        ItemListViewModel.ItemListIntent,
        ItemListViewModel.ViewState,
        ItemListViewModel.ItemListAction,
        ItemListViewModel.ItemListResult,
        ItemListViewModel.ItemListEffect
        >() {

    sealed class ItemListIntent {
        object LoadItemsIntent : ItemListIntent()
    }

    sealed class ItemListAction {
        object GetItemsAction : ItemListAction()
    }

    sealed class ItemListResult {
        object LoadingResult : ItemListResult()
        data class DisplayItems(
            val items: List<Item>
        ) : ItemListResult()

        data class Error(val error: Throwable) : ItemListResult()
    }

    data class ViewState(
        val isLoading: Boolean,
        val items: List<Item>
    ) {
        companion object {
            /**
             * Starts not loading and with an empty list, so nothing shows until the first
             * DisplayItems result arrives.
             */
            fun initialState(): ViewState = ViewState(false, listOf())
        }
    }

    sealed class ItemListEffect {
        data class Error(val error: Throwable) : ItemListEffect()
    }

    override fun initialViewState(): ViewState = ViewState.initialState()

    override fun intentToAction(
        intent: ItemListIntent,
        currentViewState: ViewState
    ): Observable<ItemListAction> =
        when (intent) {
            is ItemListIntent.LoadItemsIntent ->
                Observable.just(ItemListAction.GetItemsAction)
        }

    override fun executeAction(action: ItemListAction): Observable<ItemListResult> =
        when (action) {
            ItemListAction.GetItemsAction ->
                loadItemsStream()
        }

    // An Error result keeps the items already shown and only clears the loading flag, so a failed
    // reload does not blank the list.
    override fun reduce(
        result: ItemListResult,
        currentViewState: ViewState
    ): ViewState =
        when (result) {
            ItemListResult.LoadingResult ->
                currentViewState.copy(isLoading = true)

            is ItemListResult.DisplayItems ->
                currentViewState.copy(
                    isLoading = false,
                    items = result.items
                )

            is ItemListResult.Error ->
                currentViewState.copy(isLoading = false)
        }

    override fun errorToResult(throwable: Throwable): ItemListResult =
        ItemListResult.Error(throwable)

    // Only errors produce an effect; null means the result changes only the view state.
    override fun resultToEffect(result: ItemListResult): ItemListEffect? =
        when (result) {
            is ItemListResult.Error -> ItemListEffect.Error(result.error)
            else -> null
        }

    // startWith puts LoadingResult ahead of any loader emission, so isLoading stays true until the
    // first list arrives; each later emission replaces the whole list.
    private fun loadItemsStream(): Observable<ItemListResult> =
        itemsLoader.loadItems()
                .map(DisplayItemsMapper)
                .startWith(ItemListResult.LoadingResult)
}
