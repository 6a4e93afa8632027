package app.core.composition

import android.content.Context
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.ServerCaps
import com.gallavio.dal.email.EmailRepository
import com.gallavio.dal.email.EmailStoreImpl
import com.gallavio.dal.email.UserEmailRepository
import com.gallavio.dal.userfeature.UserFeatureRepository
import com.gallavio.domain.picoftheday.PicOfTheDayRepository
import com.gallavio.domain.service.ImageLoader
import com.gallavio.domain.service.ImageUrlProvider
import com.gallavio.profile.sapi.EmailSapiClient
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

    /** The server at the configured address, for the user of the settings. */
    @JvmStatic
    fun getRestProvider(): RestProvider = SapiServer(Controller.getInstance().configuration.serverUrl, getSapiHandler())

    private val userFeatures by lazy { UserFeatureRepository(getRestProvider()) }

    @JvmStatic
    fun getUserFeatureRepository(): UserFeatureRepository = userFeatures

    /** The user's e-mails, kept in the settings' profile and refreshed from the server. */
    @JvmStatic
    fun getEmailRepository(): EmailRepository =
        UserEmailRepository.obtain(EmailSapiClient(getRestProvider()), EmailStoreImpl(Controller.getInstance().configuration))
}
