/*
 * Wires up the application's services at startup. initModules runs every init step in a fixed
 * order on the calling thread, installing implementations into static registries and singletons
 * and copying device values into AppConfig. Work that needs a ready network or an accepted privacy
 * policy is posted to mainHandler with a delay of 3000 ms or 8000 ms rather than run at once.
 * Temp-file cleanup runs on its own new thread. initAllDelayed posts the three deferred jobs
 * again; of those, only startLateTasks checks the privacy policy itself.
 */
package app.api;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.PermissionChecker;

import com.elnoren.libencrypt.Encrypt;
import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.mobile.study.permissions.CPermissions;
import com.elnoren.reader.CReader;
import com.elnoren.study.account.AccountManager;
import com.umeng.socialize.PlatformConfig;

import app.core.AppConfig;
import app.lifecycle.AppInfo2;
import app.account.AccountManager2;
import app.webview2.ListSourceHolder;
import app.analytics.EventTracker;
import app.analytics.TrackerConfig;
import app.login.account.StudyCertificationCallback;
import e.g.u.f2.whitelist.WhitelistBlackDataProvider;
import app.attachment.AttachmentServices;
import com.elnoren.mobile.resource.ResourceCloudService;
import app.attachment.ui.live.AttachmentActionsImpl;
import e.g.u.m0.shelfsync.DownloadShelfMover;
import app.study.api.bridge.cleanup.CleanupModule;
import app.bridge.impl.AlbumBridgeImpl;
import app.bridge.impl.AppWindowParams;
import app.bridge.impl.AudioAttachmentBridge;
import app.bridge.impl.ChatNavigator;
import app.study.api.bridge.impl.ContactBridgeImpl;
import app.bridge.impl.CourseNavigator;
import app.bridge.impl.ForwardBridgeImpl;
import app.bridge.impl.GroupBridgeImpl;
import app.bridge.impl.LiveBridgeImpl;
import app.bridge.impl.NoteBridgeImpl;
import app.bridge.impl.NoteImageBridgeImpl;
import app.bridge.impl.RecordServiceController;
import app.bridge.impl.ResourceBridgeImpl;
import app.study.api.bridge.impl.ScheduleBridgeImpl;
import app.study.api.bridge.impl.SearchBridgeImpl;
import app.bridge.impl.ServiceBridgeImpl;
import app.study.api.bridge.impl.ShareBridgeImpl;
import app.study.api.bridge.impl.StorageBridgeImpl;
import app.bridge.impl.UserInfoBridgeImpl;
import app.bridge.impl.VoiceNoteHelper;
import app.bridge.impl.WebAppLauncherImpl;
import app.bridge.impl.ActivityPageOpener;
import app.bridge.impl.AttachmentServiceImpl;
import app.bridge.impl.CallStatusImpl;
import app.bridge.impl.ChatServiceImpl;
import app.bridge.impl.ContactRouterImpl;
import app.bridge.impl.CourseRouterImpl;
import app.bridge.impl.MediaServiceImpl;
import app.bridge.impl.RecordWindowImpl;
import app.bridge.impl.UploadBridgeImpl;
import app.bridge.impl.WebRouterImpl;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import app.client.mobile.misavio.bridge.AppNavigator;
import e.g.u.z0.offline.BookActionHandler;
import app.study.api.bridge.reader.ReaderModule;
import app.resource.sync.ResourceClassProvider;
import app.study.api.bridge.study.StudyModule;
import app.study.api.bridge.task.TaskModule;
import app.topic.select.TopicSelectLauncher;
import app.study.api.device.DeviceInfoProvider;
import useragent.UserAgentHelper;
import app.study.api.net.HttpCallback2;
import app.group.dynamic.request.NoteSyncChecker;
import app.util2.SharedPrefs;
import app.registry.ServiceRegistry;
import app.schedule.CourseScheduleManager;
import app.webapp.preload.PreloadManager;
import com.android.common.utils.NetworkUtils;
import app.study.controller.ControllerRegistry;
import app.study.launcher.registry.LauncherRegistry;
import app.study.module.loader.ModuleLoader;
import app.misavio.AppConstants;
import app.lifecycle.TaskRegistry;
import app.study.upload.TaskScheduler;
import app.download.dao.ProgressDao;
import app.course.source.ClazzManager;
import app.study.user.login.AccountInitCallback;
import message.push.LoginHelper;
import app.course.data.WebLauncher;
import app.contacts.select2.DeviceInfo2;
import com.elnoren.study.contacts.SelPersonInfo;
import json.gson.GsonConfigurator;
import json.gson.GsonProvider;

