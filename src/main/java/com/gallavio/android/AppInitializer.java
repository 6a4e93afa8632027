/*
 * Creates and wires the application's core objects once per process. createInstance stores the
 * application context and initializes a new instance under a lock. init first calls initCore,
 * which builds the customization, logging, localization, plugin registry, configuration and the
 * Controller, then attaches handlers, repositories, providers and coordinators to that controller.
 * init then configures HTTP, the network observers, the account, the transfer schedulers,
 * notifications and analytics, and schedules the periodic workers on the main thread.
 * getInstance() with no arguments needs an application context to be set first.
 */
package com.gallavio.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;

import com.gallavio.analytics.Analytics;
import com.gallavio.android.activities.AndroidDisplayManager;
import com.gallavio.android.activities.FamilyActivity;
import com.gallavio.android.activities.view.FamilyHeaderView;
import com.gallavio.android.activities.view.FamilyItemView;
import com.gallavio.android.features.AppFeatures;
import com.gallavio.android.features.sync.SyncFeatureRegistry;
import com.gallavio.android.providers.device.DeviceProvider;
import com.gallavio.android.providers.files.FilesProvider;
import com.gallavio.android.providers.info.InfoProvider;
import com.gallavio.android.providers.media.MediaProvider;
import com.gallavio.android.widget.transfer.TransferSchedulers;
import com.gallavio.android.widget.transfer.notifications.DownloadNotificationManager;
import com.gallavio.android.widget.notification.UploadNotificationManager;
import com.gallavio.android.work.devicestorage.DeviceStorageWorker;
import com.gallavio.android.work.featurehint.FeatureHintWorker;
import com.gallavio.android.work.featurehint.RemoteFeatureHintCheckWorker;
import com.gallavio.android.work.lockscreen.LockScreenWorker;
import com.gallavio.android.work.media.autoimport.troubleshooting.AutoImportTroubleshooter;
import com.gallavio.android.work.media.transfer.TransferNetworkWakeUp;
import com.gallavio.android.work.media.transfer.download.DownloadWorker;
import com.gallavio.android.work.media.transfer.upload.UploadWorker;
import com.gallavio.android.work.picoftheday.PicOfTheDayWorker;
import com.gallavio.android.work.puzzle.PuzzleNotificationWorker;
import com.gallavio.android.work.snapshot.SnapshotScheduler;
import com.gallavio.client.account.AccountHelper;
import com.gallavio.client.account.AccountRegistry;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.configuration.HttpConfigurator;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.HttpErrorSource;
import com.gallavio.client.controller.OnboardingCustomization;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.client.controller.ServerErrorHandler;
import com.gallavio.client.controller.SkipWelcomeScreenCustomization;
import com.gallavio.client.controller.WatchFolderController;
import com.gallavio.client.controller.logout.AnalyticsLogoutHandler;
import com.gallavio.client.controller.logout.CompositeLogoutHandler;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.engine.FamilyModelHandler;
import com.gallavio.client.engine.IllicitItemHandler;
import com.gallavio.client.engine.IllicitItemMessage;
import com.gallavio.client.engine.InfectedItemHandler;
import com.gallavio.client.engine.InfectedItemMessage;
import com.gallavio.client.services.SubscriptionsService;
import com.gallavio.client.source.NotificationHandler;
import com.gallavio.client.source.SourceEventListener;
import com.gallavio.client.source.family.FamilyItemAdded;
import com.gallavio.client.source.family.FamilyModelChangeBusMessage;
import com.gallavio.client.source.family.FamilyPlugin;
import com.gallavio.client.upgrade.easy.EasyUpgradersController;
import com.gallavio.dal.profile.ProfileFieldsRepository;
import com.gallavio.http.HttpServices;
import com.gallavio.network.NetworkStatusObserver;
import com.gallavio.platform.PlatformEnvironmentImpl;
import com.gallavio.platform.PlatformEnvironmentProvider;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.platform.environment.ServerEnvironment;
import com.gallavio.profile.sapi.ProfileSapiClient;
import com.gallavio.profile.sapi.ProfileSapiClientImpl;
import com.gallavio.sapi.http.SapiHandler;
import com.gallavio.sapi.http.SapiServer;
import com.gallavio.sapisync.sapi.SapiHandlerFactory;
import com.gallavio.systeminformation.model.SystemInformation;
import com.gallavio.systeminformation.sapi.SystemInformationSapi;
import com.gallavio.systeminformation.sapi.SystemInformationSapiClient;
import com.gallavio.transfer.TransferScheduler;
import com.gallavio.transfer.download.DownloadQueue;
import com.gallavio.transfer.upload.UploadQueue;
import com.gallavio.util.FileAdapter;
import com.gallavio.util.FileAppender;
import com.gallavio.util.Logger;
import com.gallavio.util.MultipleAppender;
import com.gallavio.util.RxUtils;
import com.gallavio.util.UserIdHasher;
import com.gallavio.util.bus.MessageBus;

