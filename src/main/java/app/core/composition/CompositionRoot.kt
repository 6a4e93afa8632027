/*
 * Builds the app's repositories, server clients and UI helpers on demand, reading what it needs
 * from Controller.getInstance() at the moment of each call. Almost every getter constructs a new
 * object on each call. The user-feature and plans repositories are the exceptions: they are
 * created on first use and then shared. Everything that talks to the server starts from
 * getRestProvider, which builds a fresh SapiHandler from the configuration's current credentials.
 * A provider made after the configuration changes therefore sees the new settings. @JvmStatic lets
 * Java callers use each getter as a static method.
 */
package app.core.composition

import android.content.Context
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.ServerCaps
import com.gallavio.client.controller.SubscriptionHelper
import com.gallavio.client.services.LabelManager
import com.gallavio.client.source.ThumbnailsProvider
import com.gallavio.dal.PlansRepository
import com.gallavio.dal.email.EmailRepository
import com.gallavio.dal.email.EmailStoreImpl
import com.gallavio.dal.email.UserEmailRepository
import com.gallavio.dal.userfeature.UserFeatureRepository
import com.gallavio.domain.picoftheday.PicOfTheDayRepository
import com.gallavio.domain.service.ImageLoader
import com.gallavio.domain.service.ImageUrlProvider
import com.gallavio.folders.sapi.FolderClient
import com.gallavio.folders.sharing.SecureShareFolderFeatureCompat
import com.gallavio.media.sapi.MediaSapiClient
import com.gallavio.profile.sapi.EmailSapiClient
import com.gallavio.sapi.http.SapiHandler
import com.gallavio.sapi.http.SapiServer
import com.gallavio.sapi.rest.RestProvider
import com.gallavio.sapisync.sapi.SapiHandlerFactory
import com.gallavio.ui.common.NavigationManager

/**
 * Where the app's services are built and found.
 */
object CompositionRoot {

    /**
     * Read from the controller on every call, so it gives whatever capabilities the controller
     * holds now.
     */
    @JvmStatic
    fun getServerCaps(): ServerCaps = Controller.getInstance().serverCaps

    /**
     * A new repository on each call, over a new rest provider.
     */
    @JvmStatic
    fun getPicOfTheDayRepository(): PicOfTheDayRepository = PicOfTheDayRepository(getRestProvider())

    /** Images from the server, through the thumbnails of the user's pictures and videos. */
    @JvmStatic
    fun getImageLoader(context: Context): ImageLoader = Controller.getInstance().pluginRegistry.getPlugin(LabelManager.MEDIA_SOURCE_ID).let {
        // The media plugin is looked up on each call, and its thumbnail cache and source config go
        // into a new ThumbnailsProvider.
        ImageLoader(ThumbnailsProvider(it.thumbnailCache, it.sourceConfig, Controller.getInstance()))
    }

    @JvmStatic
    fun getImageUrlProvider(): ImageUrlProvider = ImageUrlProvider(Controller.getInstance().configuration)

    /** The handler of the signed-in user's calls to the server, as AppInitializer builds it. */
    @JvmStatic
    fun getSapiHandler(): SapiHandler {
        // Nothing is cached here: credentials, configuration, customization and app context are
        // read again, so a handler built earlier keeps the credentials it was given.
        val controller = Controller.getInstance()
        val configuration = controller.configuration
        return SapiHandlerFactory.createHandler(configuration.credentials, configuration,
            controller.customization, controller.appContext)
    }

    /** The server at the configured address, for the user of the settings. */
    @JvmStatic
    fun getRestProvider(): RestProvider = SapiServer(Controller.getInstance().configuration.serverUrl, getSapiHandler())

    /**
     * Created on the first getUserFeatureRepository call and kept; its rest provider, and with it
     * the server URL and credentials, are the ones current at that first call.
     */
    private val userFeatures by lazy { UserFeatureRepository(getRestProvider()) }

    @JvmStatic
    fun getUserFeatureRepository(): UserFeatureRepository = userFeatures

    /**
     * Built once on first use, like userFeatures, with the rest provider current at that time.
     */
    private val plans by lazy { PlansRepository(getRestProvider()) }

    @JvmStatic
    fun getPlansRepository(): PlansRepository = plans

    /**
     * A new instance per call, built with no arguments.
     */
    @JvmStatic
    fun getSubscriptionHelper(): SubscriptionHelper = SubscriptionHelper()

    @JvmStatic
    fun getNavigationManager(): NavigationManager = NavigationManager()

    /**
     * Every instance wraps the same lazily built feature repository.
     */
    @JvmStatic
    fun getSecureShareFolderFeatureCompat(): SecureShareFolderFeatureCompat =
        SecureShareFolderFeatureCompat(getUserFeatureRepository())

    /**
     * A new client and a new rest provider per call.
     */
    @JvmStatic
    fun getMediaClient(): MediaSapiClient = MediaSapiClient(getRestProvider())

    /**
     * The rest provider creates the FolderClient implementation; each call builds a new provider
     * and a new service.
     */
    @JvmStatic
    fun getFolderClient(): FolderClient = getRestProvider().createAuthenticatedService(FolderClient::class.java)

    /** The user's e-mails, kept in the settings' profile and refreshed from the server. */
    @JvmStatic
    fun getEmailRepository(): EmailRepository =
        UserEmailRepository.obtain(EmailSapiClient(getRestProvider()), EmailStoreImpl(Controller.getInstance().configuration))
}
