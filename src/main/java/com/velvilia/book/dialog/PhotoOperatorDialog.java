/*
 * A chooser docked to the bottom of the screen, with take-photo, pick-from-album and cancel
 * buttons. The constructor sets the layout and wires the buttons straight away. A choice is passed
 * to the listener as 1 for the camera or 2 for the album.
 */
package com.velvilia.book.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.book.myks.R;

public class PhotoOperatorDialog extends Dialog {

	private PhotoOperatorDialogInterface mListener;
	private Button mPhotoGraphButton;
	private Button mSelectPhotoAlbumButton;
	private Button mCancelButton;

	public interface PhotoOperatorDialogInterface {
		public void TypeSelected(int pType);
		// 1-拍照 2-相册
	}

	public PhotoOperatorDialog(Context context,
			PhotoOperatorDialogInterface photoOperatorDialogInterface) {
		super(context, R.style.Theme_DialogWithNoTitle);
		// The content view is set in the constructor, so InitControls can find the buttons before
		// show() is called.
		setContentView(R.layout.dialog_photo_operator);
		// Taps outside the window do not close the dialog.
		this.setCanceledOnTouchOutside(false);

		mListener = photoOperatorDialogInterface;// 创建此对话框时传入的监听器对象
		getWindow().setGravity(Gravity.BOTTOM);
		InitControls();

	}

	private void InitControls() {
		// 此为对话框中控制按钮的事件触发处理

		mPhotoGraphButton = (Button) findViewById(R.id.btn_photo_graph);
		mPhotoGraphButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a null listener, the photo and album buttons do nothing, not even dismiss.
				// Only cancel then closes the dialog.
				if (mListener != null) {
					mListener.TypeSelected(1);// 用拍照
					PhotoOperatorDialog.this.dismiss();
				}
			}
		});

		mSelectPhotoAlbumButton = (Button) findViewById(R.id.btn_select_photo_album);
		mSelectPhotoAlbumButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.TypeSelected(2);// 用相册
							PhotoOperatorDialog.this.dismiss();
						}
					}
				});

		mCancelButton = (Button) findViewById(R.id.btn_cancel);
		mCancelButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotoOperatorDialog.this.dismiss();
			}
		});

	}

}
