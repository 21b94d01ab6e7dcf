/*
 * A bottom-anchored, full-width reading-settings dialog that lets the reader change font size,
 * brightness, page-flip mode, simplified/traditional script and background colour. Callers must
 * pick the layout through a constructor and set the listeners and the font, brightness and
 * background values before the dialog is shown, because onCreate reads them only once. Each seek
 * bar is wired only when its change listener was set, and the step buttons move that bar so that
 * its listener reports the change. The menu rows and colour swatches report through
 * ReaderSettingListener.RSDClick with a menu id and a value, then dismiss the dialog.
 */
package com.velvilia.book.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.MainApplication;

import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;

/**
 * 阅读页的设置对话框
 */
public class ReaderSettingDialog extends Dialog {

	Context context;
	/**
	 * Set only by the two- and three-argument constructors; the one-argument constructor leaves it
	 * at 0, and onCreate passes that value straight to setContentView.
	 */
	int layoutRes; // 布局layout
	private ReaderSettingListener readerSettingListener;

	/**
	 * The script-toggle click listener is created before this field is assigned, but it reads the
	 * field only on a click, which comes after onCreate has finished.
	 */
	private TextView fanTextView;
	private SeekBar.OnSeekBarChangeListener seekBarFontChangeListener;
	private SeekBar.OnSeekBarChangeListener seekBarLightChangeListener;
	/**
	 * Stays null unless a font listener was set before onCreate, which is why the step buttons
	 * check for null.
	 */
	private SeekBar sbFont;
	private SeekBar sbLight;

	/**
	 * Initial progress for the font bar; it is applied only when above 0, so 0 keeps the layout's
	 * own default.
	 */
	private int fontSize;
	private int lightSize;
	/**
	 * Values 1 to 6 pre-select the matching background swatch; any other value selects none.
	 */
	private int bgType;

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getLightSize() {
		return lightSize;
	}

	public void setLightSize(int lightSize) {
		this.lightSize = lightSize;
	}

	public int getBgType() {
		return bgType;
	}

	public void setBgType(int bgType) {
		this.bgType = bgType;
	}

	public ReaderSettingDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 自定义布局的构造方法
	 * 
	 * @param context
	 * @param resLayout
	 *            资源id
	 */
	public ReaderSettingDialog(Context context, int resLayout) {
		super(context);
		this.context = context;
		this.layoutRes = resLayout;
	}

	/**
	 * 自定义主题及布局的构造方法
	 * 
	 * @param context
	 * @param theme
	 *            资源id
	 * @param resLayout
	 *            资源id
	 */
	public ReaderSettingDialog(Context context, int theme, int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);

