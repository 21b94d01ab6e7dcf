/*
 * Shows a book's current score as five stars and lets the user submit their own score with a
 * rating bar. onCreate looks up the views, fills them from the book passed in the intent, then
 * attaches listeners, in that order because each later step uses the views found first. Moving the
 * rating bar writes a 0–10 value into tvUserScore; Save sends that value halved to the server. The
 * response listener either swaps the layout to show the submitted score or reports the error.
 * handleXing paints the read-only star row from a 0–10 score, and handleXing1 paints both editable
 * rows and records score and scorelevel.
 */
package com.velvilia.book;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.transport.SetBookScoreRequest;
import com.velvilia.book.transport.SetBookScoreResponse;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BookStarActivity extends SystemBarActivity {

	/**
	 * The back control is a LinearLayout with a click listener rather than a Button; clicking it
	 * finishes the activity without sending anything.
	 */
	private LinearLayout btnBack;
	private Button btnSave;
	private SeekBar sb;
	private TextView tvAuthorScore;
	private TextView tvBookName;
	private ImageView ivBook;
	/**
	 * Read-only stars for the book's current score, painted only by handleXing.
	 */
	private ImageView ivXing1;
	private ImageView ivXing2;
	private ImageView ivXing3;
	private ImageView ivXing4;
	private ImageView ivXing5;
	private TextView tvScore;
	private ImageView ivArrow;
	/**
	 * First editable star row; handleXing1 paints it and the row at ivCreateXing11 to
	 * ivCreateXing51 with the same images every time.
	 */
	private ImageView ivCreateXing1;//编辑的星星
	private ImageView ivCreateXing2;
	private ImageView ivCreateXing3;
	private ImageView ivCreateXing4;
	private ImageView ivCreateXing5;
	private TextView tvUserCounts; //用户数量
	private TextView tvRetetion;
	private TextView tvUserScorers;
	/**
	 * Book received as a Parcelable intent extra under the key "book"; initData and addookComment
	 * both read it, so it must be set before either runs.
	 */
	private BooksModel book; //操作的对象
	/**
	 * Set by handleXing1 to its argument truncated to int, e.g. 9.7 becomes 9.
	 */
	private int score = 0; //编辑评分
	/**
	 * Set by handleXing1 to the star count for score, which works out to score/2 rounded up: 0
	 * gives 0, 7 gives 4, 10 gives 5.
	 */
	private int scorelevel; //星的等级
	private ImageView ivCreateXing11;//编辑的星星2
	private ImageView ivCreateXing21;
	private ImageView ivCreateXing31;
	private ImageView ivCreateXing41;
	private ImageView ivCreateXing51;
	/**
	 * Holds the user's score on the 0–10 scale as text; the rating listener writes it, and both
	 * addookComment and the success handler parse it back as an integer, so it must always hold an
	 * integer string.
	 */
	private TextView tvUserScore;
	private RatingBar rbar;
	private TextView tvStarScore;
	/**
	 * ll and ll1 are swapped on a successful save: ll is removed and ll1, which holds tvStarScore,
	 * appears.
	 */
	private LinearLayout ll;
	private LinearLayout ll1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_star);
		
		// initView must run after setContentView, since findViewById only finds views in the
		// inflated layout; initData and setListener then rely on the fields it fills.
		initView();
		initData();
		setListener();
		
	}

	private void initView() {
		btnBack = (LinearLayout) findViewById(R.id.book_commends_create_btn_back);
		btnSave = (Button) findViewById(R.id.book_commends_create_btn_save);
		//seekBar
		sb = (SeekBar) findViewById(R.id.book_commend_create_sb);
		//评分
		tvAuthorScore = (TextView) findViewById(R.id.book_commend_book_tv_score_author);
		//书名
		tvBookName = (TextView) findViewById(R.id.book_commend_book_tv_name);
		//书图片
		ivBook = (ImageView) findViewById(R.id.book_commend_book_iv_book);
		//对应的等级1---5颗星
		ivXing1 = (ImageView) findViewById(R.id.book_commend_book_iv_xing_1);
		ivXing2 = (ImageView) findViewById(R.id.book_commend_book_iv_xing_2);
		ivXing3 = (ImageView) findViewById(R.id.book_commend_book_iv_xing_3);
		ivXing4 = (ImageView) findViewById(R.id.book_commend_book_iv_xing_4);
		ivXing5 = (ImageView) findViewById(R.id.book_commend_book_iv_xing_5);
		//评分（10分满分）
		tvScore = (TextView) findViewById(R.id.book_commend_book_tv_score);
		//箭头
		ivArrow = (ImageView) findViewById(R.id.book_commend_book_iv_arrow);
		//编辑的星星
		ivCreateXing1 = (ImageView) findViewById(R.id.book_commend_create_iv_xing_1);
		ivCreateXing2 = (ImageView) findViewById(R.id.book_commend_create_iv_xing_2);
		ivCreateXing3 = (ImageView) findViewById(R.id.book_commend_create_iv_xing_3);
		ivCreateXing4 = (ImageView) findViewById(R.id.book_commend_create_iv_xing_4);
		ivCreateXing5 = (ImageView) findViewById(R.id.book_commend_create_iv_xing_5);
		ivCreateXing11 = (ImageView) findViewById(R.id.book_commend_create_iv_xing_11);
		ivCreateXing21 = (ImageView) findViewById(R.id.book_commend_create_iv_xing_21);
		ivCreateXing31 = (ImageView) findViewById(R.id.book_commend_create_iv_xing_31);
		ivCreateXing41 = (ImageView) findViewById(R.id.book_commend_create_iv_xing_41);
		ivCreateXing51 = (ImageView) findViewById(R.id.book_commend_create_iv_xing_51);
		tvUserCounts = (TextView) findViewById(R.id.book_detail_tv_readers);
		tvRetetion = (TextView) findViewById(R.id.book_detail_tv_retention);
		tvUserScorers = (TextView) findViewById(R.id.book_detail_tv_scores);
		ll = (LinearLayout) findViewById(R.id.book_start_ll);
		ll1 = (LinearLayout) findViewById(R.id.book_start_ll1);
		tvStarScore = (TextView) findViewById(R.id.book_start_tv_score);
		rbar = (RatingBar) findViewById(R.id.ratingBar1);
		tvUserScore = (TextView) findViewById(R.id.book_detail_tv_star_score);
	}

	private void initData() {
		//获取传递的对象
		book = getIntent().getParcelableExtra("book");
		ivArrow.setVisibility(View.INVISIBLE);
		//初始化数据
		tvAuthorScore.setText("当前评分");
		tvBookName.setText(book.getBookName());
		
		// The same raw score feeds tvScore, the read-only stars and, further down, the rating bar.
		tvScore.setText(String.valueOf(book.getScore()));
		DisplayImageOptions options = Util.getDisplayImageOptions();
		ImageLoader.getInstance().displayImage(book.getBookImage(), ivBook, options);
		handleXing(book.getScore());
		// The editable rows start full: handleXing1(10f) sets score to 10 and scorelevel to 5, and
		// the seek bar is moved to 100 to match; the later assignment of scorelevel repeats that
		// same value.
		handleXing1(10f);
		sb.setProgress(100);
		tvUserCounts.setText(String.valueOf(book.getUserCount()));
		tvRetetion.setText(String.valueOf(book.getRetention()) + "%");
		tvUserScorers.setText(String.valueOf(book.getScorecount()));
		scorelevel = 5;
		// The rating bar gets the raw score as its rating. setListener attaches the change
		// listener only afterwards, so this initial rating does not reach tvUserScore, which keeps
		// its layout text until the user moves the bar.
		rbar.setRating(book.getScore());
	}

	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabling Save before sending blocks a second submission while the request is in
				// flight; scoreResponseListener re-enables it on every outcome.
				btnSave.setEnabled(false);
				addookComment();
			}
		});
		// The seek bar callbacks take no action, so its position has no effect on the value sent;
		// that comes only from tvUserScore.
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});
		rbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				ratingBar.getProgress();
				// Ratings are doubled and truncated to an int on a 0–10 scale, e.g. 3.5 stars
				// becomes 7 and 2.0 becomes 4.
				tvUserScore.setText(String.valueOf((int)(rating*2)));
			}
		});
	}

	/**
	 * Builds and sends the score request with the user key, the book id and the displayed score
	 * converted back to stars.
	 */
	private void addookComment() {
		//显示的分数是10分制，提交时除二
		SetBookScoreRequest request = new SetBookScoreRequest();
		request.userkey = UserManager.getUserKey();
		request.bookid = book.getBookId();
		// Integer division halves the 0–10 text: 7 is sent as 3, 8 as 4 and 10 as 5, so an odd
		// displayed score loses its half star.
		request.scorelevel = Integer.parseInt((tvUserScore.getText().toString()))/2;
		// The listener is set before request(this) so that the reply is routed to
		// scoreResponseListener.
		request.setListener(scoreResponseListener);
		request.request(this);
	}
	
	/**
	 * Handles the score reply; it casts the response to SetBookScoreResponse, so it must only be
	 * registered on a SetBookScoreRequest.
	 */
	private ResponseListener scoreResponseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			// Save is re-enabled and made visible for every outcome so a failed save can be
			// retried; on success it is hidden again below.
			btnSave.setEnabled(true);
			btnSave.setVisibility(View.VISIBLE);
			SetBookScoreResponse reps = (SetBookScoreResponse) response;
			if (reps.isSuccess()) {
				ll.setVisibility(View.GONE);
				ll1.setVisibility(View.VISIBLE);
				tvStarScore.setText(String.format("您对作品给予的评分:%s", tvUserScore.getText().toString()));
				// The success path repaints the editable rows from the same text that was
				// submitted, e.g. 7 paints three xing_3 stars, one xing_2 star and one xing_1 star
				// and sets scorelevel to 4.
				handleXing1(Integer.valueOf(tvUserScore.getText().toString()));
				// INVISIBLE rather than GONE keeps the button's space in the layout.
				btnSave.setVisibility(View.INVISIBLE);
			}else if (reps.isKeyUnValid()) {
				keyUnVaild();
			}else if (reps.isEditUserInfo()) {
				editUserInfo(response.getErrorDesc());
			}else {
				// An unknown communication error shows the generic network tip from NetUtil; any
				// other failure shows the server's own error text.
				if(response.mErrorCode==ResponseBase.ResponseErrorCommUnknown){
					showToast(NetUtil.NET_TIPS);
				}else{ 
					showToast(response.mErrorDesc);
				}
			}
		}
	};

	/**
	 * 根据当前的评分，初始化星星
	 *
	 *@param xing
	 */
	private void handleXing(float xing) {
		// Each star covers two points: a score in (2k-2, 2k-1] gives star k xing_2, one in (2k-1,
		// 2k] gives it xing_3, with earlier stars xing_3 and later ones xing_1. For example 4.5
		// falls in (4,5], so stars one and two get xing_3, star three xing_2, and stars four and
		// five xing_1. Scores below 0, above 10 or NaN match no branch and leave the images
		// unchanged.
		if (xing == 0) {
			ivXing1.setImageResource(R.drawable.xing_1);
			ivXing2.setImageResource(R.drawable.xing_1);
			ivXing3.setImageResource(R.drawable.xing_1);
			ivXing4.setImageResource(R.drawable.xing_1);
			ivXing5.setImageResource(R.drawable.xing_1);
		}else if (xing > 0 && xing <= 1) {
			ivXing1.setImageResource(R.drawable.xing_2);
			ivXing2.setImageResource(R.drawable.xing_1);
			ivXing3.setImageResource(R.drawable.xing_1);
			ivXing4.setImageResource(R.drawable.xing_1);
			ivXing5.setImageResource(R.drawable.xing_1);
		}else if (xing > 1 && xing <= 2) {
			ivXing1.setImageResource(R.drawable.xing_3);
			ivXing2.setImageResource(R.drawable.xing_1);
			ivXing3.setImageResource(R.drawable.xing_1);
			ivXing4.setImageResource(R.drawable.xing_1);
			ivXing5.setImageResource(R.drawable.xing_1);
		}else if (xing > 2 && xing <= 3) {
			ivXing1.setImageResource(R.drawable.xing_3);
			ivXing2.setImageResource(R.drawable.xing_2);
			ivXing3.setImageResource(R.drawable.xing_1);
			ivXing4.setImageResource(R.drawable.xing_1);
			ivXing5.setImageResource(R.drawable.xing_1);
		}else if (xing > 3 && xing <= 4) {
			ivXing1.setImageResource(R.drawable.xing_3);
			ivXing2.setImageResource(R.drawable.xing_3);
			ivXing3.setImageResource(R.drawable.xing_1);
			ivXing4.setImageResource(R.drawable.xing_1);
			ivXing5.setImageResource(R.drawable.xing_1);
		}else if (xing > 4 && xing <= 5) {
			ivXing1.setImageResource(R.drawable.xing_3);
			ivXing2.setImageResource(R.drawable.xing_3);
			ivXing3.setImageResource(R.drawable.xing_2);
			ivXing4.setImageResource(R.drawable.xing_1);
			ivXing5.setImageResource(R.drawable.xing_1);
		}else if (xing > 5 && xing <= 6) {
			ivXing1.setImageResource(R.drawable.xing_3);
			ivXing2.setImageResource(R.drawable.xing_3);
			ivXing3.setImageResource(R.drawable.xing_3);
			ivXing4.setImageResource(R.drawable.xing_1);
			ivXing5.setImageResource(R.drawable.xing_1);
		}else if (xing > 6 && xing <= 7) {
			ivXing1.setImageResource(R.drawable.xing_3);
			ivXing2.setImageResource(R.drawable.xing_3);
			ivXing3.setImageResource(R.drawable.xing_3);
			ivXing4.setImageResource(R.drawable.xing_2);
			ivXing5.setImageResource(R.drawable.xing_1);
		}else if (xing > 7 && xing <= 8) {
			ivXing1.setImageResource(R.drawable.xing_3);
			ivXing2.setImageResource(R.drawable.xing_3);
			ivXing3.setImageResource(R.drawable.xing_3);
			ivXing4.setImageResource(R.drawable.xing_3);
			ivXing5.setImageResource(R.drawable.xing_1);
		}else if (xing > 8 && xing <= 9) {
			ivXing1.setImageResource(R.drawable.xing_3);
			ivXing2.setImageResource(R.drawable.xing_3);
			ivXing3.setImageResource(R.drawable.xing_3);
			ivXing4.setImageResource(R.drawable.xing_3);
			ivXing5.setImageResource(R.drawable.xing_2);
		}else if (xing > 9 && xing <= 10) {
			ivXing1.setImageResource(R.drawable.xing_3);
			ivXing2.setImageResource(R.drawable.xing_3);
			ivXing3.setImageResource(R.drawable.xing_3);
			ivXing4.setImageResource(R.drawable.xing_3);
			ivXing5.setImageResource(R.drawable.xing_3);
		}
	}
	
	/**
	 * 根据加分进行处理
	 *
	 *@param xing
	 */
	private void handleXing1(float xing) {
		// The argument is truncated first, so fractional scores drop to the lower band: 4.9
		// becomes 4 and paints the (3,4] case, not (4,5].
		score = (int)xing;
		// Multiplying by 1 only widens the int back to float for the comparisons below.
		float xing1 = score*1;
		// Bands follow handleXing star for star, and both rows get the same images. A value
		// outside 0–10 matches no branch, so images and scorelevel stay as they were while score
		// still takes the new value.
		if (xing1 == 0) {
			ivCreateXing1.setImageResource(R.drawable.xing_1);
			ivCreateXing2.setImageResource(R.drawable.xing_1);
			ivCreateXing3.setImageResource(R.drawable.xing_1);
			ivCreateXing4.setImageResource(R.drawable.xing_1);
			ivCreateXing5.setImageResource(R.drawable.xing_1);
			scorelevel = 0;
			ivCreateXing11.setImageResource(R.drawable.xing_1);
			ivCreateXing21.setImageResource(R.drawable.xing_1);
			ivCreateXing31.setImageResource(R.drawable.xing_1);
			ivCreateXing41.setImageResource(R.drawable.xing_1);
			ivCreateXing51.setImageResource(R.drawable.xing_1);
		}else if (xing1 > 0 && xing1 <= 1) {
			ivCreateXing1.setImageResource(R.drawable.xing_2);
			ivCreateXing2.setImageResource(R.drawable.xing_1);
			ivCreateXing3.setImageResource(R.drawable.xing_1);
			ivCreateXing4.setImageResource(R.drawable.xing_1);
			ivCreateXing5.setImageResource(R.drawable.xing_1);
			// Scores 1 and 2 both give scorelevel 1; each later pair of scores raises it by one,
			// reaching 5 at 9 and 10.
			scorelevel = 1;
			ivCreateXing11.setImageResource(R.drawable.xing_2);
			ivCreateXing21.setImageResource(R.drawable.xing_1);
			ivCreateXing31.setImageResource(R.drawable.xing_1);
			ivCreateXing41.setImageResource(R.drawable.xing_1);
			ivCreateXing51.setImageResource(R.drawable.xing_1);
		}else if (xing1 > 1 && xing1 <= 2) {
			ivCreateXing1.setImageResource(R.drawable.xing_3);
			ivCreateXing2.setImageResource(R.drawable.xing_1);
			ivCreateXing3.setImageResource(R.drawable.xing_1);
			ivCreateXing4.setImageResource(R.drawable.xing_1);
			ivCreateXing5.setImageResource(R.drawable.xing_1);
			scorelevel = 1;
			ivCreateXing11.setImageResource(R.drawable.xing_3);
			ivCreateXing21.setImageResource(R.drawable.xing_1);
			ivCreateXing31.setImageResource(R.drawable.xing_1);
			ivCreateXing41.setImageResource(R.drawable.xing_1);
			ivCreateXing51.setImageResource(R.drawable.xing_1);
		}else if (xing1 > 2 && xing1 <= 3) {
			ivCreateXing1.setImageResource(R.drawable.xing_3);
			ivCreateXing2.setImageResource(R.drawable.xing_2);
			ivCreateXing3.setImageResource(R.drawable.xing_1);
			ivCreateXing4.setImageResource(R.drawable.xing_1);
			ivCreateXing5.setImageResource(R.drawable.xing_1);
			scorelevel = 2;
			ivCreateXing11.setImageResource(R.drawable.xing_3);
			ivCreateXing21.setImageResource(R.drawable.xing_2);
			ivCreateXing31.setImageResource(R.drawable.xing_1);
			ivCreateXing41.setImageResource(R.drawable.xing_1);
			ivCreateXing51.setImageResource(R.drawable.xing_1);
		}else if (xing1 > 3 && xing1 <= 4) {
			ivCreateXing1.setImageResource(R.drawable.xing_3);
			ivCreateXing2.setImageResource(R.drawable.xing_3);
			ivCreateXing3.setImageResource(R.drawable.xing_1);
			ivCreateXing4.setImageResource(R.drawable.xing_1);
			ivCreateXing5.setImageResource(R.drawable.xing_1);
			scorelevel = 2;
			ivCreateXing11.setImageResource(R.drawable.xing_3);
			ivCreateXing21.setImageResource(R.drawable.xing_3);
			ivCreateXing31.setImageResource(R.drawable.xing_1);
			ivCreateXing41.setImageResource(R.drawable.xing_1);
			ivCreateXing51.setImageResource(R.drawable.xing_1);
		}else if (xing1 > 4 && xing1 <= 5) {
			ivCreateXing1.setImageResource(R.drawable.xing_3);
			ivCreateXing2.setImageResource(R.drawable.xing_3);
			ivCreateXing3.setImageResource(R.drawable.xing_2);
			ivCreateXing4.setImageResource(R.drawable.xing_1);
			ivCreateXing5.setImageResource(R.drawable.xing_1);
			scorelevel = 3;
			ivCreateXing11.setImageResource(R.drawable.xing_3);
			ivCreateXing21.setImageResource(R.drawable.xing_3);
			ivCreateXing31.setImageResource(R.drawable.xing_2);
			ivCreateXing41.setImageResource(R.drawable.xing_1);
			ivCreateXing51.setImageResource(R.drawable.xing_1);
		}else if (xing1 > 5 && xing1 <= 6) {
			ivCreateXing1.setImageResource(R.drawable.xing_3);
			ivCreateXing2.setImageResource(R.drawable.xing_3);
			ivCreateXing3.setImageResource(R.drawable.xing_3);
			ivCreateXing4.setImageResource(R.drawable.xing_1);
			ivCreateXing5.setImageResource(R.drawable.xing_1);
			scorelevel = 3;
			ivCreateXing11.setImageResource(R.drawable.xing_3);
			ivCreateXing21.setImageResource(R.drawable.xing_3);
			ivCreateXing31.setImageResource(R.drawable.xing_3);
			ivCreateXing41.setImageResource(R.drawable.xing_1);
			ivCreateXing51.setImageResource(R.drawable.xing_1);
		}else if (xing1 > 6 && xing1 <= 7) {
			ivCreateXing1.setImageResource(R.drawable.xing_3);
			ivCreateXing2.setImageResource(R.drawable.xing_3);
			ivCreateXing3.setImageResource(R.drawable.xing_3);
			ivCreateXing4.setImageResource(R.drawable.xing_2);
			ivCreateXing5.setImageResource(R.drawable.xing_1);
			scorelevel = 4;
			ivCreateXing11.setImageResource(R.drawable.xing_3);
			ivCreateXing21.setImageResource(R.drawable.xing_3);
			ivCreateXing31.setImageResource(R.drawable.xing_3);
			ivCreateXing41.setImageResource(R.drawable.xing_2);
			ivCreateXing51.setImageResource(R.drawable.xing_1);
		}else if (xing1 > 7 && xing1 <= 8) {
			ivCreateXing1.setImageResource(R.drawable.xing_3);
			ivCreateXing2.setImageResource(R.drawable.xing_3);
			ivCreateXing3.setImageResource(R.drawable.xing_3);
			ivCreateXing4.setImageResource(R.drawable.xing_3);
			ivCreateXing5.setImageResource(R.drawable.xing_1);
			scorelevel = 4;
			ivCreateXing11.setImageResource(R.drawable.xing_3);
			ivCreateXing21.setImageResource(R.drawable.xing_3);
			ivCreateXing31.setImageResource(R.drawable.xing_3);
			ivCreateXing41.setImageResource(R.drawable.xing_3);
			ivCreateXing51.setImageResource(R.drawable.xing_1);
		}else if (xing1 > 8 && xing1 <= 9) {
			ivCreateXing1.setImageResource(R.drawable.xing_3);
			ivCreateXing2.setImageResource(R.drawable.xing_3);
			ivCreateXing3.setImageResource(R.drawable.xing_3);
			ivCreateXing4.setImageResource(R.drawable.xing_3);
			ivCreateXing5.setImageResource(R.drawable.xing_2);
			scorelevel = 5;
			ivCreateXing11.setImageResource(R.drawable.xing_3);
			ivCreateXing21.setImageResource(R.drawable.xing_3);
			ivCreateXing31.setImageResource(R.drawable.xing_3);
			ivCreateXing41.setImageResource(R.drawable.xing_3);
			ivCreateXing51.setImageResource(R.drawable.xing_2);
		}else if (xing1 > 9 && xing1 <= 10) {
			ivCreateXing1.setImageResource(R.drawable.xing_3);
			ivCreateXing2.setImageResource(R.drawable.xing_3);
			ivCreateXing3.setImageResource(R.drawable.xing_3);
			ivCreateXing4.setImageResource(R.drawable.xing_3);
			ivCreateXing5.setImageResource(R.drawable.xing_3);
			scorelevel = 5;
			ivCreateXing11.setImageResource(R.drawable.xing_3);
			ivCreateXing21.setImageResource(R.drawable.xing_3);
			ivCreateXing31.setImageResource(R.drawable.xing_3);
			ivCreateXing41.setImageResource(R.drawable.xing_3);
			ivCreateXing51.setImageResource(R.drawable.xing_3);
		}
	}
}
