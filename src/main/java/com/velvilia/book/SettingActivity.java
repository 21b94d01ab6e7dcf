/*
 * Shows app settings: the size of the image loader's cache directory, a preload switch backed by
 * AppData, and rows that clear that cache or open other screens. onCreate binds the views, then
 * initData fills the cache label and the switch state, then setListener attaches the handlers.
 * Because of this order the switch is set before its listener exists, so the initial setChecked
 * does not write back to AppData.
 */
package com.velvilia.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.controls.SwitchButton;
import com.velvilia.book.util.Consts;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.DecimalFormat;

public class SettingActivity extends SystemBarActivity {

	private LinearLayout btnBack;
	private LinearLayout btnNetCache;
	private LinearLayout btnBookCache;
	private LinearLayout btnAdvice;
	private LinearLayout btnComm;
	private LinearLayout btnShare;
	private TextView tvNotice;
	private TextView tvCacheNet;
	private SwitchButton sw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		initView();
		initData();
		setListener();

	}

	private void initView() {

		btnBack = (LinearLayout) findViewById(R.id.setting_btn_back);
		btnNetCache = (LinearLayout) findViewById(R.id.setting_ll_net_cache);
		btnBookCache = (LinearLayout) findViewById(R.id.setting_ll_book_cache);
		btnAdvice = (LinearLayout) findViewById(R.id.setting_ll_advice);
		btnComm = (LinearLayout) findViewById(R.id.setting_ll_comm);
		btnShare = (LinearLayout) findViewById(R.id.setting_ll_share);
		tvNotice = (TextView) findViewById(R.id.setting_tv_status);
		tvCacheNet = (TextView) findViewById(R.id.setting_tv_net_cache);
		sw = (SwitchButton) findViewById(R.id.setting_sw);
	}

	private void initData() {

		// Starts at zero so the label reads "0M" when the cache directory does not exist.
		double cacheSize = 0;
		File file = StorageUtils.getCacheDirectory(this);
		if (file.exists()) {

			cacheSize = Util.getDirSize(file);
		}
		// The pattern "#.##" keeps at most two decimals and drops trailing zeros: 3.456 shows as
		// "3.46M" and 2.0 as "2M".
		DecimalFormat df = new DecimalFormat("#.##");
		tvCacheNet.setText(String.format("%sM", df.format(cacheSize)));
	 	sw.setChecked(AppData.preLoad(this));

	}

	private void setListener() {

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SettingActivity.this.finish();
			}
		});

		btnNetCache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				File file = new File(Consts.BOOKS_CONFIGPATH);
				
				// The disc cache is cleared only when the configuration path exists, and the label
				// is then set to "0M" directly rather than recomputed.
				if(file.exists()){
					ImageLoader.getInstance().clearDiscCache();
					tvCacheNet.setText(String.format("%sM", 0));
					showToast("已清空");
				}
				
				// This check runs after the clear, so a first tap on a missing path only creates
				// the directory and clears nothing; a later tap then clears.
				if(!file.exists()){
					file.mkdirs();
				}
				
			}
		});

		btnBookCache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(SettingActivity.this,
						BookCacheMagActivity.class));

			}
		});

		btnAdvice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(SettingActivity.this,
						FeedBackActivity.class));

			}
		});

		btnComm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


		        // The builder gets no further settings before create, and tapping outside the
		        // dialog closes it.
		        final CustomPopDialog2.Builder dialogBuild =  new CustomPopDialog2.Builder(SettingActivity.this);

		        
		        
		        final CustomPopDialog2 dialog = dialogBuild.create();
		        dialog.setCanceledOnTouchOutside(true);
		        dialog.show();
				
			}
		});

		sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Every toggle is saved at once, and initData reads the same value back the next
				// time this screen is created.
				AppData.savePreLoad(SettingActivity.this, isChecked);
			}
		});
	}
}
