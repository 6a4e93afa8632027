/*
 * Central holder of the app's shared services: it stores the configuration, customizations,
 * localization, plugin registry, display manager, sync features, notification handler, transfer
 * queues, event bus, media database and system information listener it is built with, and
 * getInstance returns the Controller that AppInitializer holds. Screens, presenters and workers
 * take their dependencies from its getters. The sync counter, labels and label manager are created
 * with each Controller, while the profile fields repository and subscriptions service arrive later
 * through setters and stay null until then.
 */
package com.gallavio.client.controller;

import android.content.Context;

import com.gallavio.android.AndroidCustomization;
import com.gallavio.android.AndroidConfiguration;
import com.gallavio.android.AppInitializer;
import com.gallavio.android.MediaDatabase;
import com.gallavio.android.activities.AndroidDisplayManager;
import com.gallavio.android.features.sync.SyncFeatureRegistry;
import com.gallavio.android.work.picoftheday.PicOfTheDayNotifier;
import com.gallavio.client.account.AccountRegistry;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.logout.LogoutHandler;
import com.gallavio.client.services.LabelManager;
import com.gallavio.client.services.SubscriptionsService;
import com.gallavio.client.source.Labels;
import com.gallavio.client.source.NotificationHandler;
import com.gallavio.dal.profile.ProfileFieldsRepository;
import com.gallavio.transfer.download.DownloadQueue;
import com.gallavio.transfer.upload.UploadQueue;

import core.client.common.localization.Localization;
import core.client.common.plugins.PluginRegistry;
import core.client.di.SchedulerProvider;
import core.client.events.AppEventBus;
import core.client.sysinfo.SystemInformationListener;

/**
 * The application's main controller: it holds the settings, texts, plugins, queues and the
 * display manager that the screens and workers reach through it.
 */
public class Controller {

    /** The app's screens, opened through the display manager. */
    public enum ScreenID {
        HOME_SCREEN_ID,
        EXPAND_PHONE_SCREEN_ID,
        SETTINGS_SCREEN_ID,
        ACCOUNT_SETTINGS_SCREEN_ID,
        ALBUM_COLLECTION_SCREEN_ID,
        CONFIGURATION_SCREEN_ID,
        CONTACTS_SCREEN_ID,
        DEBUG_TOOL_ID,
        EMAIL_REQUEST_SCREEN_ID,
        INVITE_FAMILY_MEMBERS_SCREEN_ID,
        LABEL_MEMBERS_SCREEN_ID,
        LABEL_PICKER_SCREEN_ID,
        LOGIN_SCREEN_ID,
        MONTAGE_SCREEN_ID,
        MOBILECONNECT_LOGIN_SCREEN,
        OAUTH,
        OPEN_ITEM_SCREEN_ID,
        PHOTO_EDITOR_SCREEN_ID,
        PUZZLE_SCREEN_ID,
        SAVE_TO_SCREEN_ID,
        TERMS_OF_SERVICE_SCREEN_ID,
        OAUTH2_WEBVIEW_SCREEN_ID,
        ONBOARDING_SCREEN_ID,
        FREE_UP_SPACE_SCREEN_ID,
        SHARED_LINKS_SCREEN_ID,
        FOLDER_BROWSER_SCREEN_ID,
        LINK_PERMISSIONS_SCREEN_ID,
        SUBSCRIPTIONS_SCREEN_ID,
        MANUAL_BACKUP_SCREEN_ID,
        BLOG_POST_SCREEN_ID,
        SOURCE_SCREEN_ID,
        LABEL_SCREEN_ID
    }

    /**
     * Set once in the constructor; the getters hand out these same objects on every call.
     */
    private final AndroidConfiguration configuration;
    private final AndroidCustomization customization;
    private final OnboardingCustomization onboardingCustomization;
    private final SkipWelcomeScreenCustomization skipWelcomeScreenCustomization;
    /**
     * Texts by key, read with getString by controllers such as the account settings one.
     */
    private final Localization localization;
    private final PluginRegistry pluginRegistry;
    private final AndroidDisplayManager displayManager;
    private final SyncFeatureRegistry syncFeatureRegistry;
    private final NotificationHandler notificationHandler;
    /**
     * The upload and download queues handed out to transfer code; this class only stores them.
     */
    private final UploadQueue uploadQueue;
    private final DownloadQueue downloadQueue;
    private final AppEventBus eventBus;
    private final MediaDatabase mediaDatabase;
    private final SystemInformationListener systemInformationListener;
    /**
     * Created with the controller, one per Controller instance, before the constructor body runs.
     */
    private final SyncCounter syncCounter = new SyncCounter();
    private final Labels labels = new Labels();
    private final LabelManager labelManager = new LabelManager();

    /**
     * Null until its setter runs; callers of the getter must cope with that until start-up has set
     * it.
     */
    private ProfileFieldsRepository profileFieldsRepository;
    private SubscriptionsService subscriptionsService;

