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
import com.gallavio.sapisync.sapi.SapiHandlerFactory

/**
 * Where the app's services are built and found.
 */
object CompositionRoot {

    @JvmStatic
    fun getServerCaps(): ServerCaps = Controller.getInstance().serverCaps

    @JvmStatic
    fun getPicOfTheDayRepository(): PicOfTheDayRepository = PicOfTheDayRepository(getRestProvider())

    @JvmStatic
    fun getImageLoader(context: Context): ImageLoader = ImageLoader()

    @JvmStatic
    fun getImageUrlProvider(): ImageUrlProvider = ImageUrlProvider(Controller.getInstance().configuration)

    /** The handler of the signed-in user's calls to the server, as AppInitializer builds it. */
    @JvmStatic
    fun getSapiHandler(): SapiHandler {
        val controller = Controller.getInstance()
        val configuration = controller.configuration
        return SapiHandlerFactory.createHandler(configuration.credentials, configuration,
            controller.customization, controller.appContext)
    }

    /** The server at the settings' address, for the REST clients. */
    @JvmStatic
    fun getRestProvider(): RestProvider = SapiServer(Controller.getInstance().configuration.serverUrl, getSapiHandler())
}
