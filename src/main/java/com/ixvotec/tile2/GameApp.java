/*
 * Application subclass that sets up preferences, crash reporting and channel-specific services
 * when the process starts, then may apply game preloading and language. PayProcessChecker decides
 * which of the overseas, domestic and late init blocks run. Each of those blocks loads the native
 * game library. Loading first tries System.loadLibrary with the manifest's lib_name, then falls
 * back in order to a copy under the data dir's lib folder, the package's nativeLibraryDir, and a
 * copy extracted from the APK into a selflib cache. The static nativeLibLoaded flag turns repeat
 * loads into no-ops, and the static instance and appContext let static helpers reach the app.
 */
package com.ixvotec.tile2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cmcm.dmc.sdk.DmcConfigProvider;
import com.cmcm.dmc.sdk.DmcSdk;
import com.ixvotec.BaseApplication;
import com.ixvotec.PlatformManager;
import com.ixvotec.SdkPayCallback;
import com.ixvotec.channel.AppInfoUtil;
import com.ixvotec.channel.ChannelInfo;
import com.ixvotec.channel.PayProcessChecker;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.cloud.CloudParamsProvider;
import com.ixvotec.cloud.CloudUpdateReceiver;
import com.ixvotec.cloud.CloudUpdater;
import com.ixvotec.common.startup.StartupInitializer;
import com.ixvotec.crashreport.CrashInfoProvider;
import com.ixvotec.crashreport.CrashReporter;
import com.ixvotec.game.AccountManager;
import com.ixvotec.game.AccountStateHandler;
import com.ixvotec.game.LanguageManager;
import com.ixvotec.game.update.UpdateChecker;
import com.ixvotec.game.update.report.ReportListener;
import com.ixvotec.pay.PayAgentHolder;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.tile2.ui.ReportService;
import com.ixvotec.util.ConnectionChangedReceiver;
import com.ixvotec.util.NativeInterfaceImpl;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.async.BackgroundExecutor;
import com.ixvotec.util.prefs.SharedPrefsImpl;
import com.ijinshan.cloudconfig.api.CloudParams;
import com.ijinshan.cloudconfig.core.CloudConfigClient;
import com.ijinshan.cloudconfig.deepcloudconfig.DeepCloudConfigLoader;
import com.ijinshan.cloudconfig.deepcloudconfig.DeepCloudConfigMgr;
import com.xsj.crasheye.Crasheye;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ICloudConfigGetter;

public class GameApp extends BaseApplication {
    /**
     * Set to true as soon as any load path succeeds, and never reset to false after that, so
     * loadNativeLibrary and reloadNativeLib load the library at most once per process.
     */
    public static  boolean nativeLibLoaded = false;
    /**
     * Cache for getCpuHardware; stays empty until a Hardware line has been parsed.
     */
    public static  String cpuHardware = "";
    /**
     * Assigned at the very start of onCreate; reloadNativeLib does nothing while it is still null.
     */
    public static GameApp instance = null;
    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread whatever
     * thread posts them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Handed to CrashReporter.init in initCore; getVersionCode reads appContext, which onCreate
     * has already set by then.
     */
    private CrashInfoProvider crashInfoProvider = new CrashInfoProvider() {
        @Override
        public String getChannelName() {
            return PayProcessChecker.getChannelName();
        }

        @Override
        public String getVersionCode() {
            return Integer.toString(ChannelInfo.getVersionCode(appContext));
        }
    };
    /**
     * Read from preferences in onCreate; when true on a non-domestic channel, onCreate skips
     * loadGame and leaves that call to other code.
     */
    public static boolean laterLoadEnabled = false;
    public static Context appContext;
    public static boolean launchFlag = false;
    /**
     * Reads the static appContext, so it only works after onCreate has run.
     */
    public static String getChannel() { return ChannelInfo.getChannel(appContext); }
    public static String getProductKey() { return "tiles_cn"; }
    @Override
    public void onCreate() {
        // instance and appContext must be set before super.onCreate and initCore, because the
        // crash provider and the init steps read appContext.
        instance = this;
        appContext = getApplicationContext();

        super.onCreate();

        initCore();
        // The game's native code reaches the Java layer through this one instance.
        Cocos2dxHelper.setNativeInterface(new NativeInterfaceImpl());

        // Example: flag false gives loadGame on every channel; flag true on a domestic channel
        // still gives loadGame; flag true elsewhere skips it.
        laterLoadEnabled = SharedPrefs.getBoolean("key_android_sdk_later_load", false);
        if (!laterLoadEnabled || PayProcessChecker.isDomesticChannel()) {

            loadGame();
        }
    }

