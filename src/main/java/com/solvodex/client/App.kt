/*
 * Sets up process-wide state when the application starts: it fills the static factories that other
 * code reads dependencies from (performance, network/Gson, auth, and the shared app component),
 * then configures Sentry, RxJava error logging, the optional chat client, the notification
 * channel, Branch and Firebase performance callbacks. The order inside onCreate matters because
 * later factories read values built by earlier ones. After startup, other code can use the public
 * members through App.instance to schedule periodic position reports, clear notifications and read
 * or write string preferences in one private SharedPreferences file.
 */
package com.solvodex.client

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.SystemClock
import androidx.lifecycle.ProcessLifecycleOwner
import com.solvodex.client.analytics.Analytics
import com.solvodex.client.analytics.LoggerAnalyticsTracker
import com.solvodex.client.analytics.UxCamAnalyticsTracker
import com.solvodex.client.analytics_cp.CpAnalyticsTracker
import com.solvodex.client.analytics_cp.CpAppLifecycleObserver
import com.solvodex.client.analytics_cp.data.db.CpAnalyticsDatabase
import com.solvodex.client.base.AndroidClipboard
import com.solvodex.client.base.AndroidContextProvider
import com.solvodex.client.base.AndroidLocationStatusProvider
import com.solvodex.client.base.AndroidNetworkStatusProvider
import com.solvodex.client.base.AndroidResources
import com.solvodex.client.base.RuntimeTypeAdapterFactory
import com.solvodex.client.components.CPChatClient
import com.solvodex.client.components.TwilioTokenManager
import com.solvodex.client.features.Chat
import com.solvodex.client.features.FeaturesRepositoryImpl
import com.solvodex.client.jobs.SendUserPositionReceiver
import com.solvodex.client.logger.Logger
import com.solvodex.client.performance.FirebaseColdStartLifecycleCallback
import com.solvodex.client.performance.FirebaseFirstDrawLifecycleCallback
import com.solvodex.client.performance.FirebasePerformanceCallback
import com.solvodex.client.performance.FirebasePerformanceTracker
import com.solvodex.client.performance.PerformanceComponent
import com.solvodex.client.performance.startTrace
import com.solvodex.client.performance.stopTrace
import com.solvodex.client.permissions.check.AndroidPermissionPreferences
import com.solvodex.client.sentry.SentryBeforeSendCallback
import com.solvodex.client.sentry.SentryLoggerIntegration
import com.solvodex.client.v2.LocationTrackingSchedulerImpl
import com.solvodex.client.v2.data.AndroidFileSystem
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.response.BookingResponse
import com.solvodex.client.v2.data.models.response.ClientSyncResponse
import com.solvodex.client.v2.data.network.ClientSyncResponseJsonDeserializer
import com.solvodex.client.v2.data.network.ConfigModel
import com.solvodex.client.v2.data.repository.AuthStorageImpl
import com.solvodex.client.v2.data.repository.ChatStorageImpl
import com.solvodex.client.v2.data.service.FileSnapshotService
import com.solvodex.client.v2.data.storage.PermissionStorageImpl
import com.solvodex.client.v2.data.storage.SyncStorageImpl
import com.solvodex.client.v2.di.AppComponent
import com.solvodex.client.v2.di.AuthComponent
import com.solvodex.client.v2.di.NetworkComponent
import com.solvodex.client.v2.di.SharedFactory
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.maps.MapsInitializer
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.GsonBuilder
import io.branch.referral.Branch
import io.reactivex.plugins.RxJavaPlugins
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.fragment.FragmentLifecycleIntegration

class App : Application() {

