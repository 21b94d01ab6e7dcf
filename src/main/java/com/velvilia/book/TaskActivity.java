/*
 * Shows the current user's total sign-in days and last sign-in state from UserManager.USER.
 */
package com.velvilia.book;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.util.Util;

public class TaskActivity extends SystemBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);

		findViewById(R.id.task_btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// A null or empty time means the user never signed in. A time Util.isToday accepts shows
		// today's message. Any other value is shown as the last sign-in text.
		String time = UserManager.USER.getSigntime();
		((TextView) findViewById(R.id.task_tv_count)).setText(String.format("累计签到：%s天", UserManager.USER.getSigncount()));
		((TextView) findViewById(R.id.task_tv_time)).setText(time == null || time.length() == 0 ? "尚未签到"
				: Util.isToday(time) ? "今日已签到" : "上次签到：" + time);
	}
}