import core.client.analytics.AnalyticsManager;
import data.storage.keyvalue.SharedPreferencesKeyValueStore;
import core.client.common.localization.Localization;
import core.client.common.notifications.AndroidNotificationHandler;
import core.client.common.observers.BatteryConstraintObserver;
import core.client.common.observers.RoamingConstraintObserver;
import core.client.common.plugins.PluginRegistry;
import core.client.common.providers.ProviderRegistry;
import core.client.common.registry.StartupRegistry;
import core.client.di.Injector;
import core.client.di.SchedulerProvider;
import core.client.events.AppEventBus;
import core.client.filesync.FileSyncCoordinator;
import core.client.sysinfo.SystemInformationListener;
import core.client.upload.UploadAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AppInitializer {

    private static final String TAG_LOG = "AppInitializer";

    /**
     * Guards the creation and replacement of the static instance in createInstance.
     */
    private static final Object instanceLock = new Object();
    private static AppInitializer instance = null;

    private AndroidDisplayManager displayManager;
    /**
     * Created and loaded in initCore, and read by almost every later step, so initCore must run
     * before any of them.
     */
    private AndroidConfiguration settings;
    private LogFileObserver logFileObserver;
    private SyncStats syncStats;
    private AndroidLocalization localization;
    private Controller controller;
    private PluginRegistry sourcePlugins;
    private IllicitItemHandler illicitItemHandler;
    private InfectedItemHandler infectedItemHandler;
    private FamilyModelHandler familyModelHandler;
    private NotificationHandler notifications;
    private AppEventBus eventBus;
    private SyncFeatureRegistry syncFeatureRegistry;
    private AndroidCustomization customization;
    private FileSyncCoordinator fileSyncCoordinator;
    private UploadAdapter uploadAdapter;
    private RemoteFeatures remoteFeatures;
    /**
     * The upload and download schedulers are both created and started in init.
     */
    private TransferScheduler uploadTransfer;
    private TransferScheduler downloadTransfer;
    private SourceEventListener sourceListener;

    // Safety to prevent getInstance() from returning before init() is done.
    private boolean initialized = false;

    /**
     * Application context used by the static getters. createInstance sets it only when it is still
     * null, and each setApplicationContext call replaces it.
     */
    private static Context appContext;

    /**
     * Null until the first acquireWifiLock call; after that the same lock is reused.
     */
    private WifiManager.WifiLock wifiLock = null;

    private AppInitializer() {
    }

    /**
     * Copies the source ids held by the plugin registry into the platform's source list. It runs
     * from runStartupWorkers, after initCore has registered the plugins, so the list includes
     * them.
     */
    private void applySourceList() {
        ArrayList<Integer> sources = sourcePlugins.getSourceIds();
        PlatformFactory.getSourceList().setSources(sources);
    }

    /**
     * Under instanceLock, records the application context if none is set and builds and
     * initializes an instance if none exists. An existing instance whose controller is still null
     * is logged as an error and replaced by a fresh one, which is then initialized. Java monitors
     * are reentrant, so a call made on the same thread while init is still building the controller
     * gets this far.
     */
    private static AppInitializer createInstance(Context context){
        synchronized (instanceLock) {
            if (appContext == null) {
                setApplicationContext(context);
            }

            if (instance == null) {
                instance = new AppInitializer();
                instance.init(context);
            } else if (instance.getController() == null) {
                Logger.error(TAG_LOG,
                        () -> "You cannot get the controller via Controller.getInstance() " +
                        "while you are creating it.");

                instance = new AppInitializer();
                instance.init(context);
            }
        }
        return instance;
    }

    /**
     * Same as createInstance. The context given here is stored only when no application context
     * was set before.
     */
    @Deprecated
    public static AppInitializer getInstance(Context context){
        return createInstance(context);
    }

    /**
     * Schedules the lock screen worker only when that setting is on.
     */
    private void initLockScreen(Context context) {
        if (settings.isLockScreenEnabled()) {
            LockScreenWorker.schedule(context);
        }
    }


    /**
     * Creates, in dependency order, the objects that need only the application context. The
     * customization supplies the data directory for the platform environment and for logging. The
     * plugin registry is passed into the configuration. The loaded configuration, localization,
     * display manager, notification handler and event bus all go into the Controller. The profile
     * repository, server error handler, logout handler, subscriptions and message bus handlers are
     * attached to that controller afterwards, so it must exist before them.
     */
    private synchronized void initCore(Context appContext) {
        customization = new AndroidCustomization(appContext);
        String requiredDataDirectory = customization.getPlatformDataDirectory();
        ((PlatformEnvironmentImpl) PlatformEnvironmentProvider.getEnvironment()).init(appContext, requiredDataDirectory);
        // Initialize everything that only depends on the context

        initLogging(appContext);

        AndroidPlatform platform = AndroidPlatform.getInstance();

        // A failure to create the data directory is only logged, and initialization carries on.
        try {
            this.createPrivateDirectory(appContext);
        } catch (IOException ex) {
            Logger.error(TAG_LOG, () -> "Cannot initialize private directory", ex);
        }

        String envType = customization.getEnvironmentType();
        // When the customization gives no environment type, ServerEnvironment keeps its current
        // type.
        if (envType != null) {
            ServerEnvironment.setType(envType);
        }

        // The localization system
        localization = new AndroidLocalization(appContext);

        AppFeatures appPlatform = new AppFeatures(appContext);

        sourcePlugins = new PluginRegistry(appPlatform);

        settings = new AndroidConfiguration(appContext, customization, sourcePlugins);
        // Loaded here so that isFirstRunDone and the later reads in this method see the stored
        // values.
        settings.load();

        displayManager = new AndroidDisplayManager(appContext, localization);
        syncFeatureRegistry = new SyncFeatureRegistry();

        notifications = new AndroidNotificationHandler(appContext);

        eventBus = new AppEventBus(appContext);

        SystemInformationListener systemInformationListener = new SystemInformationListener(eventBus,
                                createSystemInformationAdapter(appContext, settings, customization));

        // The main controller for the application.
        // Pass to it the various handlers and type of notifications.
        // Controller behavior can be customized with a specific Customization.
        controller = new Controller(settings,
                customization,
                new OnboardingCustomization(customization, Injector.customizationRepository(customization)),
                new SkipWelcomeScreenCustomization(customization, Injector.customizationRepository(customization)),
                localization, sourcePlugins, displayManager, syncFeatureRegistry, notifications,
                UploadQueue.getInstance(appContext),
                DownloadQueue.getInstance(appContext),
                eventBus,
                new SchedulerProvider(),
                MediaDatabase.Companion.getInstance(appContext),
                systemInformationListener);

        // The profile client gets its own SapiHandler and SapiServer, built from the same
        // credentials and server URL as the system-information client.
        ProfileSapiClient profileSapi = createProfileAdapter(appContext, settings, customization);
        // Server capabilities are passed as a lambda, so ServerCaps.from(controller) is evaluated
        // each time the repository asks for it, not at construction. The stored fields persist in
        // the "profile_fields" shared preferences.
        ProfileFieldsRepository repository = new ProfileFieldsRepository(
                profileSapi,
                () -> ServerCaps.from(controller),
                new SharedPreferencesKeyValueStore(appContext, "profile_fields"));
        controller.setProfileFieldsRepository(repository);
        // The profile fields depend on the server's capabilities: refresh them now and again
        // when the server tells them.
        eventBus.addListener(event -> {
            if (event instanceof SystemInformation) {
                repository.refresh();
            }
        });
        repository.refresh();

        // The configuration and the plugin registry get the controller only after it is built,
        // because the controller took both as constructor arguments.
        settings.setController(controller);

        sourcePlugins.setController(controller);

        platform.setConfiguration(settings);

        // On the first start this sets the flag and saves once. On later starts the flag is
        // already true and nothing is written.
        if (!settings.isFirstRunDone()) {
            settings.setFirstRunDone(true);
            settings.save();
        }

        remoteFeatures = new RemoteFeatures(appContext,
                                settings,
                                customization);

        // Registers the four content providers with the global ProviderRegistry.
        ProviderRegistry.register(new MediaProvider());
        ProviderRegistry.register(new InfoProvider());
        ProviderRegistry.register(new FilesProvider());
        ProviderRegistry.register(new DeviceProvider(appContext));

        // Register the handler for server errors
        ServerErrorHandler serverErrorHandler = new ServerErrorHandler(controller);
        controller.setServerErrorHandler(serverErrorHandler);

        // Each plugin setup step is wrapped on its own, so a failure in one is logged and does not
        // stop the rest of initCore.
        try {
            sourcePlugins.setupFoldersPlugin();
        } catch (Exception e) {
            Logger.error(TAG_LOG, () -> "Failed to setup folders plugin", e);
        }

        try {
            // Gives the family plugin the item view, header view and activity classes it uses to
            // display its content.
            FamilyPlugin familyPlugin = sourcePlugins.getFamilyPlugin();
            familyPlugin.setItemViewClass(FamilyItemView.class);
            familyPlugin.setHeaderViewClass(FamilyHeaderView.class);
            familyPlugin.setActivityClass(FamilyActivity.class);
        } catch (Exception e) {
            Logger.error(TAG_LOG, () -> "Failed to setup family plugin", e);
        }

        // After setting up the views, register the available source plugins
        registerSourcePlugins();

        AnalyticsLogoutHandler analyticsLogoutHandler = new AnalyticsLogoutHandler(
                Analytics.INSTANCE,
                this.controller.getLocalization());

        // The controller's logout handler combines the controller with the analytics logout
        // handler.
        CompositeLogoutHandler onCloudLogoutHandler = CompositeLogoutHandler.create(
                this.controller,
                analyticsLogoutHandler);
        this.controller.setLogoutHandler(onCloudLogoutHandler);

        // The file sync coordinator and the upload adapter both share the HttpErrorSource
        // singleton, and both are started right away.
        fileSyncCoordinator = new FileSyncCoordinator(settings, customization, HttpErrorSource.Companion.getInstance());
        fileSyncCoordinator.start();

        uploadAdapter = new UploadAdapter(settings,
                Injector.uploadSettings(appContext),
                HttpErrorSource.Companion.getInstance());
        uploadAdapter.start();

        registerSubscriptions();
        initMessageBus();

        // The overscroll drawables are tinted on a separate thread, so initCore does not wait for
        // it.
        warmOverscrollDrawables(appContext);
    }

    /**
     * Needs an earlier setApplicationContext or getInstance(Context) call. Without one it throws
     * IllegalStateException and creates nothing.
     */
    public static AppInitializer getInstance() {
        if (appContext == null) {
            throw new IllegalStateException("null context, call preInit with valid application context first");
        }

        return createInstance(appContext);
    }

    /**
     * Identifies the current user to the Swrve SDK. If there is no user, requireNonNull throws;
     * that exception, like any other here, is only logged. The callback only logs the result.
     */
    private void initSwrve(){
        try {
            Logger.info(TAG_LOG, () -> "Initializing swrve sdk");
            String userId = Objects.requireNonNull(settings.getUser()).getId();
            com.swrve.sdk.SwrveSDK.identify(userId, new com.swrve.sdk.SwrveIdentityResponse() {
                @Override
                public void onSuccess(String userId, String extUserId) {
                    Logger.info(TAG_LOG, () -> "Swrve sdk correctly initialized");
                }

                @Override
                public void onError(int errCode, String errMessage) {
                    Logger.error(TAG_LOG,
                            () -> "Swrve sdk initialization failed: " +
                            errMessage);
                }
            });
        } catch (Exception ex) {
            Logger.error(TAG_LOG, () -> "Swrve identification failed.");
        }
    }

    /**
     * Runs on the main thread through the Completable in init. An exception in one step ends the
     * sequence, so the later steps are skipped, and the error goes to RxUtils.LOG_ERROR.
     */
    private void runStartupWorkers(Context context) {
        startSnapshot(context);
        applySourceList();
        startWatchFolders(context);
        initLockScreen(context);
        startPicOfTheDay(context);
        startDeviceStorage(context);
        startFeatureHints(context);
        startFeatureHintCheck(context);
        startPuzzleNotifications(context);
    }

    /**
     * Concurrent callers wait on the monitor, and once initialized is set, later calls on this
     * instance return at once. A null context records an exception with Crashlytics and kills the
     * process. The order matters: initCore creates the settings and controller that the logging
     * configuration, account, transfer schedulers, notification managers and analytics all read.
     */
    private synchronized void init(Context context) {
        if (initialized) return;

        if(context == null) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(
                    new IllegalStateException("AppInitializer#init invoked with null context")
            );
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        // The steps below use the application context, except the transfer schedulers,
        // notification managers, analytics and NotificationUtilsSingleton, which get the context
        // passed in.
        Context appContext = context.getApplicationContext();
        initCore(appContext);
        syncStats = new SyncStats();

        // Applied here because the settings exist only after initCore. It goes on top of the
        // appender and level set up by initLogging.
        Logger.setLogConfiguration(settings.getLogConfiguration());

        // Setup http
        HttpServices httpServices = HttpServices.getInstance();
        HttpConfigurator configurator = new HttpConfigurator();
        httpServices.setConfigurator(configurator);

        // When enabled in settings, the wifi lock is held from here until releaseWifiLock below.
        // That span covers the start-up registry, the upgraders and the source listener
        // registration.
        acquireWifiLockIfNeeded(appContext);
        // From here on, repeated init calls on this instance return at once and isInitialized
        // reports true.
        initialized = true;

        new StartupRegistry().init();

        EasyUpgradersController.initialize();

        // The listener is also kept in sourceListener.
        controller.getPluginRegistry().getEventBus().addListener(sourceListener = new SourceEventListener());

        releaseWifiLock();

        // Initialize the network status observer
        NetworkStatusObserver.getInstance().register(appContext);
        RoamingConstraintObserver.getInstance().start();
        BatteryConstraintObserver.getInstance().start();

        AccountHelper accountHelper = new AccountHelper(settings);
        // Sets the account derived from the loaded settings in the global account registry.
        AccountRegistry.getInstance().setAccount(accountHelper.getAccount());

        // Both schedulers share the TransferNetworkWakeUp singleton, and each one is started as
        // soon as it is created.
        uploadTransfer = TransferSchedulers.createUploadScheduler(context,
                UploadWorker.createTransferFactory(context),
                TransferNetworkWakeUp.getInstance());

        this.uploadTransfer.start();

        downloadTransfer = TransferSchedulers.createDownloadScheduler(context,
                DownloadWorker.createTransferFactory(context),
                TransferNetworkWakeUp.getInstance());

        this.downloadTransfer.start();

        UploadNotificationManager.getInstance(context, settings, displayManager).bind();
        // Initialize download notification manager
        DownloadNotificationManager.getInstance(context, settings, displayManager).start();

        // Initialize analytics
        initAnalytics(context);

        // Scheduling of the startup workers is deferred to the main thread. Their errors are
        // logged and are not thrown back into init.
        io.reactivex.Completable.fromAction(() -> runStartupWorkers(appContext))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(RxUtils.EMPTY_ACTION, RxUtils.LOG_ERROR);

        AutoImportTroubleshooter.getInstance().init(appContext);

        setCrashlyticsUser();

        // The SDK identify call happens only when Swrve is both enabled and configured.
        if (customization.isSwrveEnabled() && customization.isSwrveConfigured()) {
            initSwrve();
        }

        NotificationUtilsSingleton.Companion.getInstance().init(context);

        // init sync counter
        Controller.getInstance().getSyncCounter().setInitTime(System.currentTimeMillis());

    }

    private void startDeviceStorage(Context context) {
        DeviceStorageWorker.schedule(context);
    }

    private void startPicOfTheDay(Context context) {
        PicOfTheDayWorker.schedule(context);
    }

    private void startPuzzleNotifications(Context context) {
        PuzzleNotificationWorker.schedule(context);
    }

    /**
     * Sends only the hashed user id to Crashlytics. A missing user or any other exception is
     * logged and ignored.
     */
    private void setCrashlyticsUser() {
        try {
            String userId = settings.getUser().getId();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setUserId(UserIdHasher.hash(userId));
        } catch (Exception e) {
            Logger.error(TAG_LOG, () -> "Cannot set userid in Crashlytics");
        }
    }

    /**
     * Returns false when no instance exists yet. It reads the flag without taking instanceLock.
     */
    public static boolean isInitialized() {
        return instance == null ? false : instance.initialized;
    }

    /**
     * Starts the watch folder controller only if WRITE_EXTERNAL_STORAGE is granted at this moment.
     * Otherwise it logs and skips it, and nothing here tries again.
     */
    private void startWatchFolders(Context context) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            WatchFolderController watchFolders = PlatformFactory.getWatchFolderController();
            watchFolders.init();
            watchFolders.start();
        } else {
            Logger.info(TAG_LOG,
                    () -> "Write external storage permission not granted, skipping watchfolder controller initialization");
        }
    }

    /**
     * Stores the application context of the context given, replacing any earlier one. Later
     * getInstance() calls use it.
     */
    public static void setApplicationContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The application context set last. */
    public static Context getApplicationContext() {
        return appContext;
    }

    /**
     * Passes every AnalyticsParams value to AnalyticsManager.init. Only when tracking is allowed
     * does it clear the tracker's opt-out, on the main thread; otherwise the opt-out state is left
     * as it is.
     */
    private void initAnalytics(Context context){
        AnalyticsParams analyticsParams = new AnalyticsParams(customization,
                settings,
                localization,
                controller.getAccountManager());

        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        analyticsManager.init(context,
                analyticsParams.getAppKey(),
                analyticsParams.getAppVersion(),
                analyticsParams.getDeviceId(),
                analyticsParams.getUserId(),
                analyticsParams.getServerUrl(),
                analyticsParams.getLocale(),
                analyticsParams.getCarrier(),
                analyticsParams.getPlatform(),
                analyticsParams.getDeviceModel(),
                analyticsParams.getOsVersion(),
                analyticsParams.getChannel());

        if (analyticsManager.isTrackingAllowed(context)) {
            io.reactivex.Completable
                    .fromAction(() -> analyticsManager.getTracker().setOptOut(false))
                    .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            RxUtils.EMPTY_ACTION,
                            RxUtils.LOG_ERROR
                    );
        }
    }
    
    /**
     * Builds the path "<data dir>/logs/" with the platform file separator and creates the folder
     * if it is missing. It adds a FileAppender for synclog.txt and attaches a LogFileObserver on
     * the same file, which makes the appender reopen the file whenever the observer reports a
     * change.
     */
    private void initLogging(Context context) {
        MultipleAppender logger = new MultipleAppender();
        StringBuilder syncLogPath = new StringBuilder();
        syncLogPath.append(this.getRequiredDataDirectory(context));
        syncLogPath.append(FileAdapter.getFileSeparator());
        syncLogPath.append("logs");
        syncLogPath.append(FileAdapter.getFileSeparator());
        
        // Create the directory if it doesn't exist
        try {
            FileAdapter targetDir = new FileAdapter(syncLogPath.toString());
            // If the directory cannot be created the error is swallowed, and the appender is still
            // created on the same path.
            if (!targetDir.exists()) {
                targetDir.mkdir();
            }
        } catch (IOException ex) {
            // An error occurred, do nothing.
        }
        boolean hasSD = PlatformFactory.getStorage().isMemoryCardPresent();

        FileAppender fl = new FileAppender(syncLogPath.toString(), "synclog.txt");
        // Writes are buffered when no memory card is present and unbuffered when one is.
        fl.setBuffered(!hasSD);
        // 1024 × 256 = 262,144 bytes, so the log file is capped at 256 KiB.
        fl.setMaxFileSize(1024 * 256L);
        logger.addAppender(fl);

        // Keep a member reference to the file observer.
        logFileObserver = new LogFileObserver(syncLogPath.toString(), "synclog.txt");
        logFileObserver.setOnChangeListener(() -> {
            if (fl != null) {
                fl.reopen();
            }
        });

        logFileObserver.startWatching();

        // INFO is the default, and isDebugLogEnabled raises it to TRACE.
        Logger.initLog(logger, Logger.INFO);
        if (customization.isDebugLogEnabled()) {
            Logger.setLogLevel(Logger.TRACE);
        }
        Logger.info(TAG_LOG, () -> "Memory card present: " + hasSD);
        // The path already ends with a separator, so the file name is appended straight after it.
        Logger.info(TAG_LOG, () -> "Log file created into: " + syncLogPath + "synclog.txt");
    }

    /**
     * Registers one handler per message type on the global MessageBus. The family handler receives
     * both model-change and item-added messages.
     */
    private void initMessageBus(){
        illicitItemHandler = new IllicitItemHandler(controller);
        MessageBus.getInstance().register(IllicitItemMessage.class, illicitItemHandler);
        infectedItemHandler = new InfectedItemHandler(controller);
        MessageBus.getInstance().register(InfectedItemMessage.class, infectedItemHandler);
        familyModelHandler = new FamilyModelHandler(controller);
        MessageBus.getInstance().register(FamilyModelChangeBusMessage.class, familyModelHandler);
        MessageBus.getInstance().register(FamilyItemAdded.class, familyModelHandler);
    }

    /**
     * Registers one plugin for each source id in the customization. A failing id is logged and the
     * loop goes on, so the registry can end up with fewer sources than listed.
     */
    private void registerSourcePlugins() {
        List<Integer> sources = customization.getSourceIds();
        for (Integer sourceId : sources) {
            try {
                sourcePlugins.registerPlugin(sourceId);
            } catch (Exception e) {
                Logger.error(TAG_LOG, () -> "Failed to setup plugin for source: " + sourceId, e);
            }
        }
    }

    private void startSnapshot(Context ctx) {
        SnapshotScheduler snapshotManager = SnapshotScheduler.getInstance(ctx);
        snapshotManager.schedule();
    }

    private void startFeatureHints(Context context) {
        FeatureHintWorker.schedule(context);
    }

    private void startFeatureHintCheck(Context context) {
        RemoteFeatureHintCheckWorker.schedule(context);
    }

    public AndroidConfiguration getSettings() {
        return settings;
    }

    public Controller getController() {
        return controller;
    }

    /**
     * Returns the controller's display manager rather than the displayManager field; null until the
     * controller exists.
     */
    public AndroidDisplayManager getDisplayManager() {
        if (controller != null){
            return controller.getDisplayManager();
        }
        return null;
    }

    public Localization getLocalization() {
        return localization;
    }

    public PluginRegistry getSourcePlugins() {
        return sourcePlugins;
    }

    public SyncStats getSyncStats() {
        return syncStats;
    }

    /**
     * Both the log folder and the private directory are built from this value, so both sit under
     * the same data directory.
     */
    private String getRequiredDataDirectory(Context context){
        String dataDir = StoragePaths.getDataDirectory(context);

        Logger.debug(TAG_LOG, () -> "Required data directory is " + dataDir);
        return dataDir;
    }

    /**
     * Creates the directory only when it does not exist yet.
     */
    private void createPrivateDirectory(Context context) throws IOException {
        String requiredDataDirectory = this.getRequiredDataDirectory(context);
        FileAdapter target = new FileAdapter(requiredDataDirectory);
        if (!target.exists()) {
            Logger.debug(TAG_LOG, () -> "Creating directory " + requiredDataDirectory);
            target.mkdir();
        }
    }

    public RemoteFeatures getRemoteFeatures() {
        return remoteFeatures;
    }

    /**
     * Builds a SapiHandler from the configuration's credentials and a SapiServer on its server
     * URL, then wraps them in a system-information client. Each call creates a new handler and
     * server.
     */
    public SystemInformationSapi
            createSystemInformationAdapter(Context androidContext, Configuration configuration,
                                           Customization customization) {

        SapiHandler sapiHandler = SapiHandlerFactory
                .createHandler(configuration.getCredentials(), configuration, customization, androidContext);

        SapiServer sapiServer = new SapiServer(
                configuration.getServerUrl(), sapiHandler);

        return new SystemInformationSapiClient(sapiServer);
    }

    //----------------------------------------------
    // Apply the accent color filter to the platform
    // overscroll drawables
    //----------------------------------------------
    private void warmOverscrollDrawables(final Context context) {
        // Any exception, including a drawable identifier that cannot be found, is caught and
        // ignored, which leaves the drawables untinted.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    int overscroll_glow_id = context
                            .getResources()
                            .getIdentifier("overscroll_glow", "drawable", "android");

                    int overscroll_edge_id = context
                            .getResources().getIdentifier("overscroll_edge", "drawable", "android");

                    Drawable overscroll_glow = context
                            .getResources().getDrawable(overscroll_glow_id);

                    Drawable overscroll_edge = context
                            .getResources().getDrawable(overscroll_edge_id);

                    // Both drawables get the same cached accent filter from the AccentTintFilters
                    // instance.
                    overscroll_glow.setColorFilter(AccentTintFilters
                        .getInstance(context).getAccentFilter());
                    overscroll_edge.setColorFilter(AccentTintFilters
                        .getInstance(context).getAccentFilter());
                }catch(Exception ignore) {
                }
            }
        };
        t.start();
    }



    /**
     * Built the same way as createSystemInformationAdapter, but returns a profile client.
     */
    public ProfileSapiClient
    createProfileAdapter(Context androidContext, Configuration configuration,
                         Customization customization) {

        SapiHandler sapiHandler = SapiHandlerFactory
                .createHandler(configuration.getCredentials(), configuration, customization, androidContext);

        SapiServer sapiServer = new SapiServer(
                configuration.getServerUrl(), sapiHandler);

        return new ProfileSapiClientImpl(sapiServer);
    }

    //----------------------------------------------
    // Acquire the WifiLock when the settings ask for it
    //----------------------------------------------
    private void acquireWifiLockIfNeeded(Context context) {
        if (settings.isWifiLockEnabled()) {
            acquireWifiLock(context);
        }
    }

    /**
     * The subscriptions service wraps the controller and is then stored back on it.
     */
    private void registerSubscriptions(){
        SubscriptionsService subscriptions = new SubscriptionsService(controller);
        controller.setSubscriptionsService(subscriptions);
    }
    /**
     * Acquire a WifiLock to keep wifi on.
     */
    public void acquireWifiLock(Context context) {
        // The lock is created once and reused across all later acquire and release calls.
        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager)context.
                    getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
                    "Example sync");
        }

        if (!wifiLock.isHeld()) {
            // The lock is not reference counted, so a single release frees it however many times
            // acquire ran.
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();
            Logger.debug(TAG_LOG,
                    () -> "wifi lock=" + wifiLock.toString());
        }
    }

    public AndroidCustomization getCustomization(){
        return customization;
    }

    /**
     * Release the WifiLock so that the device can go to sleep
     */
    public void releaseWifiLock() {
        // Does nothing when no lock exists or the lock is not held.
        if ((wifiLock != null) && wifiLock.isHeld()) {
            Logger.debug(TAG_LOG, () -> "Releasing wifi lock");
            wifiLock.release();
        }
    }
}