    /**
     * Stays null unless the Chat feature is enabled in onCreate; it is assigned before initDIv2 so
     * that SharedFactory receives the same instance.
     */
    var chatClient: CPChatClient? = null
        private set
    var locationSettingsResponse: LocationSettingsResponse? = null
    /**
     * Asks for fixes about every 60 s, and accepts them as often as every 30 s when another client
     * already produces them, at high accuracy.
     */
    val locationRequest: LocationRequest = LocationRequest.create().apply {
        interval = 60000L
        fastestInterval = 30000L
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }
    /**
     * Built during field initialisation, before onCreate runs, and later handed to SharedFactory.
     */
    val twilioTokenManager = TwilioTokenManager(this)
    val locationClient: FusedLocationProviderClient by
    lazy { LocationServices.getFusedLocationProviderClient(this) }
    val locationListener = object : LocationCallback() {
        // Location results are not processed here
        override fun onLocationResult(locRes: LocationResult) {
        }
    }

    /**
     * These three callbacks are created with the App object and registered only at the end of
     * onCreate.
     */
    private val firebasePerformanceCallback: FirebasePerformanceCallback = FirebasePerformanceCallback()
    private val firebaseFirstDrawLifecycleCallback: FirebaseFirstDrawLifecycleCallback = FirebaseFirstDrawLifecycleCallback()
    private val firebaseColdStartLifecycleCallback: FirebaseColdStartLifecycleCallback = FirebaseColdStartLifecycleCallback()

    override fun onCreate() {
        super.onCreate()

        // Must come first because startTrace and stopTrace below report through this factory.
        PerformanceComponent.factory = PerformanceComponent.Factory(FirebasePerformanceTracker())

        // Paired with stopTrace at the end of onCreate, so the trace covers all of the startup
        // work.
        startTrace("App-Init")

        // The Gson built here is shared: auth storage, the snapshot service and SharedFactory all
        // read it back through NetworkComponent.factory.gson. The runtime adapter picks the
        // BookingResponse subclass from the JSON "status" field; for example, "status": "created"
        // is deserialized as BookingResponse.Created.
        NetworkComponent.factory = NetworkComponent.Factory(GsonBuilder()
                .registerTypeAdapter(ClientSyncResponse::class.java, ClientSyncResponseJsonDeserializer())
                .registerTypeAdapterFactory(
                        RuntimeTypeAdapterFactory.of(BookingResponse::class.java, "status")
                                .registerSubtype(BookingResponse.BookingRefUsed::class.java, "booking_ref_used")
                                .registerSubtype(BookingResponse.AlreadyExist::class.java, "already_exists")
                                .registerSubtype(BookingResponse.Created::class.java, "created")
                                .registerSubtype(BookingResponse.Error::class.java, "error")
                )
                .create()
        )

        // Must follow the network factory because it reads its Gson, and must precede Sentry setup
        // and initDIv2, which both use authStorage.
        AuthComponent.factory = AuthComponent.Factory(
                AuthStorageImpl(NetworkComponent.factory.gson, this)
        )

        FeaturesRepositoryImpl().also { features ->
            SentryAndroid.init(this) { options ->
                with(options) {
                    dsn = applicationContext.getString(R.string.SentryDSN)
                    environment = "com.solvodex.client.tourmappers.release"
                    release = "293"
                    // The logger integration receives authStorage and two Sentry levels.
                    addIntegration(
                            SentryLoggerIntegration(
                                    AuthComponent.factory.authStorage,
                                    SentryLevel.ERROR,
                                    SentryLevel.INFO,
                            )
                    )
                    addIntegration(
                            FragmentLifecycleIntegration(
                                    application = this@App,
                                    enableFragmentLifecycleBreadcrumbs = true,
                                    enableAutoFragmentLifecycleTracing = true
                            )
                    )
                    // Every event goes through this callback before it is sent.
                    beforeSend = SentryBeforeSendCallback()
                }
            }
            // Routes RxJava errors that have no other handler to the logger at ERROR level instead
            // of leaving them to the default RxJava handling.
            RxJavaPlugins.setErrorHandler { throwable ->
                Logger.log(Logger.Priority.ERROR, null, throwable = throwable)
            }

            // Set before the steps that build the chat client and other dependencies.
            instance = this

            // getCurrentFCMToken is called only in this branch, so the token is only requested
            // when a chat client exists to receive it.
            if (features.isEnabled(Chat)) {
                chatClient = CPChatClient(applicationContext)
                getCurrentFCMToken()
            }

            // Runs after chatClient is decided, because its current value, possibly null, is
            // passed into SharedFactory.
            initDIv2(features)

            createNotificationChannel()
            Branch.getAutoInstance(this)

            registerActivityLifecycleCallbacks(firebasePerformanceCallback)
            registerActivityLifecycleCallbacks(firebaseFirstDrawLifecycleCallback)
            firebaseColdStartLifecycleCallback.register(this)

            stopTrace("App-Init")
        }
    }

