/*
 * Sets up the application: it restores a Traditional Chinese preference, initializes the image
 * loader and storage folders, fetches server configuration, tracks connectivity and counts visible
 * activities. The configuration response stores endpoint URLs, version bounds and share data. When
 * it carries an ad address, it fetches the ad list and preloads each ad image, recording every
 * image that loads. A failed or incomplete configuration is retried after 2 seconds, while a
 * complete one records a timestamp that blocks new requests for 20 minutes. The activity count
 * triggers a re-login when the app comes to the foreground, and a failed login is retried with a
 * doubling delay while activities stay visible.
 */
package com.velvilia.book;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.velvilia.book.model.AdviceModel;
import com.velvilia.book.transport.GetAdListRequest;
import com.velvilia.book.transport.GetAdListResponse;
import com.velvilia.book.transport.GetConfigRequest;
import com.velvilia.book.transport.GetConfigResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.transport.UserLoginRequest;
import com.velvilia.book.transport.UserLoginResponse;
import com.velvilia.book.util.Consts;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

public class MainApplication extends ZLAndroidApplication{

	/**
	 * Set in onCreate and null before it; the broadcast receiver and the ad image listeners use it
	 * as their context.
	 */
	private static MainApplication mInstance = null;
	/**
	 * Read from the "MainApplication" preferences file in onCreate; nothing shown here writes it
	 * back.
	 */
	public boolean isTraditionChinese = false;
	/**
	 * Started minus stopped activities; a start that makes it 1 counts as a return to the
	 * foreground, and the login retry runs only while it is above zero.
	 */
	private int _activityCount = 0;
	