import java.io.File;

public class AppStartup {

    /**
     * Delay used by initDelayedTasks and initDelayedPreload; startLateTasks uses its own 8000 ms
     * delay instead.
     */
    public static final long DELAY_MILLIS = 3000L;
    /**
     * Bound to the main looper, so every delayed runnable posted here runs on the UI thread,
     * whatever thread scheduled it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Installs the attachment action handler before starting ResourceCloudService, so the handler
     * is in place by the time the service starts. It is run near the end of initModules.
     */
    public static void initServices(Application application) {
        AttachmentServices.setManager(new AttachmentActionsImpl());
        application.startService(new Intent(application, ResourceCloudService.class));
    }

    /**
     * Schedules only if the network is ready at call time; if it is not, nothing is retried later.
     * It is reached from initRegistrations once the privacy policy is accepted, and from
     * initAllDelayed.
     */
    public static void initDelayedTasks(Application application) {
        if (NetworkUtils.isNetworkReady(application)) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DownloadShelfMover downloadShelfMover = DownloadShelfMover.getInstance();
                    // Downloads are moved to the shelf only when isMovedToShelf returns true.
                    // pauseDownloads below runs in both cases.
                    if (downloadShelfMover.isMovedToShelf(application)) {
                        downloadShelfMover.moveDownloadsToShelf(application);
                    }
                    DownloadShelfMover.pauseDownloads(application);
                }
            }, DELAY_MILLIS);
        }
     }


    /**
     * Steps run synchronously in exactly this order. The gated ones (initAccount,
     * initRegistrations, startLateTasks) only post delayed runnables, so their network work
     * happens after this method has returned.
     */
    public static void initModules(Application application) {
        initAccount(application);
        initPlatformShare();
        initRegistrations(application);
        initMessaging();
        cleanTempFiles(application);
        initSyncModule();
        initMessageModule();
        initBookModule();
        initPlugins(application);
        initStudyModule();
        initReader(application);
        initConfigValues(application);
        initPlaceholder(application);
        startLateTasks(application);
        initSocialModule();
        initServices(application);
        initLogging();
        initSyncService();
        initPermissions();
    }


    /**
     * Gives the shared WebLauncher singleton the navigator it uses for page launches.
     */
    public static void initSyncModule() {
        WebLauncher.getInstance().setNavigator(new AppNavigator());
    }

    /**
     * Installs the permission delegate last in initModules, after every registry has been filled.
     */
    public static void initPermissions() {
        CPermissions.installPermissionDelegate();
    }

    /**
     * Registers the offline book handler and the JSON configurator first. The delayed download
     * work is scheduled only if the user has accepted the privacy policy.
     */
    public static void initRegistrations(Application application) {
        ControllerRegistry registry = ControllerRegistry.getInstance();
        registry.register(new BookActionHandler());
        // SEL_PERSON_INFO_JSON is declared below, but static fields are initialized when the class
        // loads, before any static method runs, so it is never null here.
        GsonProvider.registerConfigurator(SEL_PERSON_INFO_JSON);
        if (PrivacyPolicyHelper.isAccepted(application)) {
            initDelayedTasks(application);
        }
    }

    /** Receivers kept as JSON (a notice draft's) are read back by their deserializer (the picked items are Parcelables). */
    private static final GsonConfigurator SEL_PERSON_INFO_JSON = builder -> builder.registerTypeAdapter(SelPersonInfo.class, new DeviceInfo2());

    /**
     * Adds the task module to the lifecycle TaskRegistry.
     */
    public static void initMessaging() {
        TaskRegistry.register(new TaskModule());
    }

    /**
     * The native encryption layer is initialized before any bridge is installed. After that, each
     * ServiceRegistry setter fills one named slot with its implementation.
     */
    public static void initPlugins(Application application) {
        Encrypt.native_init(application);
        ServiceRegistry.setSlotA(new ChatNavigator());
        ServiceRegistry.setSlotB(new GroupBridgeImpl());
        ServiceRegistry.setSlotC(new UserInfoBridgeImpl());
        ServiceRegistry.setSlotD(new ForwardBridgeImpl());
        ServiceRegistry.setSlotE(new ContactBridgeImpl());
        ServiceRegistry.setSlotF(new ResourceBridgeImpl());
        ServiceRegistry.setSlotG(new NoteBridgeImpl());
        ServiceRegistry.setSlotH(new AppWindowParams());
        // Resets the stored upload-task state to false on every launch, so a state left over from
        // a previous run is not carried forward.
        SharedPrefs.put(application, "UPLOADTASKSTATE", false);
        ServiceRegistry.setSlotI(new StorageBridgeImpl());
        ServiceRegistry.setSlotL(new WebAppLauncherImpl());
        ServiceRegistry.setSlotK(new LiveBridgeImpl());
        ServiceRegistry.setSlotAudio(new AudioAttachmentBridge());
        ServiceRegistry.setSlotM(new SearchBridgeImpl());
        ServiceRegistry.setSlotN(new CourseNavigator());
        ServiceRegistry.setSlotO(new AlbumBridgeImpl());
        ServiceRegistry.setSlotP(new ScheduleBridgeImpl());
        ServiceRegistry.setSlotT(new VoiceNoteHelper());
        ServiceRegistry.setSlotR(new ServiceBridgeImpl());
        ServiceRegistry.setSlotS(new ShareBridgeImpl());
        ServiceRegistry.setSlotQ(new RecordServiceController());
        ServiceRegistry.setSlotU(new NoteImageBridgeImpl());
        ServiceRegistry.setSlotJ(new WebRouterImpl());
        // One opener class serves two slots; the two differ only in the activity they open: the
        // gallery for image preview and the album for media choosing.
        ServiceRegistry.setImagePreview(new ActivityPageOpener(AlbumGalleryActivity.class));
        ServiceRegistry.setMediaChooser(new ActivityPageOpener(AlbumActivity.class));
        ServiceRegistry.setCourseRouter(new CourseRouterImpl());
        ServiceRegistry.setAttachmentService(new AttachmentServiceImpl());
        ServiceRegistry.setUploadBridge(new UploadBridgeImpl());
        ServiceRegistry.setMediaService(new MediaServiceImpl());
        ServiceRegistry.setCallStatus(new CallStatusImpl());
        ServiceRegistry.setRecordWindow(new RecordWindowImpl());
        ServiceRegistry.setContactRouter(new ContactRouterImpl());
        ServiceRegistry.setChatService(new ChatServiceImpl());
        // The reader module keeps the application and is registered with AccountManager2, not with
        // the AccountManager set up in initAccount.
        AccountManager2.getInstance()
                .register(new ReaderModule(application));
    }

    /**
     * Enables event tracking and keys it by the application id rather than by a signed-in user.
     */
    public static void initLogging() {
        TrackerConfig config = new TrackerConfig();
        config.setEnabled(true);
        // Concatenating with "" turns appId into its string form; a value of 123 becomes "123".
        config.setUserId("" + AppInfo2.appId);
        EventTracker.setConfig(config);
    }


    /**
     * Posts the same three deferred jobs that the privacy-gated paths schedule. Only
     * startLateTasks re-checks the policy; the other two check only the network.
     */
    public static void initAllDelayed(Application application) {
        initDelayedTasks(application);
        startLateTasks(application);
        initDelayedPreload(application);
    }



    public static void initSyncService() {
        // Clears the web app preload state at startup.
        PreloadManager.getInstance().cleanUp();
    }

    /**
     * Registers the cleanup module synchronously, then does the file deletion on a new thread so
     * that disk access does not block startup.
     */
    public static void cleanTempFiles(final Application application) {
        TaskScheduler taskScheduler = TaskScheduler.getInstance();
        taskScheduler.register(new CleanupModule());
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The first deletion has its own try block, so a failure there is printed and the
                // second phase still runs.
                try {
                    File file = new File(Environment.getExternalStorageDirectory()
                            + "/.temp/a1b2c3d4e5f6g7h8j9k0x");
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The second phase needs write access to external storage; without it, the files
                // under baseDir/temp are left alone.
                int permStatus = PermissionChecker.checkSelfPermission(application, "android.permission.WRITE_EXTERNAL_STORAGE");
                if (permStatus == PermissionChecker.PERMISSION_GRANTED) {
                    // Leftover temp files are named after an id whose saved progress is dropped with the file
                    ProgressDao dao = ProgressDao.getInstance(application);
                    File rootTempDir = new File(AppConstants.baseDir.getAbsolutePath() + "/temp");
                    if (rootTempDir.exists() && rootTempDir.isDirectory()) {
                        File[] listFiles = rootTempDir.listFiles();
                        if (listFiles.length > 0) {
                            for (File file : listFiles) {
                                try {
                                    if (file.isFile() && file.exists()) {
                                        // The id is the name up to its last dot, for example
                                        // "12345.tmp" gives "12345". A name without a dot makes
                                        // lastIndexOf return -1 and substring throw; the per-file
                                        // catch skips that file and the loop continues.
                                        String cid = file.getName().substring(0,
                                                file.getName().lastIndexOf("."));
                                        // Progress is removed before the file is deleted, so a
                                        // failed delete still leaves the progress record cleared.
                                        dao.removeProgress(cid);
                                        file.delete();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * After 3000 ms, refreshes the login, provided the network was ready when this was called. It
     * is reached from initAccount once the policy is accepted, and from initAllDelayed.
     */
    public static void initDelayedPreload(Application application) {
        if (NetworkUtils.isNetworkReady(application)) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoginHelper.refreshLogin(application);
                }
            }, DELAY_MILLIS);
        }}

    public static void initConfigValues(Application application) {
        // Five device values are copied into static AppConfig fields, so code that reads them
        // after initModules sees values from this launch.
        AppConfig.deviceId = DeviceInfoProvider.getInstance().getDeviceId(application);
        AppConfig.appVersion = DeviceInfoProvider.getInstance().getAppVersion(application);
        AppConfig.appChannel = DeviceInfoProvider.getInstance().getChannel(application);
        AppConfig.imei = DeviceInfoProvider.getInstance().getImei(application);
        AppConfig.androidId = DeviceInfoProvider.getInstance().getAndroidId(application);
    }

    /**
     * Needs both an accepted policy and a ready network. After 8000 ms it checks the notebook
     * limit, then asks for a schedule update with a further 1000 ms delay.
     */
    public static void startLateTasks(Application application) {
        if (PrivacyPolicyHelper.isAccepted(application)) {
            if (!NetworkUtils.isNetworkReady(application)) {
                return;
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NoteSyncChecker.getInstance().checkNoteBookLimit(application);
                    CourseScheduleManager.getInstance(application).checkUpdateDelayed(1000L);
                }
            }, 8000L);
        }
    }

    public static void initReader(Application application) {
        // ReaderCallbackImpl becomes the reader's link back to the app before HTTP is set up with
        // the app's user agent.
        CReader.get().init(new ReaderCallbackImpl(application));
        CReader.get().initHTTP(UserAgentHelper.getUserAgent(), new HttpCallback2());
        // The reader's DEVELOP flag is on for debug or beta builds, and off otherwise.
        CReader.DEVELOP = StudyBuildConfig.DEBUG || StudyBuildConfig.IS_BETA;

    }


    public static void initBookModule() {
        // The class provider for the course source manager is installed here.
        ResourceClassProvider classProvider = new ResourceClassProvider();
        ClazzManager.getInstance().setProvider(classProvider);
    }


    /**
     * The application must be an AppApplication: both the first-launch callback and the state
     * listener cast it, and any other type throws ClassCastException. The delayed login refresh is
     * scheduled only after privacy acceptance.
     */
    public static void initAccount(Application application) {
        AccountManager.init(application, new StudyCertificationCallback(application), new AccountInitCallback() {
            @Override
            public String getFirstLaunchVersion() {
                return ((AppApplication)application).getFirstLaunchVersion();
            }
        });
        AccountManager.getInstance().setAccountStateListener((AppApplication) application, new SessionManager(application));
        if (PrivacyPolicyHelper.isAccepted(application)) {
            initDelayedPreload(application);
        }
    }

    public static void initSocialModule() {
        // The list source holder takes its data from the whitelist and blacklist provider.
        ListSourceHolder holder = ListSourceHolder.getInstance();
        holder.setSource(new WhitelistBlackDataProvider());
    }


    public static void initPlatformShare() {
        // Registers share platform ids and keys from the build config, plus the file provider
        // authority used when sharing files.
        PlatformConfig.setQQZone(StudyBuildConfig.QQ_APP_ID, StudyBuildConfig.QQ_APP_KEY);
        PlatformConfig.setWeixin(StudyBuildConfig.WX_APP_ID, StudyBuildConfig.WX_APP_SECRET);
        PlatformConfig.setQQFileProvider("com.fanzhou.provider.AppFileProvider");
    }


    public static void initMessageModule() {
        // The topic selection launcher is added to the launcher registry.
        LauncherRegistry.getInstance().register(new TopicSelectLauncher());
    }


    public static void initStudyModule() {
        // The study module is registered with the module loader.
        ModuleLoader.getInstance()
                .register(new StudyModule())
        ;
    }

    public static void initPlaceholder(Application application) {}


}
