/*
 * Builds and holds the app's shared data-layer graph: network clients, Retrofit services, the
 * cache, repositories and UI helpers. Construction only stores the inputs and creates the
 * navigation interceptor registry; every other member is a Kotlin lazy delegate built on first
 * read and reused afterwards. Requests flow from a repository through a Retrofit service, its
 * Retrofit instance and an OkHttp client taken from the shared HTTP client factory. Because lazies
 * resolve at access time, a member may depend on one declared later, such as imageRepository on
 * imageMapper, as long as nothing reads it during construction.
 */
package com.solvodex.client.v2.di

import com.solvodex.client.analytics.Analytics
import com.solvodex.client.analytics_cp.data.db.CpAnalyticsDatabase
import com.solvodex.client.analytics_cp.data.network.CpAnalyticsService
import com.solvodex.client.analytics_cp.data.repository.CpAnalyticsRepositoryImpl
import com.solvodex.client.analytics_cp.domain.CpAnalyticsInteractor
import com.solvodex.client.analytics_cp.domain.CpAnalyticsInteractorImpl
import com.solvodex.client.analytics_cp.domain.repository.CpAnalyticsRepository
import com.solvodex.client.base.Clipboard
import com.solvodex.client.base.ContextProvider
import com.solvodex.client.base.LocationStatusProvider
import com.solvodex.client.base.NetworkStatusProvider
import com.solvodex.client.base.Resources
import com.solvodex.client.base.ScreenInfoHolder
import com.solvodex.client.base.Services
import com.solvodex.client.base.SingletonRxBusProvider
import com.solvodex.client.components.CPChatClient
import com.solvodex.client.components.TwilioTokenManager
import com.solvodex.client.features.FeaturesRepository
import com.solvodex.client.navigation.base.NavigationMessageInterceptorsRegistry
import com.solvodex.client.permissions.UserPermissionsRepository
import com.solvodex.client.permissions.check.PermissionPreferences
import com.solvodex.client.ui.app.CustomTabsSessionHolder
import com.solvodex.client.ui.common.CommonUiMapper
import com.solvodex.client.ui.common.CommonUiMapperImpl
import com.solvodex.client.ui.image.ImageMapper
import com.solvodex.client.v2.LocationTrackingScheduler
import com.solvodex.client.v2.UrlResolver
import com.solvodex.client.v2.UrlResolverImpl
import com.solvodex.client.v2.data.FileSystem
import com.solvodex.client.v2.data.cache.Cache
import com.solvodex.client.v2.data.cache.CacheImpl
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.network.AppService
import com.solvodex.client.v2.data.network.AuthService
import com.solvodex.client.v2.data.network.ConfigModel
import com.solvodex.client.v2.data.network.HttpClientFactoryImpl
import com.solvodex.client.v2.data.network.RawUrlService
import com.solvodex.client.v2.data.network.RxJavaMappingCallAdapterFactory
import com.solvodex.client.v2.data.network.TwistService
import com.solvodex.client.v2.data.repository.AuthRepositoryImpl
import com.solvodex.client.v2.data.repository.BranchRepositoryImpl
import com.solvodex.client.v2.data.repository.ChatRepositoryImpl
import com.solvodex.client.v2.data.repository.ColdStartRepositoryImpl
import com.solvodex.client.v2.data.repository.DataRepositoryImpl
import com.solvodex.client.v2.data.repository.FileRepositoryImpl
import com.solvodex.client.v2.data.repository.HomeTabsRepositoryImpl
import com.solvodex.client.v2.data.repository.ImageRepositoryImpl
import com.solvodex.client.v2.data.repository.SyncRepositoryImpl
import com.solvodex.client.v2.data.repository.TwistRepositoryImpl
import com.solvodex.client.v2.data.repository.UserPermissionsRepositoryImpl
import com.solvodex.client.v2.data.service.SnapshotService
import com.solvodex.client.v2.data.storage.PermissionStorage
import com.solvodex.client.v2.data.storage.SyncStorage
import com.solvodex.client.v2.domain.browser.BrowserInteractor
import com.solvodex.client.v2.domain.browser.UrlProvider
import com.solvodex.client.v2.domain.browser.UrlProviderImpl
import com.solvodex.client.v2.domain.repository.AuthRepository
import com.solvodex.client.v2.domain.repository.AuthStorage
import com.solvodex.client.v2.domain.repository.BranchRepository
import com.solvodex.client.v2.domain.repository.ChatRepository
import com.solvodex.client.v2.domain.repository.ChatStorage
import com.solvodex.client.v2.domain.repository.ColdStartRepository
import com.solvodex.client.v2.domain.repository.DataRepository
import com.solvodex.client.v2.domain.repository.FileRepository
import com.solvodex.client.v2.domain.repository.HomeTabsRepository
import com.solvodex.client.v2.domain.repository.ImageRepository
import com.solvodex.client.v2.domain.repository.SyncRepository
import com.solvodex.client.v2.domain.repository.TwistRepository
import com.google.gson.Gson

import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * configModel is a plain constructor parameter, not a property. It stays reachable only through
 * the lazy initializers that capture it: the client factory, urlBase, the Twist Retrofit and
 * twistRepository.
 */
