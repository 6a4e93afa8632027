/*
 * Wraps two remote clients as a shared-links repository that lists links, checks whether any
 * exist, loads the items shared through one link, and deletes links. Each call subscribes on the
 * IO scheduler, so the client work runs off the caller's thread, and non-Completable results are
 * converted to Observables. No state is kept between calls, so methods may be called in any order.
 */
package app.sharedlinks

import com.gallavio.media.model.Item
import com.gallavio.media.sapi.MediaSapiClient
import com.gallavio.mediasharedlinks.model.MediaSharedLink
import com.gallavio.mediasharedlinks.sapi.MediaSharedLinksClient
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

internal class SharedLinkRepository(
        private val mediaSharedLinksClient: MediaSharedLinksClient,
        private val mediaClient: MediaSapiClient
) : MediaSharedLinksRepository {

    /**
     * Search text and cursor pass to the client unchanged, including when null.
     */
    override fun getSharedLinks(search: String?, cursor: String?): Observable<List<MediaSharedLink>> {
        return mediaSharedLinksClient
                .getSharedLinks(search = search, cursor = cursor)
                .subscribeOn(Schedulers.io())
                .toObservable()
    }

    override fun hasSharedLinks(): Observable<Boolean> {
        // A single fetched link is enough to tell whether any exist
        return mediaSharedLinksClient
                .getSharedLinks(1)
                .subscribeOn(Schedulers.io())
                .map { it.isNotEmpty() }
                .toObservable()
    }

    override fun getItemsSharedViaLink(linkId: Long): Observable<List<Item>> {
        return mediaClient
                .getItemsSharedViaLink(linkId)
                .subscribeOn(Schedulers.io())
                .toObservable()
    }

    /**
     * All given ids go to the client in one request, and completion signals the whole batch.
     */
    override fun deleteSharedLinks(linkIds: List<Long>): Completable {
        return mediaSharedLinksClient
                .deleteSharedLinks(linkIds)
                .subscribeOn(Schedulers.io())
    }

}