    /**
     * PayProcessChecker.init comes first because every later block branches on its channel checks.
     * SharedPrefs is initialised before any code that reads preferences. Each of the three service
     * blocks tests its own channel on its own.
     */
    private void initCore() {
        PayProcessChecker.init(appContext);
        // The app and Cocos2dx each get a separate SharedPrefsImpl, stored under its own
        // preferences name.
        SharedPrefs.init(this, new SharedPrefsImpl(appContext, SharedPrefs.getPrefsName()));
        Cocos2dxHelper.setSharedPreferenceImpl(new SharedPrefsImpl(appContext,Cocos2dxHelper
                .getSharedPreferenceName()));
        // Crash reporting is set up before any channel-specific service starts.
        CrashReporter.init(this, crashInfoProvider);
        initOverseasServices();
        initDomesticServices();
        initLateServices();
    }

    /**
     * Overseas order: pay handler, native library, crash SDK, cloud receiver, report service,
     * config getter, cloud config, update SDK, account handler, then connectivity receiver.
     */
    private void initOverseasServices() {
        if (PayProcessChecker.isOverseasChannel()) {

            PlatformManager.getInstance().setPayHandler(new SdkPayCallback());
            PayAgentHolder.createInstance().init();
            // Loaded before the Cocos2dxHelper and NativeUtil calls that follow; the
            // nativeLibLoaded flag makes this a no-op if another block already loaded it.
            loadNativeLibrary();
            initCrashReporting();
            CloudUpdateReceiver.getInstance(appContext);
            startReportService();
            registerCloudConfigGetter();
            // Passes both channel checks through; on this path isOverseas is true.
            initCloudConfig(appContext, PayProcessChecker.isOverseasChannel(),
                    PayProcessChecker.isDomesticChannel());
            initUpdateSdk();

            AccountManager.getInstance().setAccountStateHandler(new AccountStateHandler());
            NativeUtil.setLoginSelectAccount(false);

            ConnectionChangedReceiver.register(appContext);
        }
    }

    /**
     * Domestic order differs from overseas: cloud config comes before the crash SDK. It adds
     * Cocos2dx service init, its exception handler, the startup initializer, the cloud updater and
     * the DMC SDK, and has no report service or account handler.
     */
    private void initDomesticServices() {
        if (PayProcessChecker.isDomesticChannel()) {

            PlatformManager.getInstance().setPayHandler(new SdkPayCallback());
            PayAgentHolder.createInstance().init();
            loadNativeLibrary();
            registerCloudConfigGetter();
            initCloudConfig(appContext, PayProcessChecker.isOverseasChannel(),
                    PayProcessChecker.isDomesticChannel());
            initCrashReporting();
            CloudUpdateReceiver.getInstance(appContext);
            Cocos2dxHelper.initByService(this);
            Cocos2dxHelper.registerExceptionHandler();
            StartupInitializer.init(appContext);
            initUpdateSdk();

            // initCloudUpdate checks the domestic channel again, which always passes on this path.
            initCloudUpdate();
            initDmcSdk(this);
            ConnectionChangedReceiver.register(appContext);
        }
    }

    /**
     * Late channel sets up only the native library, crash SDK, cloud receiver, config getter and
     * Cocos2dx service init; no pay handler and no cloud config setup run in this block.
     */
    private void initLateServices() {
        if (PayProcessChecker.isLateChannel()) {
            loadNativeLibrary();
            initCrashReporting();
            CloudUpdateReceiver.getInstance(appContext);
            registerCloudConfigGetter();
            Cocos2dxHelper.initByService(this);
        }
    }

    /**
     * Overseas channels query WeChat and QQ install status. Domestic channels preload images and
     * apply the saved language and country.
     */
    public void loadGame() {
        if (PayProcessChecker.isOverseasChannel()) {
            ShareHelper.getInstance().isWechatInstalled();
            ShareHelper.getInstance().isQqInstalled();
        }
        if (PayProcessChecker.isDomesticChannel()) {
            preloadImages();
            // On a fresh install with neither key saved, this applies language zh and country CN.
            String language = SharedPrefs.getString("key_language_selected",
                    "zh");
            String country = SharedPrefs.getString("key_country_selected", "CN");
            LanguageManager.getInstance().setLanguage(this, language, country);
        }
    }

    private void startReportService() {
        // Starts ReportService with no extras; preloadImages sends a command to the same service.
        startService(new Intent(getApplicationContext(), ReportService.class));
    }

