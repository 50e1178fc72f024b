/*
 * Starts the app process: onCreate calls setUpServices to build a ClientSessionManager hub in
 * appComponents, then starts push, analytics and connectivity listening and reports whether this
 * is the first launch. setUpServices picks backend hosts and remote-config defaults from the saved
 * environment, picks an auth provider from the last persona's ticket service, and passes every
 * collaborator into the hub that later code reads. startCallService needs that hub and a logged-in
 * user; it builds the call stack once and binds CallHandlingService, whose connection attaches a
 * CallEventHandler to the calling service. authListener sends queued messages on auth changes and,
 * on logout, unbinds the call service and resets analytics.
 */
package com.gartabex.android

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import app.ads.interstitial.AdsListenerRegistry
import assets.AvailableAssets
import app.auth.AuthListener
import app.auth.AuthState
import app.auth.BaseAuthProvider
import app.calls.CallManager
import app.calls.InitEngineTask
import com.zalnomex.common.utils.Logging
import com.zalnomex.core.GfyCoreInitializationBuilder
import com.zalnomex.core.GfyCoreInitializer
import com.zalnomex.core.ZalnomexApplicationInfo
import com.lorlavel.textplus.R
import com.google.android.play.core.assetpacks.h2_2
import com.google.firebase.messaging.FirebaseMessaging
import com.gartabex.android.push.PushHelper
import app.ads4.AppInfo
import com.gartabex.android.adapter.GeolocationHeaderProvider
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl
import com.gartabex.android.analytics.ReporterAttachTask
import com.gartabex.android.analytics.ReporterInitTask
import com.gartabex.android.analytics.ReporterResetTask
import com.gartabex.android.database.ConversationDatabase
import com.gartabex.android.network.NetworkConnectionMonitor
import com.gartabex.android.store.GooglePlayBillingClientWrapper
import com.gartabex.android.util.AppLifecycleObserver
import com.gartabex.android.voice.CallHandlingService
import com.gartabex.data.User
import com.gartabex.network.UrlHelper
import com.gartabex.util.LogHelper
import app.contacts.ContactManager
import app.contacts2.ContactLookup
import app.conversations.ConversationController
import app.core.ClientSessionManager
import firebase.FirebaseManager
import helpers.ContactMethodHelper
import app.inapp.InAppMessageManager
import java.util.HashMap
import java.util.Locale
import app.media.AvatarImageLoader
import app.media.ImageCache
import app.messaging.ContactsListener
import app.messaging.ConversationListener
import app.messaging.XmppMessageWrapper
import app.network.ConnectivityMonitor
import app.network.MediaApiClient
import app.network.NetworkTypeProbe
import app.network.ServiceUrlBuilder
import app.notification.NotificationHelper
import app.notification.PushNotificationScheduler
import app.main.AppServices
import app.main.MainThreadExecutor
import app.calllog.AppPreferences
import app.auth.providers.TpAuthProvider
import app.auth.providers.CasstTokenProvider
import app.auth.providers.FirebaseTokenProvider
import app.auth.providers.TpSocialAuthProvider
import pub.devrel.easypermissions.EasyPermissions
import app.remoteconfig.FirebaseRemoteConfigManager
import settings.LocalSettings
import app.call.CallEventHandler
import app.call.LinphoneCallStack
import app.ads4.ConsentFlow
import app.ads4.FirebaseTokenListener
import startup.LogSink

open class BaseGartabexApplication : Application() {

  /**
   * appComponents and urlConfig are first assigned in setUpServices, so reading either before
   * onCreate has run it throws UninitializedPropertyAccessException.
   */
  lateinit var appComponents: ClientSessionManager
  lateinit var urlConfig: ServiceUrlBuilder
  /**
   * Replaced by a new AdsListenerRegistry on every run of setUpServices, and that same instance is
   * passed into the hub.
   */
  lateinit var configStore: AdsListenerRegistry
  /**
   * Assigned in onCreate only after setUpServices has finished.
   */
  lateinit var deviceRegistrar: ConsentFlow

