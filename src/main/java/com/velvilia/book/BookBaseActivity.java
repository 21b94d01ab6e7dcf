/*
 * Base activity that gives subclasses toast, progress-HUD and tip-dialog helpers and tracks
 * whether the app has gone to the background. onPause schedules a check one second later that
 * writes AppData.IS_FROND from the running-process list. onResume reads that flag, broadcasts
 * com.velvilia.book.config.update if the app is returning from the background, then resets the
 * flag to true. Both lifecycle methods also report to Umeng analytics.
 */
package com.velvilia.book;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.book.myks.R;
import com.velvilia.book.controls.ProgressHUD;
import com.velvilia.book.dialog.CustomSingleDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BookBaseActivity extends FragmentActivity {
	protected int page;
	/**
	 * Paging state for subclasses; this class never reads it. isEnd starts true.
	 */
	protected boolean isRefresh = false, isEnd = true, isHttpOver = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void showToast(String msg) {
		// Null or empty messages are dropped, so no blank toast is shown.
		if (null != msg && msg.length() > 0) {
			Toast toast = Toast.makeText(BookBaseActivity.this, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	ProgressHUD mProgressHUD;

	protected void showKryDialog(String res) {
		// The HUD is created once with the first message; later calls re-show the same HUD and
		// ignore res.
		if (mProgressHUD == null) {
			mProgressHUD = ProgressHUD.show(this, null == res ? "" : res, true, false, null);
		} else {
			mProgressHUD.show();
		}
	}

	protected void closeKryDialog() {
		if (mProgressHUD != null)
			mProgressHUD.dismiss();
	}

	protected void showDialogTips(String title, String msg) {
		CustomSingleDialog customerSingleDialog = new CustomSingleDialog(this, R.style.mystyle,
				R.layout.dialog_customer_single);
		customerSingleDialog.setDialogMsg(msg);
		customerSingleDialog.setDialogTitle(title);
		customerSingleDialog.show();
	}

	// Checks shortly after onPause whether the app is still in the foreground
	private Handler mBaseHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// The message code is not checked, so any message on this handler triggers the
			// foreground check. Returning false lets the Handler's own handleMessage run as well.
			AppData.IS_FROND = isAppOnForeground();
			Log.e("AppData.IS_FROND", String.valueOf(AppData.IS_FROND));
			return false;
		}
	});

	@Override
	protected void onPause() {
		super.onPause();
		// The one-second delay lets the next activity's onResume set the flag to true first. The
		// check then still finds the app in the foreground, so moving between screens never clears
		// IS_FROND.
		mBaseHandler.sendEmptyMessageDelayed(100, 1000);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is false only if a delayed check found the app in the background, so this
		// broadcast fires on return from the background.
		if (!AppData.IS_FROND) {
			sendBroadcast(new Intent("com.velvilia.book.config.update"));
		}
		AppData.IS_FROND = true;
		MobclickAgent.onResume(this);
	}

	private boolean isAppOnForeground() {
		boolean result = false;

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);

		String packageName = getApplicationContext().getPackageName();

		// Returns a list of application processes that are running on the device
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// When the system gives no process list, the app is treated as not in the foreground.
		if (appProcesses == null)
			return result;

		// The app counts as in the foreground only if a process named exactly like the package has
		// IMPORTANCE_FOREGROUND.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				result = true;
				Log.e("isAppOnForeground", String.valueOf(true));
				break;
			}
		}
		return result;
	}

}
