/*
 * Turns the picture of the day into a puzzle source. It looks up the entry and loads its big
 * thumbnail, addressed by the provider's GUID, as a bitmap. It then writes that bitmap into the
 * app's cache and pairs it with a share intent for the written file.
 */
package app.core.puzzle

import android.graphics.Bitmap
import androidx.core.content.FileProvider
import app.core.composition.CompositionRoot
import app.puzzle.BitmapProvider
import app.puzzle.BitmapSource
import com.gallavio.client.controller.Controller
import com.gallavio.client.share.intent.impl.ShareIntentProvider
import com.gallavio.domain.service.ImageLoaderOptions
import io.reactivex.Single
import java.io.File

/** The picture of the day to make a puzzle of, shared as a file of the app's file provider. */
class PuzzleProvider : BitmapProvider {

    override fun get(): Single<BitmapSource> {
        val context = Controller.getInstance().appContext
        return CompositionRoot.getPicOfTheDayRepository().findPicOfTheDay()
            .flatMap { potd ->
                CompositionRoot.getImageLoader(context).load(
                    CompositionRoot.getImageUrlProvider().getUrlForBigThumbnail("${potd.getProvider().getGuid()}"),
                    ImageLoaderOptions.noOptions())
            }
            .toSingle()
            .map { bitmap ->
                val file = File(context.cacheDir, "puzzle/puzzle.jpg")
                // Creates cache/puzzle on first use; because the file name is fixed, each call
                // overwrites the previous puzzle picture.
                file.parentFile!!.mkdirs()
                // JPEG at quality 90; use closes the stream even when compress throws.
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                // The authority packageName + ".files" must match a FileProvider the app declares,
                // with paths that cover cache/puzzle, or getUriForFile throws
                // IllegalArgumentException.
                val uri = FileProvider.getUriForFile(context, context.packageName + ".files", file)
                // blockingGet waits for the share intent on whichever thread runs this map step.
                BitmapSource(bitmap, ShareIntentProvider(uri, context).intent.blockingGet().get().intent)
            }
    }
}
