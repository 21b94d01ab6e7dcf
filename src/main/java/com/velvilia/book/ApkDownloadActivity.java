/*
 * Downloads the APK whose address arrives in the "url" intent extra. It hands the download to the
 * system DownloadManager with a fixed file name in the books download folder. Because the system
 * service runs the download, it keeps going after this page is closed.
 */
package com.velvilia.book;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.book.myks.R;
import com.velvilia.book.util.Consts;

import java.io.File;

// 交给系统DownloadManager下载到 download/book.apk，完成后由MainActivity安装
public class ApkDownloadActivity extends SystemBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apk_download);

		findViewById(R.id.apk_download_btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Enqueue only on first creation; a recreated activity (for example after rotation)
		// carries saved state and would otherwise start a second download.
		if (savedInstanceState == null) {
			// The destination folder must exist before the request names a file inside it.
			new File(Consts.BOOKS_DOWNLOADPATH).mkdirs();
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(getIntent().getStringExtra("url")));
			request.setDestinationUri(Uri.fromFile(new File(Consts.BOOKS_DOWNLOADPATH, "book.apk")));
			request.setTitle(getString(R.string.app_name));
			request.setMimeType("application/vnd.android.package-archive");
			((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
		}
	}
}
