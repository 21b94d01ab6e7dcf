/*
 * Shows the current user's level and experience progress from UserManager.USER, which must be set
 * before this page opens.
 */
package com.velvilia.book;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.manager.UserManager;

public class ExperinceActivity extends SystemBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experince);

		findViewById(R.id.experince_btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Max and progress come from the same user, so with 120 of 300 the bar is 40% full and the
		// label reads 升级经验：120/300.
		ProgressBar pb = (ProgressBar) findViewById(R.id.experince_pb);
		pb.setMax(UserManager.USER.getMaxexperience());
		pb.setProgress(UserManager.USER.getExperience());
		((TextView) findViewById(R.id.experince_tv_level)).setText(String.format("Lv.%s", UserManager.USER.getLevel()));
		((TextView) findViewById(R.id.experince_tv_experince)).setText(String.format("升级经验：%s/%s",
				UserManager.USER.getExperience(), UserManager.USER.getMaxexperience()));
	}
}