	/**
	 * Each address field overwrites its stored URL only when present, so an omitted field keeps
	 * whatever Configuration held before.
	 */
	private ResponseListener responseListener4 = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			GetConfigResponse reps = (GetConfigResponse) response;
			if (reps.isSuccess()) {
				if (reps.userapi != null) {
					Configuration.setUserServerURL(reps.userapi);
				}
				if (reps.comapi != null) {
					Configuration.setComServerURL(reps.comapi);
				}
				if (reps.bookapi != null) {
					Configuration.setBookServerURL(reps.bookapi);
				}
                if (reps.chapterapi != null) {
                    Configuration.setChapterServerURL(reps.chapterapi);
                }
				if (reps.adapi != null) {
					Configuration.setAdServerURL(reps.adapi);
					// The ad list is requested only in a response that carries an ad address,
					// right after that address is stored.
					getAds();
				}
				if (reps.configapi != null) {
					Configuration.setConfigServerURL(reps.configapi);
				}

				if (reps.share_text != null) {
					Configuration.setShareText(reps.share_text);
				}
				if (reps.share_url != null) {
					Configuration.setShareUrl(reps.share_url);
				}

				// Copied without null or zero checks, unlike the address fields above.
				AppData.MIN_ANDROID_VERSION = reps.min_android_version;
				AppData.MAX_ANDROID_VERSION = reps.max_android_version;
				AppData.ANDROID_DOWNLOAD = reps.android_download;

				// 成功获取接口地址
				if (reps.userapi != null && reps.comapi != null
						&& reps.bookapi != null && reps.chapterapi != null
						&& reps.adapi != null) {
					// The timestamp is saved only when all five service addresses arrived;
					// configapi and the share fields are not required. Saving it makes getConfig
					// skip requests for the next 20 minutes.
					AppData.saveConfigApiTime(MainApplication.this,
							System.currentTimeMillis());
				} else {
					// The handler ignores the message code and calls getConfig, which requests
					// again because no fresh timestamp was saved.
					mHandler.sendEmptyMessageDelayed(100, 2000);
				}
				
				//umeng统计
				if (reps.appkey_umeng_android != null
						&& reps.appkey_umeng_android.length() > 0) {
					// Analytics starts only with a non-empty key; 1000 * 60 * 5 = 300,000 ms, so a
					// return within five minutes continues the same session.
					MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(
							MainApplication.this, reps.appkey_umeng_android,
							reps.channelid_umeng_android);
					MobclickAgent.setSessionContinueMillis(1000 * 60 * 5);
					MobclickAgent.startWithConfigure(config);
				}

			} else {
				mHandler.sendEmptyMessageDelayed(100, 2000);
			}
		}
	};

	/**
	 * Created during field initialization, so it posts to the looper of the thread constructing
	 * the application; every message, whatever its code, re-runs getConfig.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			getConfig();
			return false;
		}
	});

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that getInstance and the listeners have a context before any request
		// completes.
		mInstance = this;

		SharedPreferences sp = getSharedPreferences("MainApplication",
				Context.MODE_PRIVATE);
		isTraditionChinese = sp.getBoolean("isTraditionChinese", false);

		// Initialized before getConfig, because the config response can start ad image loads
		// through the same ImageLoader singleton.
		initImageLoader(getApplicationContext()); // 初始化图片线程
		initSysFolders(); // 建立系统文件夹

		getConfig(); // 获取接口地址
		
		initBroadCast();

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
            	_activityCount ++;
            	// Also fires for the very first activity at launch, provided a user is already
            	// logged in.
            	if(1 == _activityCount && Util.hasLogin(MainApplication.this)){      // 使APP从后台到前台时调用 登录接口
                    login();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
            	// When this reaches zero, the next start takes the count back to 1 and counts as a
            	// foreground return.
            	_activityCount --;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
	}

	public static MainApplication getInstance() {
		return mInstance;
	}

	public void initEngineManager(Context context) {

	}

	public static void initImageLoader(Context context) {
		// Loader threads run at NORM_PRIORITY - 2 = 3. Only one size per image is kept in memory,
		// and disk cache files are named by an MD5 of the URI. LIFO order makes the newest request
		// load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Each folder is created, with its parents, only if it is absent; the mkdirs result is not
	 * checked.
	 */
	private void initSysFolders() {
		File appCarmeraDir = new File(Consts.CAMERA_CONFIGPATH);
		if (!appCarmeraDir.exists()) {
			appCarmeraDir.mkdirs();
		}
		File appBooksDir = new File(Consts.BOOKS_CONFIGPATH);
		if (!appBooksDir.exists()) {
			appBooksDir.mkdirs();
		}
		File appDownloadBooksDir = new File(Consts.BOOKS_DOWNLOADPATH);
		if (!appDownloadBooksDir.exists()) {
			appDownloadBooksDir.mkdirs();
		}
	}

	private void getConfig() {
		// 20 * 60 * 1000 = 1,200,000 ms. If the last complete config was saved 10 minutes ago
		// (600,000 ms), the check fails and no request is sent.
		if (System.currentTimeMillis() - AppData.configApiTime(this) > 20 * 60 * 1000) {
			GetConfigRequest request = new GetConfigRequest();
			request.setListener(responseListener4);
			request.request(this);
		}
	}
	
	private void initBroadCast(){
		 // The custom update action is tested first, so it never reaches the connectivity branch;
		 // each connectivity broadcast refreshes the shared NetUtil.NET_ISCONNECT flag.
		 BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		        public void onReceive(Context context, Intent intent) {
		            String action = intent.getAction();
					if (action
							.equalsIgnoreCase("com.velvilia.book.config.update")) {
					} else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
		                boolean isConnected = NetUtil.isConnected(mInstance);
		                if (isConnected) {
		                	NetUtil.NET_ISCONNECT = true;
		                } else {
		                	NetUtil.NET_ISCONNECT = false;
		                }
		            }
		        }
		    };
		    // The filter accepts both the connectivity action and the custom update action that
		    // the receiver checks.
		    IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		    intentFilter.addAction("com.velvilia.book.config.update");
		    registerReceiver(broadcastReceiver, intentFilter);
	}
	
	private void getAds(){
		GetAdListRequest request = new GetAdListRequest();
		request.setListener(responseListener);
		request.request(this);
	}
	
	/**
	 * Preloads images from four ad lists, a main and a female variant for two groups. Each image
	 * that finishes loading has its URI stored through AppData.saveAd, while failures and
	 * cancellations are ignored.
	 */
	private ResponseListener responseListener = new ResponseListener() {
		@Override
		public void onResponseHandle(ResponseBase response) {
			GetAdListResponse reps = (GetAdListResponse) response;
			if (reps.isSuccess()) {
				for(AdviceModel item : reps.dataList1){
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(item.getImg(), Util.getDisplayImageOptions(), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							AppData.saveAd(mInstance, imageUri);
							Log.e("onLoadingComplete", imageUri);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							
						}
					});
				}

				// Same preload for the female variant of the first list; unlike the others, this
				// listener only saves and does not log.
				for(AdviceModel item : reps.dataList1Female){
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(item.getImg(), Util.getDisplayImageOptions(), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							AppData.saveAd(mInstance, imageUri);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							
						}
					});
				}
				
				// Third-group ads, loaded and recorded the same way.
				for(AdviceModel item : reps.dataList3){
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(item.getImg(), Util.getDisplayImageOptions(), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							AppData.saveAd(mInstance, imageUri);
							Log.e("onLoadingComplete", imageUri);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							
						}
					});
				}
				
				for(AdviceModel item : reps.dataList3Female){
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(item.getImg(), Util.getDisplayImageOptions(), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							AppData.saveAd(mInstance, imageUri);
                            Log.e("onLoadingComplete", imageUri);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							
						}
					});
				}
				
			}
		}
	};
	
	private void login(){
	    // 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms, which still fits in an int. A login is sent
	    // only if the last successful one is older than three days, using the stored username and
	    // password.
	    if (System.currentTimeMillis() - AppData.loginApiTime(this) > 1000 * 60 * 60 * 24 * 3) {
            UserLoginRequest request = new UserLoginRequest();
            request.username = AppData.userName(this);
            request.password = AppData.Pwd(this);
            request.setListener(loginResponseListener);
            request.request(this);
            
        }
	}
	
	/**
	 * Starts at 2000 ms, doubles after each failed login and returns to 2000 on success.
	 */
	private long _loginRetryDelay = 2000;

	private ResponseListener loginResponseListener = new ResponseListener() {
	    @Override
	    public void onResponseHandle(ResponseBase response) {
	        UserLoginResponse reps = (UserLoginResponse) response;
	        if (reps.isSuccess()) {
	            AppData.saveUserKey(MainApplication.this, reps.userkey);
	            AppData.saveLoginApiTime(MainApplication.this, System.currentTimeMillis());
	            _loginRetryDelay = 2000;
	            
	        }else{
	            // The retry re-checks that an activity is still visible, and login then re-applies
	            // the three-day check.
	            new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (_activityCount > 0) {
                            login();
                        }
                    }
                }, _loginRetryDelay);
	            // Doubled after the retry is scheduled, so successive failures wait 2000, 4000,
	            // 8000 ms and so on.
	            _loginRetryDelay *= 2;
	        }
	    }
	};
}
