package app.core.composition

import android.content.Context
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.ServerCaps
import com.gallavio.domain.picoftheday.PicOfTheDayRepository
import com.gallavio.domain.service.ImageLoader
import com.gallavio.domain.service.ImageUrlProvider
import com.gallavio.sapi.http.SapiHandler
import com.gallavio.sapi.http.SapiServer
import com.gallavio.sapi.rest.RestProvider

/**
 * Where the app's services are built and found.
 */
object CompositionRoot {

    @JvmStatic
    fun getServerCaps(): ServerCaps = Controller.getInstance().serverCaps

    @JvmStatic
    fun getPicOfTheDayRepository(): PicOfTheDayRepository = PicOfTheDayRepository()

    @JvmStatic
    fun getImageLoader(context: Context): ImageLoader = ImageLoader()

    @JvmStatic
    fun getImageUrlProvider(): ImageUrlProvider = ImageUrlProvider(Controller.getInstance().configuration)

    /** The server of the settings' address, with the signed-in user's credentials. */
    @JvmStatic
    fun getRestProvider(): RestProvider {
        val settings = Controller.getInstance().configuration
        return SapiServer(settings.serverUrl, SapiHandler(settings))
    }
}