    private void initCrashReporting() {
        // Any Exception from the crash SDK is caught and printed, so startup continues without it.
        try {
            Crasheye.initWithNativeHandle(this, "YOUR_CRASHEYE_APP_KEY");
            Crasheye.enableLogging(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setup and init run on the calling thread. The deep config load and the client refresh are
     * queued on BackgroundExecutor and run off the calling thread.
     */
    private void initCloudConfig(Context context, boolean isOverseas, boolean isDomestic) {

        // setup must precede init so the client knows its channel and product key when it
        // initialises.
        CloudConfigClient.setup(NativeUtil.getChannel(), "tiles_cn", true, true);

        CloudConfigClient.init(context);

        DeepCloudConfigMgr.getInstance().init(isOverseas, isDomestic);

        CloudParams.setProvider(new CloudParamsProvider());

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DeepCloudConfigLoader.getInstance().load();

                // Refresh runs only after the deep config load on the same background task.
                CloudConfigClient.refresh();
            }
        });
    }

    /**
     * The DMC config provider forwards each lookup, with the same funcId, section, key and
     * default, to CloudConfigManager.
     */
    private void initDmcSdk(Context context) {
        int appid = 0;
        DmcSdk.getInstance().init(context, appid, new DmcConfigProvider() {
            @Override
            public boolean getBooleanValue(Integer funcId, String section, String key, boolean defaultValue) {
                return CloudConfigManager.getInstance().getBoolean(funcId, section, key, defaultValue);
            }

            @Override
            public int getIntValue(Integer funcId, String section, String key, int defaultValue) {
                return CloudConfigManager.getInstance().getInt(funcId, section, key, defaultValue);
            }
        });
    }


    /**
     * Marks the intent with command_preload_image so ReportService can tell it apart from the
     * plain start in startReportService.
     */
    private void preloadImages() {
        Intent intent = new Intent(this, ReportService.class);
        intent.putExtra("command_preload_image", true);
        startService(intent);
    }

