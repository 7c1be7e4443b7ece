/*
 * Serves as the application object and a store of app-wide static state. onCreate reads the
 * channel meta-data, picks API base URLs (overridable by system properties), builds the
 * preferences store, Volley request queue and image loader, and publishes the singleton. initSdks
 * then resolves the device id and initialises crash reporting and upgrades, xUtils, the API
 * gateway client, analytics, IM, video, push and WeChat one after another. Shared static state
 * includes a list of tracked activities used by the finish helpers, the cached account with a
 * three-hour local expiry, and the device id. Two single-thread executors repeat log upload and
 * session refresh until cancelled.
 */
package com.prisavan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baijiayun.BJYPlayerSDK;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.TencentUpgradeActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.Account;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.download.VodDownloadManager;
import com.prisavan.utils.AppPreferences;
import com.prisavan.utils.CommonParams;
import com.prisavan.utils.DeviceIdFetcher;
import com.prisavan.utils.ActivityLifecycleTracker;
import com.prisavan.utils.HttpHelper;
import com.prisavan.utils.LogUploader;
import com.prisavan.utils.LogUtil2;
import com.prisavan.utils.StringUtils;
import com.prisavan.utils.UpgradeChecker;
import com.prisavan_junioraccountant.R;
import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.gensee.vod.VodSite;
import com.getui.gs.ias.core.GsConfig;
import com.getui.gs.sdk.GsManager;
import com.google.gson.Gson;
import com.igexin.sdk.IUserLoggerInterface;
import com.igexin.sdk.PushManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.session.SessionWrapper;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import base.BaseApplication;

import aliapi.AliApiClient;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

@SuppressLint("NewApi")
public class App extends BaseApplication implements Application.ActivityLifecycleCallbacks {


	/**
	 * Assigned at the end of onCreate; getInstance dereferences it, so getInstance must not run
	 * before onCreate.
	 */
	private static App instance;// 单例
	public HomeSelectCourse homeSelectCourse;// 所有科目分类
	public HomeSelectCourse.CourseListBean currentCourse;// 当前选中科目
	public BuyedCategory.ListBean currentCategory;
	/**
	 * Read only when startLogUploadTimer schedules its task, so changing it later does not alter a
	 * timer that is already running.
	 */
	public int logIntervalSeconds = 30;// 多久push一组日志 单位秒

	public ADMData admData;

	public HomeSelectCourse.CourseListBean pendingCourse;

	public Activity currentActivity;

	public boolean isProcessing = false;

