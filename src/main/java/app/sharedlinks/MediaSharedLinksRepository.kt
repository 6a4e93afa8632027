/*
 * Lists and items arrive as Rx Observables and deletion as a Completable, so callers choose the
 * threads.
 */
package app.sharedlinks

import com.gallavio.media.model.Item
import com.gallavio.mediasharedlinks.model.MediaSharedLink
import io.reactivex.Completable
import io.reactivex.Observable

/** The user's shared links, and the items each one shares. */
interface MediaSharedLinksRepository {

    /** A page of the links; the first one without a cursor. */
    fun getSharedLinks(search: String?, cursor: String? = null): Observable<List<MediaSharedLink>>

    fun hasSharedLinks(): Observable<Boolean>

    /**
     * linkId is a link's numeric id; deleteSharedLinks takes several ids in one call.
     */
    fun getItemsSharedViaLink(linkId: Long): Observable<List<Item>>

    fun deleteSharedLinks(linkIds: List<Long>): Completable
}