    /**
     * Builds the path from the parent of the files dir, for example files dir
     * /data/user/0/pkg/files gives /data/user/0/pkg/lib/libcocos2dcpp.so. Both info objects must
     * be non-null, though neither is used for the path. A missing file or a load failure returns
     * false.
     */
    private boolean loadLibFromFilesDir(ApplicationInfo applicationInfo, PackageInfo packageInfo) {
        if (applicationInfo != null && packageInfo != null) {
            try {
                String libPath = getFilesDir().getParentFile().getAbsolutePath() + "/lib/libcocos2dcpp.so";
                File file = new File(libPath);
                if (file.exists()) {
                    System.load(libPath);
                    return true;
                } else {
                    Log.d("nativelib", libPath + " not exist");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

        }

        return false;

    }

    /**
     * Loads libcocos2dcpp.so from the package's nativeLibraryDir. Returns false on null info, a
     * missing file, or any exception or link error.
     */
    private boolean loadLibFromNativeDir(ApplicationInfo applicationInfo, PackageInfo packageInfo) {

        if (applicationInfo != null && packageInfo != null) {
            try {
                Log.d("nativelib", "source dir: " + applicationInfo.sourceDir);
                Log.d("nativelib", "native lib dir: " + applicationInfo.nativeLibraryDir);
                String libPath = applicationInfo.nativeLibraryDir + File.separator + "libcocos2dcpp.so";
                File file = new File(libPath);
                if (file.exists()) {
                    System.load(libPath);
                    return true;
                } else {
                    Log.d("nativelib", libPath + " not exist");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

        }

        return false;
    }

    /**
     * Loads the library from the file cached or extracted by extractLibFromApk. Exceptions give
     * false.
     */
    private boolean loadLibFromExtractedApk(ApplicationInfo applicationInfo, PackageInfo packageInfo) {
        if (applicationInfo != null && packageInfo != null) {
            try {
                File libFile = extractLibFromApk(applicationInfo.sourceDir, packageInfo.lastUpdateTime, packageInfo.versionCode);
                if (libFile != null && libFile.exists()) {
                    System.load(libFile.getAbsolutePath());
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                // An UnsatisfiedLinkError here is rethrown, so it propagates out of
                // loadNativeLibrary to its caller, such as onCreate.
                throw e;
            }
        }
        return false;
    }

    /**
     * Static entry for code without a GameApp reference; the flag check in loadNativeLibrary makes
     * it free once the library is loaded.
     */
    public static void reloadNativeLib() {
        if (instance != null)
            instance.loadNativeLibrary();
    }

    public void loadNativeLibrary() {
        if (!nativeLibLoaded) {
            ApplicationInfo applicationInfo = null;
            PackageInfo packageInfo = null;
            try {
                // If either lookup throws, the info objects stay null and all three fallbacks
                // return false at once.
                applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_META_DATA);
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                String nativeLibPath = applicationInfo.nativeLibraryDir;

                // If the manifest has no meta-data, metaData is null; the NullPointerException is
                // caught below and the fallbacks run.
                System.loadLibrary(applicationInfo.metaData.getString("android.app.lib_name"));
                nativeLibLoaded = true;
            } catch (Exception e) {
                nativeLibLoaded = false;
                e.printStackTrace();
            } catch (UnsatisfiedLinkError e) {
                nativeLibLoaded = false;
                e.printStackTrace();
            }

            // 自动加载失败时依次尝试其他位置
            if (!nativeLibLoaded) {
                Log.d("nativelib", "======== auto load lib failed, try load custom at " + AppInfoUtil.getLibraryPath(this));
                if (loadLibFromFilesDir(applicationInfo, packageInfo)) {
                    nativeLibLoaded = true;
                } else if (loadLibFromNativeDir(applicationInfo, packageInfo)) {
                    nativeLibLoaded = true;
                } else if (loadLibFromExtractedApk(applicationInfo, packageInfo)) {
                    nativeLibLoaded = true;
                }
            }
        }
    }

    /**
     * The cache name encodes the install: lastUpdateTime 1500 and versionCode 12 give
     * selflib/1500_12_libcocos2dcpp.so. An update changes the name, so a stale copy is not reused.
     * Returns null when the dir can't be made, no matching entry exists, or the copy or rename
     * fails.
     */
    private File extractLibFromApk(String sourceDir, long updateTime, int versionCode) {
        Log.d("nativelib", "start extracting lib from apk");

        String libDirPath = this.getFilesDir().getParentFile().getAbsolutePath() + "/selflib";
        String libSuffix = String.valueOf(updateTime) + "_" + String.valueOf(versionCode);
        String libPath = libDirPath + File.separator + libSuffix + "_libcocos2dcpp.so";
        File file = new File(libPath);
        if (file.exists()) {
            // An existing cached file is returned without checking its contents.
            Log.d("nativelib", "lib " + libPath + " exist load direct");

            return file;
        } else {
            Log.d("nativelib", "lib " + libPath + " not exist extracting from apk");
            File dir = new File(libDirPath);
            if (!dir.exists()) {
                // mkdir creates only the last level, and its parent is the app data dir.
                dir.mkdir();
            }

            // A second exists check catches the case where mkdir failed.
            if (!dir.exists()) {
                Log.d("nativelib", "create dir: " + dir.getAbsolutePath() + " failed");

                return null;
            } else {
                // Removes copies left by earlier installs; the current cache name is known to be
                // absent at this point.
                deleteOldLibs(dir);

                String tempLibPath = null;
                Random random = new Random();
                random.nextInt();
                // Writes to a random temporary name first, so the final cache name only appears
                // after a complete copy has been renamed into place.
                tempLibPath = libDirPath + File.separator + String.valueOf(random.nextInt()) + ".so";
                File tempLib = new File(tempLibPath);

                boolean extractSuccess = false;
                ZipFile zipFile = null;
                ZipEntry entry = null;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    zipFile = new ZipFile(sourceDir);
                    // Only armeabi-v7a and then x86 are tried; if neither entry exists,
                    // extractSuccess stays false.
                    entry = zipFile.getEntry("lib/armeabi-v7a/libcocos2dcpp.so");
                    if (entry == null) {
                        Log.d("nativelib", "armeabi-v7a entry is not exist " + " trying x86");
                        entry = zipFile.getEntry("lib/x86/libcocos2dcpp.so");
                    }

                    if (entry != null) {
                        in = zipFile.getInputStream(entry);

                        out = new FileOutputStream(tempLib);
                        byte[] buf = new byte[1024];
                        int len = 0;
                        // Copies in 1 KB chunks until read returns zero or -1 at end of stream.
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        extractSuccess = true;

                        Log.d("nativelib", "extract success to " + tempLibPath);
                    }

                } catch (IOException e) {
                    Log.d("nativelib", e.toString());
                    e.printStackTrace();
                } finally {
                    // The output stream is closed in its own try, so a failure there doesn't skip
                    // closing the input stream and the zip.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (zipFile != null) {
                            zipFile.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (extractSuccess) {
                    // The return value of renameTo isn't checked; file.exists below decides
                    // whether the rename counts as success.
                    tempLib.renameTo(file);
                    if (file.exists())
                        return file;
                    else
                        Log.d("nativelib", "rename failed");

                } else
                    Log.d("nativelib", "extract lib failed");


                return null;

            }


        }


    }

    /**
     * Deletes only regular files whose path ends in libcocos2dcpp.so. A null listing, such as an
     * unreadable dir, deletes nothing.
     */
    private void deleteOldLibs(File dir) {

        File files[] = dir.listFiles();
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            if (!files[i].isFile())
                continue;
            else {
                if ((files[i].getAbsolutePath().endsWith("libcocos2dcpp.so"))) {
                    Log.d("nativelib", "deleting old so :" + files[i].getName());
                    files[i].delete();
                }
            }
        }
    }


    /**
     * Gives Cocos2dx one getter per value type, each forwarding its arguments unchanged to
     * CloudConfigManager.
     */
    private void registerCloudConfigGetter() {
        Cocos2dxHelper.setCloudConfigGetter(new ICloudConfigGetter() {
            @Override
            public String getData(int funcId, String section) {
                return CloudConfigManager.getInstance().getData(funcId, section);
            }

            @Override
            public String getStringValue(int funcId, String section, String key, String defaultValue) {
                return CloudConfigManager.getInstance().getString(funcId, section, key, defaultValue);
            }

            @Override
            public int getIntValue(int funcId, String section, String key, int defaultValue) {
                return CloudConfigManager.getInstance().getInt(funcId, section, key, defaultValue);
            }

            @Override
            public long getLongValue(int funcId, String section, String key, long defaultValue) {
                return CloudConfigManager.getInstance().getLong(funcId, section, key, defaultValue);
            }

            @Override
            public boolean getBooleanValue(int funcId, String section, String key, boolean defaultValue) {
                return CloudConfigManager.getInstance().getBoolean(funcId, section, key, defaultValue);
            }

            @Override
            public double getDoubleValue(int funcId, String section, String key, double defaultValue) {
                return CloudConfigManager.getInstance().getDouble(funcId, section, key, defaultValue);
            }
        });
    }

    private void initCloudUpdate() {
        if (PayProcessChecker.isDomesticChannel()) {
            // Starts the cloud updater only on the domestic channel.
            CloudUpdater.getInstance().start();
        }
    }

    private void initUpdateSdk() {
        // The version code is passed as the channel id.
        UpdateChecker.setChannelId(ChannelInfo.getVersionCode(appContext));
        UpdateChecker.setReportListener(new ReportListener() {
            @Override
            public void onReportData(String category, String data, boolean flush) {
                try {
                    // Only Errors, such as an UnsatisfiedLinkError when the native side is
                    // missing, are swallowed; exceptions still propagate to the caller.
                    NativeUtil.reportData(category, data, flush);
                } catch (Error e) {
                }
            }
        });

        if (PayProcessChecker.isOverseasChannel()) {
            // On overseas channels checkUpdate is called before UpdateChecker.init.
            UpdateChecker.checkUpdate(this, false);
            UpdateChecker.init(appContext);
        }
    }

    public static GameApp getInstance() {
        return instance;
    }

    public void runOnMainThread(Runnable r) {
        mainHandler.post(r);
    }

    public void runOnMainThreadDelayed(Runnable r, int delay) {
        // delay is in milliseconds, as for Handler.postDelayed.
        mainHandler.postDelayed(r, delay);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Reads at most the first 2048 chars of /proc/cpuinfo, finds "Hardware" and splits from there
     * on whitespace. Example: "Hardware\t: abc def" gives words Hardware, :, abc, def, so "abc" is
     * cached. Only the first word of the value is kept.
     */
    public static String getCpuHardware() {
        // Returns the cached value once one has been parsed.
        if (cpuHardware != "")
            return cpuHardware;
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"), 8192);
            try {
                char[] buffer = new char[2048];
                br.read(buffer, 0, 2048);

                String cpuInfo = new String(buffer);
                int pos = cpuInfo.indexOf("Hardware");

                // pos -1 means Hardware isn't in the first 2048 chars; that case and pos 0 return
                // the empty cache without setting it.
                if (pos <= 0) {
                    return cpuHardware;
                }

                String hardwareInfo = cpuInfo.substring(pos);
                String[] words = hardwareInfo.split("\\s+");

                if (words.length > 2) {
                    cpuHardware = words[2];
                }
            } finally {
                br.close();
            }
        } catch (IOException ex) {
        }

        return cpuHardware;

    }
}