    /**
     * Builds the shared AppComponent factory from string resources and Android-backed
     * implementations, then attaches the analytics trackers, maps and lifecycle observers that
     * depend on it.
     */
    private fun initDIv2(features: FeaturesRepositoryImpl) {
        // Each timeout resource is converted with toLong, which throws NumberFormatException if
        // the string is not an integer, so a bad resource value stops startup.
        val configModel = ConfigModel(
                connectTimeout = getString(R.string.http_connect_timeout_seconds).toLong(),
                readTimeout = getString(R.string.http_read_timeout_seconds).toLong(),
                writeTimeout = getString(R.string.http_write_timeout_seconds).toLong(),
                backendBaseUrl = getString(R.string.BackendBaseURL),
                backendCode = getString(R.string.BackendCode),
                backendHost = getString(R.string.BackendHost),
                twistBackendBaseUrl = getString(R.string.TwistBackendBaseURL)
        )
        // A single context provider is shared by both Room-style database builders and the
        // factory.
        val contextProvider = AndroidContextProvider(this)
        AppComponent.factory = SharedFactory(
                featuresRepository = features,
                tabsString = "explore, my_trips, assistant, profile",
                clipboard = AndroidClipboard(context = this),
                locationTrackingScheduler = LocationTrackingSchedulerImpl(this),
                analytics = Analytics(listOf()),
                contextProvider = contextProvider,
                resources = AndroidResources(context = this),
                curatedDatabase = CuratedDatabase.build(contextProvider),
                analyticsDatabase = CpAnalyticsDatabase.build(contextProvider),
                authStorage = AuthComponent.factory.authStorage,
                chatStorage = ChatStorageImpl(this),
                snapshotService = FileSnapshotService(this, NetworkComponent.factory.gson),
                syncStorage = SyncStorageImpl(this),
                permissionsStorage = PermissionStorageImpl(this),
                fileSystem = AndroidFileSystem(this),
                gson = NetworkComponent.factory.gson,
                permissionsPreferences = AndroidPermissionPreferences(this),
                twilioTokenManager = twilioTokenManager,
                chatClient = chatClient,
                networkStatusProvider = AndroidNetworkStatusProvider(this),
                locationStatusProvider = AndroidLocationStatusProvider(this),
                configModel = configModel,
        )

        // Assigned after construction because CpAnalyticsTracker needs screenInfoHolder and
        // analyticsRepository, which the factory itself provides.
        AppComponent.factory.analytics.trackers = listOf(
                CpAnalyticsTracker(
                        AppComponent.factory.screenInfoHolder,
                        AppComponent.factory.analyticsRepository,
                ),
                UxCamAnalyticsTracker(),
                LoggerAnalyticsTracker(),
        )
        Logger.log(Logger.Priority.DEBUG, null, "App started with id=${AppComponent.factory.authStorage.installationId}")

        // Requests the latest map renderer; the completion callback is empty.
        MapsInitializer.initialize(this, MapsInitializer.Renderer.LATEST) {
        }

        // Gives the analytics object process-level foreground and background events.
        ProcessLifecycleOwner.get().lifecycle.addObserver(CpAppLifecycleObserver(AppComponent.factory.analytics))
    }