  /**
   * Installer package reported by PackageManager; it is null when the installer is not known.
   */
  var installerPackage: String? = null

  /**
   * Creates one process-wide wrapper on first use. The unlocked read skips the lock once INSTANCE
   * is set, and the second read inside the lock on the companion means two threads racing on first
   * access still build only one wrapper.
   */
  val billingClient: GooglePlayBillingClientWrapper
    get() {
      val companion = GooglePlayBillingClientWrapper.Companion
      return GooglePlayBillingClientWrapper.INSTANCE ?: synchronized(companion) {
        GooglePlayBillingClientWrapper.INSTANCE ?: GooglePlayBillingClientWrapper(this).also {
          GooglePlayBillingClientWrapper.INSTANCE = it
        }
      }
    }

  /**
   * Set in onServiceConnected and cleared in onServiceDisconnected; startCallService binds only
   * while it is null, so calling it again after a bind does not bind a second time.
   */
  var callBinder: CallHandlingService.CallBinder? = null
  /**
   * Kept so that a later setUpServices can remove the observer of the previous hub before adding
   * one for the new hub.
   */
  private var lifecycleObserver: AppLifecycleObserver? = null

  /**
   * MultiDex.install runs here, before onCreate, so classes in secondary dex files can be loaded
   * by everything onCreate uses on devices without native multidex support.
   */
  public final override fun attachBaseContext(base: Context) {
    super.attachBaseContext(base)
    MultiDex.install(this)
  }

  override fun onCreate() {
    super.onCreate()

    StartupTask().execute()

    val pm = packageManager
    // ANDed with the current static value, so a false set earlier stays false; otherwise the
    // result follows the device's declared microphone feature.
    hasMicrophone = pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE) && hasMicrophone
    this.installerPackage = pm.getInstallerPackageName(applicationContext.packageName)
    val localLogSink = LogSink()
    synchronized(LogHelper::class.java) {
      LogHelper.sink = localLogSink
    }
    LogHelper.logDebug()
    // Must come before the fresh-start check below, which reads appComponents.storage.
    setUpServices()

    // Init registration
    deviceRegistrar = ConsentFlow()

    LogHelper.logDebug()
    FirebaseManager.initialize(this)