	/**
	 * Adapts Volley's image cache interface onto the shared static bitmapCache, so every
	 * ImageLoader built on this instance reads and writes the same entries under Volley's cache
	 * keys.
	 */
	public ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
		@Override
		public Bitmap getBitmap(String key) {
			return bitmapCache.get(key);
		}
		@Override
		public void putBitmap(String key, Bitmap bitmap) {
			bitmapCache.put(key, bitmap);
		}
	};
	public static boolean isTestMode;
	public static String apiBaseUrl;
	public static String apiBaseUrlAlt;
	public static String manageApiUrl;// 后台地址
	public static ImageLoader imageLoader;
	public static RequestQueue requestQueue;
	public static String channelName = "a-yyb-ytku";
	public static String wxAppIdValue;
	public static String wxSecret;
	public static String wxTemplateId;
	/**
	 * LruCache's default sizeOf counts each entry as 1, so the limit of 100 means at most 100
	 * bitmaps whatever their byte size; adding a 101st evicts the least recently used one.
	 */
	public static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(100);

	public static boolean enableLogs = true;
	public static boolean enablePush = true;
	public static boolean enableAnalytics = false;
	public static boolean enableHotfix = false;

	public static String deviceToken = "";
	public static String deviceName = "";

	public static boolean isInBackground = false;

	public static boolean isDataLoaded;

	public static boolean isLoginRequired = false;

	public static boolean isNetworkAvailable = true;

	public static boolean enableAutoRefresh = true;

	public static int loginAttempts = 0;

	public static JSONArray pendingLogs;

	public static int lastIndex = -1;
	public static int lastPosition = -1;
	public static String currentCategoryId;
	public static BuyedCategory.ListBean selectedCategory;
	public static String lastSearchKey = "";
	public static HomeSelectCourse.CourseListBean selectedCourse;

	public static int startPage = 1;
	public static String currentPageName;
	public static boolean isFirstRun = true;
	public static String deviceId="";
	public static boolean isDeviceIdValid = false;

	public static HashMap<String, Boolean> permissionCache = new HashMap<>();
    public static int cacheVersion = 0;
	// 页面栈
	private static List<Activity> activityStack = new ArrayList<>();

	public static int selectedTabIndex;
	public static boolean isCourseChanged;

	public static AppPreferences prefs;

	public static String cachedDeviceInfo;

	public static boolean isCrashReportInit = false;
	public static boolean isPushBound = false;
	public static boolean isUpgrading = false;

	public TestPaperNew currentPaper;


	/**
	 * This is the only place the list shrinks; the finish helpers call finish on entries but leave
	 * them in the list.
	 */
	public static void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 添加页面到栈中
	 *
	 * @param activity
	 */
	public static void addActivity(Activity activity) {
		// Duplicates are not checked: adding the same activity twice keeps two entries, and one
		// removeActivity call drops only the first.
		activityStack.add(activity);
	}

	/**
	 * Depends on onCreate having set both instance and prefs; while homeSelectCourse stays empty,
	 * each call reads preferences again.
	 */
	public static App getInstance() {
		// If the catalogue is empty, the JSON under App_category is parsed and its first course
		// becomes currentCourse; with no stored JSON nothing changes, and with an empty course
		// list currentCourse keeps its old value.
		if (StringUtils.isEmpty(instance.homeSelectCourse)) {
			String categoryJson = prefs.getString("App_category", null);
			if (!StringUtils.isEmpty(categoryJson)) {
				instance.homeSelectCourse = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
				if (instance.homeSelectCourse != null && instance.homeSelectCourse.getCourseList() != null) {
					if (instance.homeSelectCourse.getCourseList().size() > 0) {
						instance.currentCourse = instance.homeSelectCourse.getCourseList().get(0);
					}
				}
			}
		}
		return instance;
	}

	/**
	 * Catch Exception
	 */
	private Thread.UncaughtExceptionHandler handler = (thread, ex) -> {
		// Collects the throwable's trace and then the trace of each cause in its chain into one
		// string, logs it, finishes every tracked activity and kills the current process.
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.flush();
		printWriter.close();
		Log.i("sss", writer.toString());
		App.finishAllActivities();
		android.os.Process.killProcess(android.os.Process.myPid()); //获取PID
	};
	private UpgradeChecker upgradeChecker;

	private static Account currentAccount;

	/**
	 * 结束全部页面
	 */
	public static void finishAllActivities() {
		// Entries are finished but not removed, and a null slot is skipped.
		for (Activity activity : activityStack) {
			if (activity != null) {
				activity.finish();
			}
		}
	}

	/**
	 * Sets up xUtils on this application context with its debug mode off; initSdks calls it.
	 */
	private void initXutils(){
		x.Ext.init(this);
		x.Ext.setDebug(false);
	}
	/**
	 * 关闭与传入页面同类的页面
	 */
	public static void finishSameClassActivities(Activity activity) {

		// Matches by fully qualified class name, so the passed activity is finished too if it is
		// tracked, while subclasses and superclasses do not match.
		for (Activity it : activityStack) {
			if (activity.getClass().getName().equals(it.getClass().getName())) {
				it.finish();
			}
		}
	}

	/**
	 * Exact class-name match: instances of subclasses of clazz keep running.
	 */
	public static void finishActivitiesOfClass(Class<?> clazz) {

		for (Activity it : activityStack) {
			if (clazz.getName().equals(it.getClass().getName())) {
				it.finish();
			}
		}
	}
	/*关闭非传入的activity*/
	public static void finishOtherActivities(Class<?> clazz) {

		// Finishes every tracked activity whose class name differs from clazz; only exact
		// instances of clazz survive.
		for (Activity it : activityStack) {
			if (!it.getClass().getName().equals(clazz.getName())) {
				it.finish();
			}
		}
	}
	/**
	 * Returns true at the first tracked activity whose class name equals clazz's; an empty list
	 * gives false.
	 */
	public static boolean hasActivityOfClass(Class<?> clazz) {
		for (Activity it : activityStack) {
			if (clazz.getName().equals(it.getClass().getName())) {
				return true;
			}
		}
		return false;
	}

	// 关闭系统的隐藏 API 警告弹窗（Android 9 及以上）
	private void disableHiddenApiWarning() {
		// Below API 28 it returns at once; on newer levels any reflection failure is caught and
		// only printed, so initSdks carries on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return;
		}
		try {
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
			currentActivityThread.setAccessible(true);
			Object activityThread = currentActivityThread.invoke(null);
			Field warningShown = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
			warningShown.setAccessible(true);
			warningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Sets up only what other code reads right away; SDK setup is in initSdks, which relies on the
	 * prefs built here.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// 在 onCreate 方法中注册 Activity 生命周期回调

		this.registerActivityLifecycleCallbacks(this);
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// Puts the BANGKAO_CHANNEL meta-data value into the static channelName, or ytk when
			// the key is absent; getChannelName reads a different key, UMENG_CHANNEL, which is
			// passed on to the SDKs.
			channelName = appInfo.metaData.getString("BANGKAO_CHANNEL", "ytk");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 系统属性 app.apiBaseUrl / app.manageApiUrl 可改指其他服务器
		apiBaseUrl = System.getProperty("app.apiBaseUrl", "https://api.exam.example");
		manageApiUrl = System.getProperty("app.manageApiUrl", "http://manage.examadmin.example:8084");
		// Must exist before getInstance or initBugly runs, since both read it without a null
		// check.
		prefs = new AppPreferences(getApplicationContext(), null, 0);
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		// The loader needs the queue created on the line above.
		imageLoader = new ImageLoader(requestQueue, imageCache);
		// Published last, after every static it relies on has been set.
		instance = this;

	}




	/**
	 * Android calls onTerminate only in emulated process environments, so on devices this cleanup
	 * of the log timer, IM login and recorded-video SDK does not run.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		cancelLogUpload();
		// 注销
		TIMManager.getInstance().logout(null);
		// 退出时，清理
		VodSite.release();

	}

	/**
	 * Only the save-state and destroy callbacks do work; each passes the activity to
	 * ActivityLifecycleTracker.
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		ActivityLifecycleTracker.onActivitySaved(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		ActivityLifecycleTracker.onActivityDestroyed(activity);
	}

	// 初始化各第三方 SDK
	public void initSdks() {

		// A stored id is reused unless it is empty or contains 0000; otherwise fetchDeviceId
		// resolves one through its callback and stores it.
		AppPreferences preferences = new AppPreferences(this, null, 0);
		String storedDeviceId = preferences.getString("deviceid", "");
		if (storedDeviceId != null&& storedDeviceId.length()> 0 && !storedDeviceId.contains("0000")) {
			App.deviceId = storedDeviceId;
		} else {
			fetchDeviceId(this);
		}

		String channel = getChannelName(this);
		// initBugly sets the crash-report device id only if deviceId is already non-empty at this
		// point, which holds for a reused stored id but otherwise depends on when fetchDeviceId's
		// callback runs.
		initBugly(channel);
		// xUtils初始化
		initXutils();
		// Throws a RuntimeException if the trust setup fails, which stops all of the
		// initialisation below.
		initAliCloudApi();

		// 友盟统计
		initUmeng(channel);
		initImSdk();


		VodSite.init(getApplicationContext(), null);// 录播课程初始化
		initBjyPlayer();
		initDwLive();

		//个推核心sdk初始化,此处建议全局上下文 context 统一使用 this.getApplicationContext()
		PushManager.getInstance().initialize(this.getApplicationContext());
		// Sends the push SDK's debug messages to LogUtil2.
		PushManager.getInstance().setDebugLogger(getApplicationContext(),

				new IUserLoggerInterface() {
					@Override
					public void log(String message) {
						LogUtil2.debug("个推数据", message);
					}
				});

		GsManager.getInstance().init(getApplicationContext());
		GsConfig.setDebugEnable(false);

		initWechat();

		VodDownloadManager.getIns().initDownLoader(this);
		// 关闭隐藏 API 警告弹窗
		disableHiddenApiWarning();
	}


	/**
	 * 微信登录配置
	 */
	public void initWechat() {
		//注册微信
		BaseActivity.wxAppId  = getString(R.string.wx_app_id);
		BaseActivity.wxTemplateId = getString(R.string.wx_templt_id);

		// The WeChat API object is created once and kept in BaseActivity, while registerApp is
		// repeated on every call with the current app id.
		if (BaseActivity.wxApi == null) {
			BaseActivity.wxApi = WXAPIFactory.createWXAPI(this,  BaseActivity.wxAppId);
		}
		BaseActivity.wxApi.registerApp( BaseActivity.wxAppId);
	}

	// 启动定时器功能
	public void startLogUploadTimer() {
		// Each call builds a fresh single-thread executor and replaces logExecutor and logFuture.
		logExecutor = new ScheduledThreadPoolExecutor(1);
		// Both the first delay and the period are logIntervalSeconds * 1000; with the default 30
		// the first run comes 30,000 ms after this call and then every 30,000 ms.
		logFuture = logExecutor.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// A missing or empty batch is skipped; the batch is passed as it is and is not
				// cleared here.
				if (pendingLogs != null && pendingLogs.length() > 0) {
					try {
						LogUploader.upload(pendingLogs);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, logIntervalSeconds * 1000, logIntervalSeconds * 1000, TimeUnit.MILLISECONDS);

	}

	/**
	 * Null until startLogUploadTimer and again after cancelLogUpload, which uses it to tell
	 * whether a timer is running.
	 */
	private Future logFuture;
	private ScheduledThreadPoolExecutor logExecutor;

	/**
	 * A second call finds logFuture null and does nothing.
	 */
	public void cancelLogUpload() {
		if (logFuture != null) {
			// cancel(true) interrupts an upload in progress; the executor's thread ends with it.
			logFuture.cancel(true);
			logFuture = null;
			logExecutor.shutdownNow();
		}
	}

	private Future refreshFuture;
	private ScheduledThreadPoolExecutor refreshExecutor;

	public void startSessionRefresh() {
		// 创建定时向线程池中添加任务
		// 每隔约2小时58分刷新一次
		int period = 1070000 * 10;
		// period is 1,070,000 * 10 = 10,700,000 ms, i.e. 2 h 58 min 20 s, just under the
		// 10,800,000 ms window after which loadAccount stops using a stored account; the first
		// refresh also waits a full period.
		refreshExecutor = new ScheduledThreadPoolExecutor(1);
		refreshFuture = refreshExecutor.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// The session id is read from currentAccount at each run, so currentAccount must
				// be set before the first run, and a later saveAccount changes which session gets
				// refreshed.
				refreshSession(currentAccount.getSessionid());
			}
		}, period, period, TimeUnit.MILLISECONDS);

	}

	/**
	 * Interrupts a running refresh, shuts the executor down and clears the future, so a repeated
	 * call does nothing.
	 */
	public void cancelSessionRefresh() {

		if (refreshFuture != null) {
			refreshFuture.cancel(true);
			refreshFuture = null;
			refreshExecutor.shutdownNow();
		}
	}

	/**
	 * Only the first call creates and starts a checker bound to the given activity; later calls
	 * are ignored until cancelUpgradeCheck clears it.
	 */
	public void startUpgradeCheck(BaseActivity activity) {
		if (upgradeChecker == null) {
			upgradeChecker = new UpgradeChecker(activity);
			upgradeChecker.start();
		}
	}

	/**
	 * Clearing the field lets the next startUpgradeCheck create a new checker.
	 */
	public void cancelUpgradeCheck() {
		if (upgradeChecker != null) {
			upgradeChecker.cancel();
			upgradeChecker = null;
		}
	}

	private void initUmeng(String channel) {

		UMConfigure.preInit(this,  getString(R.string.umeng_app_key), "Umeng");
		// 初始化组件化基础库, 所有友盟业务SDK都必须调用此初始化接口。
		UMConfigure.init(this,
				getString(R.string.umeng_app_key),
				channel,
				UMConfigure.DEVICE_TYPE_PHONE, null);
		// preInit runs before the full init with the same app key, and the full init also gets the
		// channel from getChannelName; page views are then collected automatically.
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
	}

	/**
	 * Builds the player SDK with the custom domain from resources and HLS encryption switched on.
	 */
	private void initBjyPlayer() {
		new BJYPlayerSDK.Builder(this)
				.setDevelopMode(true)
				.setCustomDomain(getApplicationContext().getResources()
						.getString(R.string.BJYhost))
				.setEncrypt(true) //设置是否开启hls加密
				.build();
	}

	/**
	 * Initialises only while the engine has no instance, so repeated calls do nothing.
	 */
	private void initDwLive() {
		if (DWLiveEngine.getInstance() == null)
			DWLiveEngine.init(this, false, true);
	}

	private void initBugly(String appChannel) {

		String buglyAppId = getApplicationContext().getResources().getString(R.string.buglyappid);
		getApplicationContext().getResources().getString(R.string.buglyappkey);
		// Every Beta setting is assigned before Bugly.init at the end of this method.
		Beta.autoCheckUpgrade = true; // 设置自动检查更新
		// 8 * 1000L gives an 8,000 ms delay before Beta's first upgrade check.
		Beta.initDelay = 8 * 1000L;
		Beta.appChannel = appChannel; // 设置渠道
		Beta.largeIconId = R.mipmap.applog; // 设置通知栏大图标
		Beta.smallIconId = R.mipmap.applog; // 设置顶部小图标
		Beta.defaultBannerId = R.mipmap.applog; // 设置顶部banner图
		Beta.showInterruptedStrategy = true;
		// Upgrade prompts may appear only over MainActivity.
		Beta.canShowUpgradeActs.add(MainActivity.class); // 设置可显示升级提示的Activity
		Beta.upgradeDialogLayoutId = R.layout.null_act;
		Beta.enableHotfix = false;

		// Read once here and captured by the listener, so later changes in preferences have no
		// effect until initBugly runs again; while it is true, or the strategy is null, no upgrade
		// screen opens.
		boolean isFirstOpen = prefs.getBoolean("isFirstOpen", true);
		// 设置更新监听
		Beta.upgradeListener = new UpgradeListener() {
			@Override
			public void onUpgrade(int ret, UpgradeInfo strategy,
					boolean isManual, boolean isSilence) {
				if (!isFirstOpen && strategy != null) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							TencentUpgradeActivity.class);
					// The intent is started from the application context, which requires
					// FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		};
		new CrashReport.UserStrategy(getApplicationContext());
		// Skipped while no device id has been resolved.
		if (deviceId!=null &&  deviceId.length()>0){
			CrashReport.setDeviceId(getApplicationContext(), deviceId);

		}
		// Brand and model joined by a single space.
		String deviceInfo = String.format("%s %s", Build.BRAND, Build.MODEL);
		CrashReport.putUserData(getApplicationContext(), "deviceModel", deviceInfo);
		// 设置渠道来源
		CrashReport.setAppChannel(getApplicationContext(), appChannel);
		// 设置app版本
		CrashReport.setAppVersion(getApplicationContext(), "2.8.7");
		// 设置app本地包名
		CrashReport.setAppPackage(getApplicationContext(),
				"com.prisavan_junioraccountant");
		// Both calls use the same app id with debug mode off.
		Bugly.init(getApplicationContext(), buglyAppId, false);
		CrashReport.initCrashReport(getApplicationContext(), buglyAppId, false);

	}

	// 阿里云 API 网关客户端初始化
	private void initAliCloudApi() {
		// The app key and secret come from string resources.
		HttpClientBuilderParams httpClientBuilderParams = new HttpClientBuilderParams();
		httpClientBuilderParams.setAppKey(getApplicationContext().getResources().getString(R.string.AliAPIAppKey));
		httpClientBuilderParams.setAppSecret(getApplicationContext().getResources().getString(R.string.AliAPIAppSecret));

		X509TrustManager xtm;
		try {
			// 使用系统默认的证书校验
			TrustManagerFactory trustManagerFactory =
					TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trusted certificates;
			// the first trust manager it returns serves as the X509 one.
			trustManagerFactory.init((KeyStore) null);
			xtm = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (KeyStoreException e) {
			throw new RuntimeException(e);
		}

		SSLContext sslContext = null;

		try {
			sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, new TrustManager[] { xtm },

					new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (KeyManagementException e) {

			throw new RuntimeException(e);
		}
		// With the platform default hostname verifier, gateway connections make the same hostname
		// checks as HttpsURLConnection.
		HostnameVerifier httpsHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

		httpClientBuilderParams.setSslSocketFactory(sslContext.getSocketFactory());
		httpClientBuilderParams.setX509TrustManager(xtm);
		httpClientBuilderParams.setHostnameVerifier(httpsHostnameVerifier);
		// The credentials, socket factory, trust manager and verifier all reach the singleton
		// client in one params object.
		AliApiClient.getInstance().init(httpClientBuilderParams);
	}

	/**
	 * 初始化腾讯 IM
	 */
	private void initImSdk() {
		// Only the main process initialises IM; the app's other processes skip it.
		if (SessionWrapper.isMainProcess(getApplicationContext())) {
			//初始化SDK基本配置
			TIMSdkConfig config = new TIMSdkConfig(Integer.valueOf("0"));
			//初始化SDK
			TIMManager.getInstance().init(getApplicationContext(), config);
		}
	}

	//获取现在账户, 如果已过有效期返回一个无数据的对象
	public static Account loadAccount(Context context){
		// An account already held in memory is returned without checking its age.
		if(currentAccount==null){
			AppPreferences pref = new AppPreferences(context, null, 0);
			long saveTime = pref.getLong("app_account_time", 0);
			// 10,800,000 ms is 3 h. Saved 2 h ago: 7,200,000 < 10,800,000, so the stored JSON is
			// parsed, and with no stored text currentAccount stays null and null is returned.
			// Saved 4 h ago, or never saved (time 0), yields an empty Account.
			if (System.currentTimeMillis() - saveTime < 10800000L) { //3小时
				String accountInfo = pref.getString("app_account", null);
				if (!TextUtils.isEmpty(accountInfo)) {
					currentAccount = new Gson().fromJson(accountInfo, Account.class);
				}
			} else {
				currentAccount = new Account();
			}
		}

		return currentAccount;
	}

	/**
	 * Stores the current time with the JSON; loadAccount measures its three-hour window from this
	 * timestamp.
	 */
	public static void saveAccount(Context context, Account account){
		currentAccount = account;
		AppPreferences pref = new AppPreferences(context, null, 0);
		AppPreferences.PreferencesEditor edit = pref.edit();
		edit.putLong("app_account_time", System.currentTimeMillis());
		edit.putString("app_account", new Gson().toJson(account, Account.class));
		edit.commit();
	}

	//获取渠道名称
	public static String getChannelName(Context context) {
		// A null context gives null; a failed package lookup or a missing metadata bundle gives
		// Unknown.
		if (context == null) {
			return null;
		}
		String channelName = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				//注意此处为ApplicationInfo 而不是 ActivityInfo
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					if (applicationInfo.metaData != null) {
						channelName = "" + applicationInfo.metaData.get("UMENG_CHANNEL");
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return TextUtils.isEmpty(channelName) ? "Unknown" : channelName;
	}

	// 在 onSaveInstanceState 和 onRestoreInstanceState 方法中保存和恢复账户
	public static void saveAccountToBundle(Bundle bundle){
		// A null bundle is ignored; otherwise the account, even if null, is written as JSON under
		// ACCOUNT_INFO.
		if (bundle!=null){
			bundle.putString("ACCOUNT_INFO", new Gson().toJson(currentAccount));
		}
	}

	public static void restoreAccountFromBundle(Bundle bundle){
		if (bundle != null) {
			// Gson returns null for null input, so restoring from a bundle without ACCOUNT_INFO
			// clears currentAccount and the next loadAccount reads preferences again.
			currentAccount = new Gson().fromJson(bundle.getString("ACCOUNT_INFO"), Account.class);
		}
	}

	//获取App唯一键
	public static String getDeviceId(Context context){
		// The fallback identifier is not cached, so each call without a valid id asks CommonParams
		// again.
		if (!App.deviceId.isEmpty() && !App.deviceId.contains("0000")) {
			return App.deviceId;
		}
		return CommonParams.getDeviceIdentifier(context);
	}

	public void fetchDeviceId(Context context){
		DeviceIdFetcher fetcher = new DeviceIdFetcher(result -> {
			// A result that is empty or contains 0000 is replaced by the CommonParams identifier,
			// and the chosen id is stored under deviceid for initSdks to reuse.
			if (!result.isEmpty() && !result.contains("0000")) {
				App.deviceId = result;
			} else {
				App.deviceId = CommonParams.getDeviceIdentifier(context);
			}
			//保存到 AppPreferences 中
			AppPreferences pref = new AppPreferences(context, null, 0);
			// An empty id is not stored, so the next initSdks fetches again.
			if (App.deviceId.length() > 0){
				AppPreferences.PreferencesEditor ed = pref.edit();
				ed.putString("deviceid", App.deviceId);
				ed.apply();
			}
		});
		fetcher.fetch(this);

	}

	//刷新用户会话有效期
	public void refreshSession(final String sessionid){
		// Posts the session id with from set to androidapp; the outcome is only logged and nothing
		// is retried.
		LogUtil2.info("App", "刷新会话有效期");
		HashMap<String, String> map = new HashMap<>();
		map.put("sessionid", sessionid);
		map.put("from", "androidapp");
		// POST请求
		HttpHelper.post(this, App.class.getSimpleName(), apiBaseUrl + "/userInfo/refreshSession",
				"【登录_注册】刷新会话有效期",
				map, response -> {
					try {
						JSONObject jso = new JSONObject(response);
						// optInt gives 0 when errcode is absent, so a JSON reply without that
						// field counts as success; a reply that is not JSON is caught and printed.
						if (jso.optInt("errcode") == 0) {
							LogUtil2.info("App", "刷新会话有效期成功");
						} else {
							LogUtil2.info("App", "刷新会话有效期失败，错误信息：" + jso.optString("errmsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}, error -> LogUtil2.e("App", error.getMessage()));
	}
}