    /**
     * Fetches the Firebase messaging token asynchronously; the listener runs later, after onCreate
     * may already have returned.
     */
    private fun getCurrentFCMToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The safe call covers a null chatClient; on success a Sentry breadcrumb is added
                // and the early return skips the warning below.
                chatClient?.setFCMToken(task.result)
                Sentry.addBreadcrumb("Application.getCurrentFCMToken: push notification registration successful")
                return@addOnCompleteListener
            }
            // Reached only when the task failed, and task.exception carries the cause into the
            // log.
            Logger.log(
                    Logger.Priority.WARN,
                    "CPAPP",
                    "Application: getCurrentFCMToken: getInstanceId failed",
                    task.exception,
            )
        }
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26 (O); on older devices notifications need no
        // channel and this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val name = getString(R.string.AndroidNotificationChannelName)
            val descriptionText = getString(R.string.AndroidNotificationChannelDescription)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Uses the shared constant, so notifications posted elsewhere must use the same ID to
            // land in this channel.
            val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
            channel.description = descriptionText
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Schedules a repeating broadcast to SendUserPositionReceiver that keeps firing while the
     * device is asleep. The frequency resource is read in seconds and falls back to 300 if it is
     * not an integer, giving an interval of 300 * 1000 = 300000 ms.
     */
    fun setupSendUserPositionWork() {
        val frequency = applicationContext.getString(R.string.user_position_report_frequency_seconds).toIntOrNull() ?: 300
        val alarmManager = applicationContext.getSystemService(ALARM_SERVICE) as AlarmManager
        val notifyIntent = Intent(applicationContext, SendUserPositionReceiver::class.java)
        // Request code 0 with the same Intent yields the same PendingIntent, and AlarmManager
        // replaces an alarm with a matching PendingIntent, so calling this again reschedules the
        // alarm rather than adding a second one.
        val notifyPendingIntent = PendingIntent.getBroadcast(
                applicationContext,
                0,
                notifyIntent,
                PendingIntent.FLAG_IMMUTABLE
        )
        // The first alarm triggers immediately, successive alarms trigger every `frequency` seconds
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() - 1000,
                frequency * 1000L,
                notifyPendingIntent
        )

        // The same text goes to both the debug log and Sentry breadcrumbs.
        val msg = "Application: setupSendUserPositionWork: periodic alarm created (frequency=$frequency s)"
        Logger.log(Logger.Priority.DEBUG, "CPAPP", msg)
        Sentry.addBreadcrumb(msg)
    }

    /**
     * Only an explicit false clears all of the app's posted notifications. Both null and false
     * return false, and only true returns true, so calling this with no argument just returns
     * false without side effects.
     */
    fun hasUnreadMessages(has: Boolean? = null): Boolean {
        if (has == false) {
            val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()
        }
        return has ?: false
    }

    /**
     * The file name comes from a string resource in which "{package}" is replaced by the package
     * name, so different package IDs get separate preference files.
     */
    fun getAppPreferences(): SharedPreferences =
        getSharedPreferences(
            getString(R.string.preferences_file_key).replace("{package}", packageName),
            Context.MODE_PRIVATE
        )

    fun getAppPref(key: String, defValue: String? = null): String? =
        getAppPreferences().getString(key, defValue)

    /**
     * A null value removes the key instead of storing null. The apply call writes to disk
     * asynchronously, but reads through getAppPref see the new value at once.
     */
    fun setAppPref(key: String, value: String?) {
        val e = getAppPreferences().edit()
        if (value != null) e.putString(key, value)
        else e.remove(key)
        e.apply()
    }

    /**
     * These overloads take a string resource ID as the key and resolve it to text before
     * delegating to the String-key versions.
     */
    fun getAppPref(keyId: Int, defValue: String? = null): String? =
        getAppPref(applicationContext.getString(keyId), defValue)

    fun setAppPref(keyId: Int, value: String?) =
        setAppPref(applicationContext.getString(keyId), value)

    companion object {
        /** The channel of every notification the app posts (PushMessagingService). */
        const val NOTIFICATION_CHANNEL_ID = "com.solvodex.client.chatNotificationChannel"

        // Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
        lateinit var instance: App
            private set
    }
}
