/*
 * Edits the signed-in user's nickname, sex and avatar, starting from UserManager.USER. Tapping the
 * head row offers the camera (request 1) or the gallery (request 2). onActivityResult turns the
 * picture into JPEG bytes kept in head, shows it and writes it to head.jpg under
 * Consts.CAMERA_CONFIGPATH. Save checks the nickname, disables itself and sends UpdateUserRequest,
 * attaching the avatar only if one was picked. On success a changed sex is stored locally, the sex
 * and user change actions are broadcast, and the screen closes.
 */
package com.velvilia.book;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.book.myks.R;
import com.velvilia.book.dialog.PhotoOperatorDialog;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.transport.UpdateUserRequest;
import com.velvilia.book.util.Consts;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UserInfoActivity extends SystemBarActivity {
	private LinearLayout btnBack, btnHead;
	private Button btnSave;
	private ImageView ivHead;
	private EditText etNickname;
	private RadioButton rbMale, rbFemale;
	/**
	 * This stays null until a picture is taken or chosen, and while it is null no image is
	 * uploaded.
	 */
	private byte[] head;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		initView();
		initData();
		setListener();
	}

	private void initView() {
		btnBack = (LinearLayout) findViewById(R.id.user_info_btn_back);
		btnHead = (LinearLayout) findViewById(R.id.user_info_ll_head);
		btnSave = (Button) findViewById(R.id.user_info_btn_save);
		ivHead = (ImageView) findViewById(R.id.user_info_iv_head);
		etNickname = (EditText) findViewById(R.id.user_info_et_nickname);
		rbMale = (RadioButton) findViewById(R.id.user_info_rb_male);
		rbFemale = (RadioButton) findViewById(R.id.user_info_rb_female);
	}

	private void initData() {
		etNickname.setText(UserManager.USER.getNickName());
		// Sex 1 checks male and 2 checks female; any other value leaves both unchecked.
		rbMale.setChecked(UserManager.USER.getSex() == 1);
		rbFemale.setChecked(UserManager.USER.getSex() == 2);
		if (UserManager.USER.getImage() != null) {
			ImageLoader.getInstance().displayImage(UserManager.USER.getImage(), ivHead, Util.getDisplayImageOptions());
		}
	}

	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnHead.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new PhotoOperatorDialog(UserInfoActivity.this, new PhotoOperatorDialog.PhotoOperatorDialogInterface() {
					public void TypeSelected(int pType) {
						// Type 1 opens the camera; any other type opens the gallery.
						if (pType == 1) {
							startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
						} else {
							startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
						}
					}
				}).show();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The trimmed nickname is checked here, and updateUser sends that same trimmed
				// text.
				if (!Util.nicknameValid(etNickname.getText().toString().trim())) {
					showDialogTips("", "昵称，请输入2-20位中英文、数字或下划线");
				} else {
					btnSave.setEnabled(false);
					updateUser();
				}
			}
		});
	}

	// 拍照取缩略图，相册按约300像素缩小；存为 camera/head.jpg 并留作上传
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an empty result leaves any earlier avatar in head untouched.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			Bitmap bmp;
			if (requestCode == 1) {
				// A camera intent without an output file returns only a small thumbnail bitmap in
				// the "data" extra.
				bmp = (Bitmap) data.getExtras().get("data");
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first pass decodes only the bounds, filling outWidth and outHeight without
				// building a bitmap.
				opts.inJustDecodeBounds = true;
				decode(data.getData(), opts);
				// Example: a 1200x900 picture gives 1200/300+1 = 5; the decoder rounds this down
				// to a power of two, 4, and yields 300x225. Any picture up to 299 pixels on its
				// longer side gives 1, its full size.
				opts.inSampleSize = Math.max(opts.outWidth, opts.outHeight) / 300 + 1;
				opts.inJustDecodeBounds = false;
				bmp = decode(data.getData(), opts);
			}
			// Data that cannot be decoded gives null here, and the picture is ignored.
			if (bmp == null) {
				return;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			head = out.toByteArray();
			ivHead.setImageBitmap(bmp);
			new File(Consts.CAMERA_CONFIGPATH).mkdirs();
			FileOutputStream fos = new FileOutputStream(Consts.CAMERA_CONFIGPATH + "head.jpg");
			fos.write(head);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call opens a new stream, because the bounds pass has already read the first one; the
	 * stream is closed even when decoding throws.
	 */
	private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	private int sex() {
		// Returns 0 when neither button is checked.
		return rbMale.isChecked() ? 1 : rbFemale.isChecked() ? 2 : 0;
	}

	private void updateUser() {
		UpdateUserRequest request = new UpdateUserRequest();
		request.userkey = UserManager.getUserKey();
		request.nickname = etNickname.getText().toString().trim();
		request.sex = sex();
		if (head != null) {
			request.data = head;
			request.contentType = "image/jpeg";
			request.fileName = "head.jpg";
		}
		request.setListener(responseListener);
		request.request(this);
	}

	private ResponseListener responseListener = new ResponseListener() {
		public void onResponseHandle(ResponseBase response) {
			btnSave.setEnabled(true);
			if (response.isSuccess()) {
				int sex = sex();
				// Sex is saved locally and announced only when one was chosen and it differs from
				// the stored value.
				if (sex > 0 && sex != AppData.sex(UserInfoActivity.this)) {
					AppData.saveSex(UserInfoActivity.this, sex);
					sendBroadcast(new Intent("com.velvilia.book.sex.modify"));
				}
				sendBroadcast(new Intent("com.velvilia.book.user.modify"));
				showToast("保存成功");
				finish();
			} else if (response.isKeyUnValid()) {
				keyUnVaild();
			} else if (response.isEditUserInfo()) {
				editUserInfo(response.getErrorDesc());
			} else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
				showToast(NetUtil.NET_TIPS);
			} else {
				showToast(response.getErrorDesc());
			}
		}
	};
}