class SharedFactory(
        val featuresRepository: FeaturesRepository,
        private val tabsString: String,
        private val clipboard: Clipboard,
        private val locationTrackingScheduler: LocationTrackingScheduler,
        val analytics: Analytics,
        val contextProvider: ContextProvider,
        val resources: Resources,
        private val curatedDatabase: CuratedDatabase,
        private val analyticsDatabase: CpAnalyticsDatabase,
        val authStorage: AuthStorage,
        val chatStorage: ChatStorage,
        val permissionsStorage: PermissionStorage,
        private val snapshotService: SnapshotService,
        private val syncStorage: SyncStorage,
        private val fileSystem: FileSystem,
        val gson: Gson,
        val permissionsPreferences: PermissionPreferences,
        private val twilioTokenManager: TwilioTokenManager,
        private val chatClient: CPChatClient?,
        val networkStatusProvider: NetworkStatusProvider,
        val locationStatusProvider: LocationStatusProvider,
        configModel: ConfigModel,
) {

    /**
     * Passes this factory itself into the creation call. That call can only run after construction
     * finishes, so the factory is fully built by the time it is handed over. Default lazy
     * delegates are synchronized, so concurrent first reads still yield one HTTP client factory
     * shared by every Retrofit below.
     */
    private val httpClientFactory: HttpClientFactoryImpl by lazy {
        createHttpClientFactory(configModel, this)
    }

    /**
     * Exposed publicly so image loading outside this class can reuse the same client instance
     * rather than build its own.
     */
    val imageHttpClient: OkHttpClient by lazy { httpClientFactory.imageHttpClient }

    /**
     * The result is shared as the base URL of the not-authorised, authorised, analytics and file
     * Retrofits. Retrofit rejects a base URL whose path does not end in a slash, so a bad value
     * makes the first of these lazies throw on access.
     */
    private val urlBase: String by lazy { createUrlBase(configModel) }
    /**
     * Used only for AuthService. It carries the not-authorised OkHttp client, so sign-in calls do
     * not go through the authorised client.
     */
    private val retrofitNotAuthorised by lazy {
        Retrofit.Builder()
                .baseUrl(urlBase)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(
                        RxJavaMappingCallAdapterFactory(
                                RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())
                        )
                )
                .client(httpClientFactory.notAuthorisedHttpClient)
                .build()
    }

    /**
     * Backs AppService, which the data and sync repositories share. Its setup matches the other
     * base-URL Retrofits except for the authorised OkHttp client.
     */
    private val retrofitAuthorised by lazy {
        Retrofit.Builder()
                .baseUrl(urlBase)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(
                        RxJavaMappingCallAdapterFactory(
                                RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())
                        )
                )
                .client(httpClientFactory.authorisedHttpClient)
                .build()
    }

    /**
     * Builds a separate Retrofit so analytics uploads run on their own OkHttp client while sharing
     * the base URL and Gson instance.
     */
    private val retrofitAnalytics by lazy {
        Retrofit.Builder()
                .baseUrl(urlBase)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(
                        RxJavaMappingCallAdapterFactory(
                                RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())
                        )
                )
                .client(httpClientFactory.analyticsHttpClient)
                .build()
    }

    // Twist backend uses its own base URL and the plain RxJava adapter without error mapping
    private val retrofitTwist by lazy {
        // As with the others, createWithScheduler(Schedulers.io()) subscribes each call on the IO
        // scheduler. If an initializer throws, the lazy stays uninitialized and the next read
        // tries again.
        Retrofit.Builder()
                .baseUrl(configModel.twistBackendBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(
                        RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())
                )
                .client(httpClientFactory.twistHttpClient)
                .build()
    }

    /**
     * Backs RawUrlService for file downloads, using the files OkHttp client against the same base
     * URL.
     */
    private val retrofitFiles by lazy {
        Retrofit.Builder()
                .baseUrl(urlBase)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(
                        RxJavaMappingCallAdapterFactory(
                                RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())
                        )
                )
                .client(httpClientFactory.filesHttpClient)
                .build()
    }

    /**
     * Each Retrofit create call builds one proxy per interface, and each lazy keeps that proxy for
     * the life of this factory.
     */
    private val authService by lazy { retrofitNotAuthorised.create(AuthService::class.java) }
    private val service by lazy { retrofitAuthorised.create(AppService::class.java) }
    private val analyticsService by lazy { retrofitAnalytics.create(CpAnalyticsService::class.java) }
    private val twistService by lazy { retrofitTwist.create(TwistService::class.java) }
    private val rawUrlService by lazy { retrofitFiles.create(RawUrlService::class.java) }

    /**
     * One cache instance backed by the curated database is shared by five repositories: auth, cold
     * start, data, permissions and sync.
     */
    private val cache: Cache by lazy { CacheImpl(curatedDatabase) }

    /**
     * The only member built eagerly at construction. The same instance is handed to Services for
     * navigation.
     */
    val navigationInterceptorsRegistry = NavigationMessageInterceptorsRegistry()

    /**
     * Reading this also forces imageRepository, which in turn forces imageMapper, and
     * chatRepository, because the constructor arguments are evaluated at that point. chatClient
     * may be null here.
     */
    val authRepository: AuthRepository by lazy {
        AuthRepositoryImpl(
                imageRepository,
                authStorage,
                authService,
                syncStorage,
                permissionsStorage,
                chatRepository,
                chatClient,
                cache
        )
    }

    /**
     * Cold start reads from the snapshot service and sync storage and shares the common cache. It
     * uses no Retrofit service.
     */
    val coldStartRepository: ColdStartRepository by lazy {
        ColdStartRepositoryImpl(
                snapshotService,
                syncStorage,
                cache
        )
    }

    /**
     * The widest consumer. The first read builds the authorised Retrofit, the shared cache and,
     * through the client factory, its OkHttp clients. It receives the same nullable chatClient as
     * authRepository.
     */
    val dataRepository: DataRepository by lazy {
        DataRepositoryImpl(
                locationTrackingScheduler,
                networkStatusProvider,
                service,
                cache,
                authStorage,
                chatStorage,
                twilioTokenManager,
                chatClient,
                gson
        )
    }

    /**
     * The only consumer of the files Retrofit service. The instance is also shared by urlProvider
     * and urlResolver.
     */
    val fileRepository: FileRepository by lazy {
        FileRepositoryImpl(rawUrlService, fileSystem)
    }

    /**
     * Built before syncRepository whenever sync is first read, since sync takes this instance as a
     * dependency.
     */
    val permissionsRepository: UserPermissionsRepository by lazy {
        UserPermissionsRepositoryImpl(permissionsStorage, authStorage, cache)
    }

    /**
     * A single ChatRepositoryImpl is shared by authRepository and twistRepository.
     */
    val chatRepository: ChatRepository by lazy { ChatRepositoryImpl(chatStorage) }

    /**
     * The first read builds the Twist Retrofit, which uses configModel's own base URL instead of
     * urlBase.
     */
    val twistRepository: TwistRepository by lazy {
        TwistRepositoryImpl(configModel, gson, chatRepository, networkStatusProvider, twistService, authStorage)
    }

    /**
     * Evaluated on the first read of services, or earlier if read directly.
     */
    val screenInfoHolder: ScreenInfoHolder by lazy { createScreenInfoHolder() }

    /**
     * The bus comes from the process-wide SingletonRxBusProvider.BUS, so every factory hands out
     * the same bus rather than one it owns.
     */
    val services: Services by lazy {
        Services(
                resources = resources,
                navigationMessageInterceptorsRegistry = navigationInterceptorsRegistry,
                analytics = analytics,
                clipboard = clipboard,
                bus = SingletonRxBusProvider.BUS,
                locationStatusProvider = locationStatusProvider,
                screenInfoHolder = screenInfoHolder,
        )
    }

    /**
     * Combines the authorised AppService with sync and auth storage, the shared cache and the
     * permissions repository.
     */
    val syncRepository: SyncRepository by lazy {
        SyncRepositoryImpl(
                authStorage,
                syncStorage,
                service,
                cache,
                networkStatusProvider,
                permissionsRepository
        )
    }

    /**
     * Depends on imageMapper, which is declared below. This works because the mapper is resolved
     * only when this lazy first runs.
     */
    val imageRepository: ImageRepository by lazy {
        ImageRepositoryImpl(contextProvider, imageMapper)
    }

    /**
     * The same mapper instance is shared by imageRepository and commonUiMapper.
     */
    val imageMapper: ImageMapper by lazy { createImageMapper() }

    val commonUiMapper: CommonUiMapper by lazy { CommonUiMapperImpl(resources, imageMapper) }

    /**
     * Built through a helper on first read and cached afterwards.
     */
    val browserInteractor: BrowserInteractor by lazy { createBrowserInteractor() }

    /**
     * Shares fileRepository with urlResolver, so both resolve files through one repository.
     */
    val urlProvider: UrlProvider by lazy { UrlProviderImpl(fileRepository) }

    /**
     * Built through a helper on first read and cached afterwards.
     */
    val sessionHolder: CustomTabsSessionHolder by lazy { createSessionHolder() }

    /**
     * Combines the local analytics database with the analytics Retrofit service and auth storage.
     */
    val analyticsRepository: CpAnalyticsRepository by lazy {
        CpAnalyticsRepositoryImpl(analyticsDatabase, analyticsService, authStorage)
    }

    /**
     * Wraps the single analyticsRepository instance.
     */
    val analyticsInteractor: CpAnalyticsInteractor by lazy {
        CpAnalyticsInteractorImpl(analyticsRepository)
    }

    /**
     * Depends only on the shared Gson instance.
     */
    val branchRepository: BranchRepository by lazy { BranchRepositoryImpl(gson) }

    /**
     * Uses the same fileRepository instance as urlProvider.
     */
    val urlResolver: UrlResolver by lazy { UrlResolverImpl(fileRepository) }

    /**
     * Receives the raw tabsString from the constructor together with the features repository.
     */
    val homeTabsRepository: HomeTabsRepository by lazy { HomeTabsRepositoryImpl(tabsString, featuresRepository) }
}