		ImageButton btnFontReduce = (ImageButton) findViewById(R.id.dialog_reading_iv_font_reduce);
		btnFontReduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Font steps by 1, and the guards keep it within 0..max, for example 0 stays 0 and
				// max stays max.
				if (sbFont != null && sbFont.getProgress() > 0) {
					sbFont.setProgress(sbFont.getProgress() - 1);
				}
			}
		});
		ImageButton btnFontAdd = (ImageButton) findViewById(R.id.dialog_reading_iv_font_add);
		btnFontAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sbFont != null
						&& sbFont.getProgress() < sbFont.getMax()) {
					sbFont.setProgress(sbFont.getProgress() + 1);
				}
			}
		});
		// The bar is looked up and given its saved value only when a listener exists, so without
		// one the bar is never populated.
		if (seekBarFontChangeListener != null) {
			sbFont = (SeekBar) findViewById(R.id.dialog_reading_sb_font);
			if (fontSize > 0) {
				sbFont.setProgress(fontSize);
			}
			sbFont.setOnSeekBarChangeListener(seekBarFontChangeListener);
		}

		ImageButton btnLightReduce = (ImageButton) findViewById(R.id.dialog_reading_iv_light_reduce);
		btnLightReduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sbLight != null && sbLight.getProgress() > 0) {
					// Brightness moves 5 per tap, so 20 becomes 15 on reduce, while 100 becomes
					// 105 on add.
					sbLight.setProgress(sbLight.getProgress() - 5);
				}
			}
		});
		ImageButton btnLightAdd = (ImageButton) findViewById(R.id.dialog_reading_iv_light_add);
		btnLightAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sbLight != null && sbLight.getProgress() < sbLight.getMax()) {
					sbLight.setProgress(sbLight.getProgress() + 5);
				}
			}
		});
		// Same wiring rule as the font bar: no listener means no lookup and no initial value.
		if (seekBarLightChangeListener != null) {
			sbLight = (SeekBar) findViewById(R.id.dialog_reading_sb_light);
			if (lightSize > 0) {
				sbLight.setProgress(lightSize);
			}
			sbLight.setOnSeekBarChangeListener(this.seekBarLightChangeListener);
		}

		LinearLayout llFlip = (LinearLayout) findViewById(R.id.dialog_reading_ll_flip);
		llFlip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (readerSettingListener != null) {
					// Menu id 1 is flip mode, and the value is unused.
					readerSettingListener.RSDClick(1, 0);
				}
				ReaderSettingDialog.this.dismiss();
			}
		});

		LinearLayout llFont = (LinearLayout) findViewById(R.id.dialog_reading_ll_font);
		llFont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (readerSettingListener != null) {
					readerSettingListener.RSDClick(2, 0);
				}
				ReaderSettingDialog.this.dismiss();
			}
		});

		LinearLayout llFan = (LinearLayout) findViewById(R.id.dialog_reading_ll_fan);
		llFan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Flips the app-wide flag, and the label then shows the newly active script.
				if (MainApplication.getInstance().isTraditionChinese) {
					MainApplication.getInstance().isTraditionChinese = false;
					fanTextView.setText("简体");
				} else {
					MainApplication.getInstance().isTraditionChinese = true;
					fanTextView.setText("繁体");
				}
				// The flag is saved under "isTraditionChinese" in the "MainApplication"
				// preferences, and commit writes it synchronously before callback id 3 fires.
				SharedPreferences sp = MainApplication.getInstance()
						.getSharedPreferences("MainApplication",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isTraditionChinese",
						MainApplication.getInstance().isTraditionChinese);
				editor.commit();
				if (readerSettingListener != null) {
					readerSettingListener.RSDClick(3, 0);
				}
				ReaderSettingDialog.this.dismiss();
			}
		});
		this.fanTextView = (TextView) findViewById(R.id.dialog_reading_tv_fan_type);
		// Initial label follows the current global flag.
		if (MainApplication.getInstance().isTraditionChinese) {
			fanTextView.setText("繁体");
		} else {
			fanTextView.setText("简体");
		}

		TextView tvFlip = (TextView) findViewById(R.id.dialog_reading_tv_flip_type);
		// Shows the name of the current view's page animation (see readerFlipType).
		tvFlip.setText(readerFlipType());

		ImageView xingImage1 = (ImageView) findViewById(R.id.dialog_reading_iv_bg_1);
		ImageView xingImage2 = (ImageView) findViewById(R.id.dialog_reading_iv_bg_2);
		ImageView xingImage3 = (ImageView) findViewById(R.id.dialog_reading_iv_bg_3);
		ImageView xingImage4 = (ImageView) findViewById(R.id.dialog_reading_iv_bg_4);
		ImageView xingImage5 = (ImageView) findViewById(R.id.dialog_reading_iv_bg_5);
		ImageView xingImage6 = (ImageView) findViewById(R.id.dialog_reading_iv_bg_6);
		// Marks the swatch that matches bgType as selected, so the selector drawable can show the
		// current background.
		switch (this.bgType) {
		case 1:
			xingImage1.setSelected(true);
			break;
		case 2:
			xingImage2.setSelected(true);
			break;
		case 3:
			xingImage3.setSelected(true);
			break;
		case 4:
			xingImage4.setSelected(true);
			break;
		case 5:
			xingImage5.setSelected(true);
			break;
		case 6:
			xingImage6.setSelected(true);
			break;
		default:
			break;
		}

		xingImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (readerSettingListener != null) {
					// Menu id 4 carries a background colour as an ARGB int; each swatch sends its
					// own fixed colour and then dismisses.
					readerSettingListener.RSDClick(4, Color.WHITE);
				}
				ReaderSettingDialog.this.dismiss();
			}
		});
		xingImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (readerSettingListener != null) {
					readerSettingListener.RSDClick(4, 0xffdcdcdc);
				}
				ReaderSettingDialog.this.dismiss();
			}
		});
		xingImage3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (readerSettingListener != null) {
					readerSettingListener.RSDClick(4, 0xffd1deef);
				}
				ReaderSettingDialog.this.dismiss();
			}
		});
		xingImage4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (readerSettingListener != null) {
					readerSettingListener.RSDClick(4, 0xffd8f6e6);
				}
				ReaderSettingDialog.this.dismiss();
			}
		});
		xingImage5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (readerSettingListener != null) {
					readerSettingListener.RSDClick(4, 0xffffd8e9);
				}
				ReaderSettingDialog.this.dismiss();
			}
		});
		xingImage6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (readerSettingListener != null) {
					readerSettingListener.RSDClick(4, 0xfff5daad);
				}
				ReaderSettingDialog.this.dismiss();
			}
		});

		// Stretches the window to the display's full pixel width and pins it to the bottom;
		// setAttributes applies the new width.
		Display d = this.getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		p.width = dm.widthPixels;
		getWindow().setGravity(Gravity.BOTTOM);

		getWindow().setAttributes(p);

	}

	/**
	 * Callback for the menu rows and swatches: ids 1 to 3 pass 0, and id 4 passes the chosen
	 * colour.
	 */
	public interface ReaderSettingListener {
		/**
		 * 阅读页设置弹出框点击事件回调
		 * 
		 * @param menuId
		 *            1：翻页模式，2：字体，3：繁体／简体，4：背景
		 * @param menuValue
		 *            目前表示背景色
		 */
		void RSDClick(int menuId, int menuValue);
	}

	public ReaderSettingListener getReaderSettingListener() {
		return readerSettingListener;
	}

	public void setReaderSettingListener(
			ReaderSettingListener readerSettingListener) {
		this.readerSettingListener = readerSettingListener;
	}

	public SeekBar.OnSeekBarChangeListener getSeekBarFontChangeListener() {
		return seekBarFontChangeListener;
	}

	public void setSeekBarFontChangeListener(
			SeekBar.OnSeekBarChangeListener seekBarFontChangeListener) {
		this.seekBarFontChangeListener = seekBarFontChangeListener;
	}

	public SeekBar.OnSeekBarChangeListener getSeekBarLightChangeListener() {
		return seekBarLightChangeListener;
	}

	public void setSeekBarLightChangeListener(
			SeekBar.OnSeekBarChangeListener seekBarLightChangeListener) {
		this.seekBarLightChangeListener = seekBarLightChangeListener;
	}

	/**
	 * Maps the current view's animation to a label: shift gives horizontal slide, slideOldStyle
	 * gives vertical slide, and every other type is labelled as simulated page curl.
	 */
	private String readerFlipType() {
		ZLViewEnums.Animation type = ZLApplication.Instance().getCurrentView()
				.getAnimationType();
		if (type == ZLViewEnums.Animation.shift) {
			return "左右平移";
		} else if (type == ZLViewEnums.Animation.slideOldStyle) {
			return "上下平移";
		} else {
			return "仿真翻页";
		}
	}
}