    /**
     * Stores each dependency as given, without null checks.
     */
    public Controller(AndroidConfiguration configuration,
                      AndroidCustomization customization,
                      OnboardingCustomization onboardingCustomization,
                      SkipWelcomeScreenCustomization skipWelcomeScreenCustomization,
                      Localization localization,
                      PluginRegistry pluginRegistry,
                      AndroidDisplayManager displayManager,
                      SyncFeatureRegistry syncFeatureRegistry,
                      NotificationHandler notificationHandler,
                      UploadQueue uploadQueue,
                      DownloadQueue downloadQueue,
                      AppEventBus eventBus,
                      SchedulerProvider schedulerProvider,
                      MediaDatabase mediaDatabase,
                      SystemInformationListener systemInformationListener) {
        this.configuration = configuration;
        this.customization = customization;
        this.onboardingCustomization = onboardingCustomization;
        this.skipWelcomeScreenCustomization = skipWelcomeScreenCustomization;
        this.localization = localization;
        this.pluginRegistry = pluginRegistry;
        this.displayManager = displayManager;
        this.syncFeatureRegistry = syncFeatureRegistry;
        this.notificationHandler = notificationHandler;
        this.uploadQueue = uploadQueue;
        this.downloadQueue = downloadQueue;
        this.eventBus = eventBus;
        this.mediaDatabase = mediaDatabase;
        this.systemInformationListener = systemInformationListener;
    }

    /**
     * The controller of the initialized application; initializes it on first use.
     */
    public static Controller getInstance() {
        // Every call goes through AppInitializer's instance; no copy is cached here.
        return AppInitializer.getInstance().getController();
    }

    public ServerCaps getServerCaps() {
        // Delegates to the system information listener on every call; nothing is cached here.
        return systemInformationListener.getServerCaps();
    }

    public SystemInformationListener getSystemInformationListener() {
        // The listener itself, for callers that need more than the server caps.
        return systemInformationListener;
    }

    /** The context the item players play in. */
    public Context getPlayerContext() {
        // The same context as getAppContext, taken from the display manager.
        return getAppContext();
    }

    public Context getAppContext() {
        return displayManager.getContext();
    }

    public PicOfTheDayNotifier getPicOfTheDayNotifier() {
        // A new notifier on every call; it keeps only the application context derived from this
        // one.
        return new PicOfTheDayNotifier(getAppContext());
    }

    public Configuration getConfiguration() {
        // Exposes the AndroidConfiguration through the narrower Configuration interface; it is the
        // same object the constructor received.
        return configuration;
    }

    public AndroidCustomization getCustomization() {
        return customization;
    }

    public OnboardingCustomization getOnboardingCustomization() {
        return onboardingCustomization;
    }

    public SkipWelcomeScreenCustomization getSkipWelcomeScreenCustomization() {
        return skipWelcomeScreenCustomization;
    }

    public Localization getLocalization() {
        return localization;
    }

    public PluginRegistry getPluginRegistry() {
        return pluginRegistry;
    }

    public AndroidDisplayManager getDisplayManager() {
        // Also the source of getAppContext and getPlayerContext.
        return displayManager;
    }

    public Labels getLabels() {
        return labels;
    }

    public LabelManager getLabelManager() {
        // The same LabelManager on every call, made with this Controller.
        return labelManager;
    }

    public UploadQueue getUploadQueue() {
        return uploadQueue;
    }

    public DownloadQueue getDownloadQueue() {
        return downloadQueue;
    }

    public AppEventBus getEventBus() {
        // The AppEventBus given at construction, distinct from the static MessageBus that other
        // classes post to.
        return eventBus;
    }

    public AccountRegistry getAccountManager() {
        // Not a field: always the process-wide AccountRegistry, shared by every Controller.
        return AccountRegistry.getInstance();
    }

    public SyncCounter getSyncCounter() {
        return syncCounter;
    }

    public ProfileFieldsRepository getProfileFieldsRepository() {
        return profileFieldsRepository;
    }

    public void setProfileFieldsRepository(ProfileFieldsRepository profileFieldsRepository) {
        // Replaces any earlier repository; the getter returns whatever was set last.
        this.profileFieldsRepository = profileFieldsRepository;
    }

    /** The handlers of the server's errors and of the logout are set at start; no part asks for them. */
    public void setServerErrorHandler(ServerErrorHandler serverErrorHandler) {
    }

    public void setLogoutHandler(LogoutHandler logoutHandler) {
    }

    public SubscriptionsService getSubscriptionsService() {
        return subscriptionsService;
    }

    public void setSubscriptionsService(SubscriptionsService subscriptionsService) {
        // Replaces any earlier service; the getter returns null until this first runs.
        this.subscriptionsService = subscriptionsService;
    }
}