    val inAppMessageManager = InAppMessageManager.getInstance()
    // True only up to API 26; for example SDK 28 passes false.
    inAppMessageManager.setReady(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O)
    PushHelper.deviceId = AppInfo.getDeviceId(this)
    // The token arrives asynchronously; FirebaseTokenListener gets it when the task completes.
    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(FirebaseTokenListener())
    GfyCoreInitializer.initialize(
      GfyCoreInitializationBuilder(
        this,
        ZalnomexApplicationInfo(this.getString(R.string.zalnomex_app_id), this.getString(R.string.zalnomex_app_secret))
      )
    )
    // The cast throws ClassCastException if the shared tracker is any other type.
    val analytics = ClientSessionManager.sharedAnalyticsTracker as NPAnalyticsWrapperImpl
    // Init is submitted to the executor before attach.
    analytics.executor.execute(ReporterInitTask(analytics, this))
    analytics.executor.execute(ReporterAttachTask(analytics, this))
    analytics.sendAllReports()
    this.registerActivityLifecycleCallbacks(ActivityCallbacks())
    val data = HashMap<String, String>()
    // The flag defaults to true when absent, so the first launch with empty storage reports
    // freshstart and writes false; every later launch reports resume.
    if (appComponents.storage.getBoolean("isFreshStart", true)) {
      data["appstate"] = "freshstart"
      appComponents.storage.putBoolean("isFreshStart", false)
    } else {
      data["appstate"] = "resume"
    }
    analytics.trackEvent("appStart", data)
    val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
    // Registered at runtime, so connectivity broadcasts reach NetworkConnectionMonitor while the
    // process runs.
    registerReceiver(NetworkConnectionMonitor(), filter)
    Logging.setEnabled(false)
  }

  /**
   * Builds the service hub and what it runs on, as each start of the app does. The sign-out
   * destroys the hub; the next user's hub is built here again.
   */
  fun setUpServices() {
    // A Handler built with no arguments uses the calling thread's Looper; onCreate runs on the
    // main thread, so work posted through this executor runs there.
    val executor = MainThreadExecutor(Handler())
    val appServices = AppServices(applicationContext)
    val preferences = AppPreferences(this)
    val remoteConfig = FirebaseRemoteConfigManager(this, executor)
    // PRD uses one defaults XML while STAGE and SANDBOX share the stage XML; any other environment
    // gets no defaults. The !! throws NullPointerException if firebaseConfig is null.
    when (preferences.environment) {
      UrlHelper.Environments.PRD -> remoteConfig.firebaseConfig!!.setDefaults(R.xml.firebase_remote_config_defaults)
      UrlHelper.Environments.STAGE, UrlHelper.Environments.SANDBOX -> remoteConfig.firebaseConfig!!.setDefaults(
        R.xml.firebase_remote_config_defaults_stage
      )
      else -> {}
    }
    urlConfig = ServiceUrlBuilder()
    val imageCache = ImageCache(this, preferences)
    val urlBuilder = urlConfig
    val environment = preferences.environment
    // Each of the three environments sets its own hosts; any other value leaves the builder as the
    // constructor left it.
    when (environment) {
      UrlHelper.Environments.PRD -> {
        urlBuilder.mdUrl = "https://md.prd.backend.example/"
        urlBuilder.casUrl = "https://cas.prd.backend.example/"
        urlBuilder.umsUrl = "https://ums.prd.backend.example/"
        urlBuilder.xmppUrl = "wss://xmpp.prd.backend.example:443"
        urlBuilder.rpsUrl = "https://rps.prd.backend.example/"
        urlBuilder.mnsUrl = "https://mns.prd.backend.example/"
        urlBuilder.mhsUrl = "https://mhs.prd.backend.example/"
        urlBuilder.vhsUrl = "https://vhs.prd.backend.example/"
        // smsDomain is static and gets the same value in all three branches, so it is shared by
        // every ServiceUrlBuilder.
        ServiceUrlBuilder.smsDomain = "sms.textapp-mail.example"
        urlBuilder.mvnoUrl = "https://mvno.prd.backend.example/"
        urlBuilder.bsUrl = "https://bs.prd.backend.example/v1/"
        urlBuilder.sipDomain = "sip.prd.backend.example"
        // PRD uses a fixed name, while STAGE and SANDBOX use the lowercased enum name, so STAGE
        // gives "stage".
        urlBuilder.environmentName = "textapp"
        urlBuilder.apiUrl = "https://api.prd.backend.example/"
      }
      UrlHelper.Environments.STAGE -> {
        urlBuilder.mdUrl = "https://md.stg.backend.example/"
        urlBuilder.casUrl = "https://cas.stg.backend.example/"
        urlBuilder.umsUrl = "https://ums.stg.backend.example/"
        urlBuilder.xmppUrl = "wss://xmpp.stg.backend.example:443"
        urlBuilder.rpsUrl = "https://rps.stg.backend.example/"
        urlBuilder.mnsUrl = "https://mns.stg.backend.example/"
        urlBuilder.mhsUrl = "https://mhs.stg.backend.example/"
        urlBuilder.vhsUrl = "https://vhs.stg.backend.example/"
        ServiceUrlBuilder.smsDomain = "sms.textapp-mail.example"
        urlBuilder.mvnoUrl = "https://mvno.stg.backend.example/"
        urlBuilder.bsUrl = "https://bs.stg.backend.example/v1/"
        urlBuilder.sipDomain = "sip.stg.backend.example"
        urlBuilder.environmentName = environment.name.lowercase(Locale.getDefault())
        // Only STAGE sets postbackParams; PRD and SANDBOX keep the builder's default.
        urlBuilder.postbackParams = "&postback-url=https://mns-n1.callback.example/registerEarnEvent/paygarden/callback"
        urlBuilder.apiUrl = "https://api.stg.backend.example/"
      }
      UrlHelper.Environments.SANDBOX -> {
        urlBuilder.mdUrl = "https://md.sbx.backend.example/"
        urlBuilder.casUrl = "https://cas.sbx.backend.example/"
        urlBuilder.umsUrl = "https://ums.sbx.backend.example/"
        urlBuilder.xmppUrl = "wss://xmpp.sbx.backend.example:443"
        urlBuilder.rpsUrl = "https://rps.sbx.backend.example/"
        urlBuilder.mnsUrl = "https://mns.sbx.backend.example/"
        urlBuilder.mhsUrl = "https://mhs.sbx.backend.example/"
        urlBuilder.vhsUrl = "https://vhs.sbx.backend.example/"
        ServiceUrlBuilder.smsDomain = "sms.textapp-mail.example"
        urlBuilder.mvnoUrl = "https://mvno.sbx.backend.example/"
        urlBuilder.bsUrl = "https://bs.sbx.backend.example/v1/"
        urlBuilder.sipDomain = "sip.sbx.backend.example"
        urlBuilder.environmentName = environment.name.lowercase(Locale.getDefault())
        urlBuilder.apiUrl = "https://api.sbx.backend.example/"
      }
      else -> {}
    }
    // The backend setting (ServiceUrlBuilder.backendUrl) replaces the environment's hosts.
    urlBuilder.useBackend()

    val contactLookup = ContactLookup(this)
    val storage = ConversationDatabase(this)
    val analyticsInstance = NPAnalyticsWrapperImpl(applicationContext)

    val messagingInterface = XmppMessageWrapper(this, preferences, analyticsInstance, urlConfig, executor)
    val connectivityMonitor = ConnectivityMonitor(this, messagingInterface)
    // Created once under the class lock; later runs of setUpServices reuse that instance, built
    // with the preferences of the first run.
    val notificationHelper = synchronized(NotificationHelper::class.java) {
      if (NotificationHelper.instance == null) {
        NotificationHelper.instance = NotificationHelper(applicationContext, preferences)
      }
      NotificationHelper.instance!!
    }
    // Uses the same process-wide wrapper as the billingClient getter.
    val billingClientWrapper = billingClient
    val networkTypeProbe = NetworkTypeProbe(this)
    val contactMethodHelper = ContactMethodHelper()
    val scheduler = PushNotificationScheduler(this, preferences, remoteConfig)
    configStore = AdsListenerRegistry()

    val authProvider: BaseAuthProvider
    // With a last persona whose ticket service URL contains the fixed CAS host, TpAuthProvider
    // with CasstTokenProvider is used. No persona, no URL or another host all get
    // TpSocialAuthProvider.
    val lastPersona = preferences.getLastLoggedInPersona()
    val ticketServiceUrl = if (lastPersona != null) preferences.getTicketService(lastPersona) else null
    authProvider = if (ticketServiceUrl != null && ticketServiceUrl.contains("cas.app.textapp.example")) {
      TpAuthProvider(executor, urlConfig, preferences, CasstTokenProvider())
    } else {
      TpSocialAuthProvider(executor, urlConfig, preferences, FirebaseTokenProvider())
    }

    // The media client and the hub share this auth provider.
    val httpClient = MediaApiClient(applicationContext, preferences, authProvider, urlConfig)
    val imageLoader = AvatarImageLoader(this, httpClient, imageCache, preferences)
    // Arguments are positional, so their order must match the ClientSessionManager constructor.
    this.appComponents = ClientSessionManager(
      httpClient,
      executor,
      preferences,
      contactLookup,
      messagingInterface,
      storage,
      imageLoader,
      notificationHelper,
      billingClientWrapper,
      networkTypeProbe,
      configStore,
      LocalSettings(this, preferences),
      AvailableAssets(this),
      analyticsInstance,
      imageCache,
      connectivityMonitor,
      urlConfig,
      appServices,
      contactMethodHelper,
      remoteConfig,
      scheduler,
      authProvider
    )

    // These services are attached after construction because they take appComponents.engine, which
    // exists only once the hub does.
    appComponents.mvnoService = com.gartabex.mvno.impl.MvnoServiceImpl(this, appComponents.engine, urlConfig)
    appComponents.simActivationService = shared.core.sim.activation.SimActivationService(appComponents.engine, urlConfig)
    appComponents.locationService = com.gartabex.location.impl.LocationServiceImpl(this)
    appComponents.legacyStorage = com.gartabex.android.storage.LegacyClientStorageImpl(this)
    appComponents.storageWrapper = com.gartabex.android.storage.StorageWrapperImpl(this, appComponents.storage)
    appComponents.networkService = com.gartabex.network.impl.NetworkServiceImpl(appComponents.engine, urlConfig)
    // The ads wrapper is initialized before it is passed in. The mainThread cast throws if the
    // hub's main-thread handler is not a UIHandler.
    appComponents.adsService = com.gartabex.ads.impl.AdsServiceImpl(com.gartabex.android.ads.AdsWrapperImpl().also { it.initAdsWrapper(this) },
      appComponents.mainThread as com.gartabex.npi.UIHandler, null, appComponents.storageWrapper, appComponents.getUserService(),
      appComponents.locationService, null, null, null)

    // A hub built again follows the app's foreground state in place of the destroyed one.
    lifecycleObserver?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
    lifecycleObserver = AppLifecycleObserver(appComponents)
    ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver!!)

    // Needs appComponents set above; it returns early when no user is logged in.
    startCallService()

    // Contact changes found by ContactLookup go to the hub's contact manager.
    contactLookup.listener = appComponents.contactManager
    // authListener is a property initialized when the object is constructed, so it already exists
    // here.
    appComponents.userService.addListener(authListener)
    appComponents.messagingService.addSecondaryListener(notificationHelper)
    // services must be set before the next lines read messagingInterface.services; the
    // conversationController cast throws if it is not a ConversationController.
    messagingInterface.services = appComponents
    appComponents.contactManager.addListener(ContactsListener(messagingInterface))
    (messagingInterface.services.conversationController as ConversationController).addListener(ConversationListener(messagingInterface))
    // Contacts are loaded now only if READ_CONTACTS is granted; otherwise this step is skipped.
    if (EasyPermissions.hasPermissions(this, "android.permission.READ_CONTACTS")) {
      ContactManager.loadContacts(appComponents.contactManager)
    }

    appComponents.remoteConfig.fetchFlags()
    h2_2.e = appComponents.remoteConfig
  }

  val authListener = object : AuthListener {
    override fun onAuthenticationUpdated(authState: AuthState?) {
      // Nothing happens unless logged in. Pending messages are resent only while connected, but
      // queued messages for the current persona are sent either way.
      if (appComponents.userService.isLoggedIn) {
        if (appComponents.messagingService.isConnected) {
          appComponents.messagingService.resendPendingMessages()
        }
        appComponents.messagingService.sendQueuedMessages(appComponents.userService.user.currentPersona)
      }
    }

    override fun onLoginSuccess(user: User?) {
      LogHelper.logDebug()
    }

    override fun onLoginFailed(errorCode: Int, reason: Int) {
      // do nothing
    }

    // unbindService does not call onServiceDisconnected itself, so it is called by hand to detach
    // the event handler and clear callBinder, letting startCallService bind again later. An
    // exception, such as unbinding a service that is not bound, is logged.
    override fun onLoggedOut(user: User, reason: Int) {
      LogHelper.logDebug()
      try {
        if (null != callServiceConnection) {
          unbindService(callServiceConnection)
          callServiceConnection.onServiceDisconnected(null)
        }
      } catch (e: Exception) {
        LogHelper.logError()
      }

      // Analytics reset is queued on the same executor as init and attach.
      val analytics = ClientSessionManager.sharedAnalyticsTracker as NPAnalyticsWrapperImpl
      analytics.executor.execute(ReporterResetTask(analytics))
    }

    override fun onLogoutFailed(errorCode: Int, reason: Int) {
      // do nothing
    }
  }

  /**
   * Builds the call stack and binds the call service only for a logged-in user on a device with
   * a microphone; otherwise nothing is created.
   */
  fun startCallService() {
    // Do not create the SIP call stack when logged out.
    if (!appComponents.userService.isLoggedIn) {
      // No SIP stack or service is created for a logged-out user.
      LogHelper.logDebug()
      return
    }

    // Without a microphone, neither the stack nor the service binding is set up.
    if (hasMicrophone) {
      // The stack is built only once; later calls reuse it and go straight to the binding check.
      if (appComponents.callingService.callStack == null) {
        val localStack = LinphoneCallStack(this, urlConfig)
        val helper = GeolocationHeaderProvider(appComponents)
        // Listener lists are changed under their own locks; the contains check keeps the calling
        // service from being registered twice.
        synchronized(localStack.audioRouteListeners) {
          localStack.audioRouteListeners.add(helper)
        }
        val callingService = appComponents.callingService
        callingService.callStack = localStack
        synchronized(localStack.callStackListeners) {
          if (!localStack.callStackListeners.contains(callingService)) {
            localStack.callStackListeners.add(callingService)
          }
        }
        // The call events are handled by the bound call service's handler (callServiceConnection).
        // initialize the SIP engine on the calling service's executor
        appComponents.callingService.eventExecutor.execute(InitEngineTask(appComponents.callingService))
      }
      // The call service lives while the user is signed in; logout unbinds it.
      if (callBinder == null) {
        // BIND_AUTO_CREATE starts the service if needed; callBinder is set later in
        // onServiceConnected.
        bindService(Intent(this, CallHandlingService::class.java), callServiceConnection, Context.BIND_AUTO_CREATE)
      }
    }
  }

  val callServiceConnection: ServiceConnection = object : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
      LogHelper.logDebug()
      // Only a CallBinder is wired up; any other binder is logged and ignored.
      if (service is CallHandlingService.CallBinder) {
        callBinder = service
        val callService = service.service
        val components = appComponents
        val mainLooper = Looper.getMainLooper()
        // The handler runs on the main looper and is added as a listener, so calling-service
        // events reach the bound service.
        callService.manager = components
        val eventHandler = CallEventHandler(mainLooper, callService.applicationContext, components)
        callService.eventHandler = eventHandler
        components.callingService.addListener(eventHandler)

        try {
          val audioManager = callService.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        } catch (e: Exception) {
          LogHelper.logError()
        }
      } else {
        LogHelper.logDebug()
      }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
      LogHelper.logDebug()

      // Does nothing when callBinder is already null. Otherwise it removes the handler, then
      // clears manager, eventHandler and callBinder. The !! and the CallManager cast throw if
      // manager is null or the calling service is another type.
      if (null != callBinder) {
        val binder = callBinder as CallHandlingService.CallBinder
        val callService = binder.service
        val callingService = callService.manager!!.callingService
        (callingService as CallManager).removeListener(callService.eventHandler)
        callService.manager = null
        callService.eventHandler = null
        callBinder = null
      }
    }
  }

  /* **************
   * Static vars  *
   * *************/
  companion object {

    /**
     * Read by startCallService; onCreate may only lower it to false.
     */
    @JvmField
    var hasMicrophone: Boolean = true

    @JvmField
    var voiceEnabled: Boolean = true
    @JvmField
    var lastUserId: String? = null
    @JvmField
    var lastSessionToken: String? = null
    @JvmField
    var isSignedIn = false
  }

  class StartupTask : AsyncTask<Void, Void, Void>() {
    override fun doInBackground(vararg params: Void?): Void? {
      return null
    }
  }

  inner class ActivityCallbacks : ActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
  }
}
