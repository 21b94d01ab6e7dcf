/*
 * Static helpers for a book-reading Android app: input pattern checks, dp/sp/px conversion,
 * relative-time labels, image-loader options, plain text-file I/O, and the steps that open a book
 * in the reader. Most file helpers work on a per-book directory, Consts.BOOKS_CONFIGPATH plus the
 * book ID, which holds books.txt, progress.txt and chapters.txt. OpenReaderBook writes books.txt,
 * reads the saved chapter index from progress.txt, and looks that index up in chapters.txt. It
 * then hands off to FBReader and records the book through setBrowseBook, which rewrites the browse
 * list held by AppData. bookReadProgress reads the same progress.txt to turn the saved index into
 * a fraction.
 */
package com.velvilia.book.util;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.book.myks.R;
import com.google.gson.Gson;
import com.velvilia.book.AppData;
import com.velvilia.book.LoginActivity;
import com.velvilia.book.UserInfoActivity;
import com.velvilia.book.dialog.CustomDialog;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.model.FriednsModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Book;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * Returns false only when the reported device ID equals the fixed constant, ignoring case; any
	 * other ID, including null, gives true.
	 */
	public static boolean checkIsRealPhone(Context context) {
		boolean ret = true;
		TelephonyManager telmgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = telmgr.getDeviceId();
		boolean isEmulator = "000000000000000".equalsIgnoreCase(deviceID);
		if (isEmulator)
			ret = false;
		return ret;
	}

	public static boolean usernameValid(String username) {
		String rule = "^[[0-9]+[a-zA-Z]+[_]+]+$";
		// The pattern is checked first, then the length; both bounds are inclusive, so 6 and 20
		// characters pass and 5 or 21 fail.
		return username.matches(rule) && username.length() >= 6
				&& username.length() <= 20;
	}

	public static boolean nicknameValid(String username) {
		// The same kind of pattern as usernameValid, with the CJK ideograph range added; the
		// length must be 2 to 20 inclusive.
		String rule = "^[[0-9]+[a-zA-Z]+[_]+[\u4e00-\u9fa5]+]+$";
		return username.matches(rule) && username.length() >= 2
				&& username.length() <= 20;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static boolean searchTxtValid(String txt) {
		String rule = "^[[0-9]+[a-zA-Z]+[_]+[\u4e00-\u9fa5]+]+$";
		return txt.matches(rule) && txt.length() >= 2;
	}

	public static boolean shelfGroupTxtValid(String txt) {
		String rule = "^[[0-9]+[a-zA-Z]+[_]+[\u4e00-\u9fa5]+]+$";
		// Same character rule as searchTxtValid, with an upper bound: group names must be 2 to 10
		// characters.
		return txt.matches(rule) && txt.length() >= 2 && txt.length() <= 10;
	}

	public static  String timeFormate( long  time){
	    long now=System.currentTimeMillis();
	    String s;
	    // Zero is the "never updated" marker and is checked before any arithmetic. A time in the
	    // future gives a negative difference, so it falls into the first "just now" branch.
	    if(time == 0){
	    	s="未更新";
	    } else
	    if(now-time<60000){//一分钟
	      s="刚刚更新";
	    }else
	    if(now-time<3600000){//一小时
	      // Integer division truncates: a difference of 125000 ms gives 2 minutes.
	      s=(now-time)/60000+ "分钟前更新";
	    }else
	    if(now-time<86400000){//一天
	        s=(now-time)/3600000+ "小时前更新";
	    }
	    else{
	        // After a full day only month and day are shown, so a timestamp from another year
	        // shows no year.
	        SimpleDateFormat sf=new SimpleDateFormat("MM月dd日 ",Locale.getDefault());
	        s=sf.format(new Date(time))+"更新";
	    }
	  return s;
	}
	
	public static  String timeFormateStr(String timeStr){
	    if (timeStr==null || timeStr.trim().length()==0){
	    	timeStr="";
	    	return timeStr;
	    }
	    
	    long now=System.currentTimeMillis();
	    long time = 0;
			try {
				// Parsing uses the shared Consts.SDF format. Any failure, including a mismatched
				// pattern, returns the input text unchanged instead of a label.
				time = Consts.SDF.parse(timeStr).getTime();
			} catch (Exception e) {
				return timeStr;
			}

		    // cost is in seconds, so the thresholds below are in seconds too. Example: 90000 s is
		    // at least one_day (86400), so the result is "1天前更新".
		    long cost = (now - time)/1000;

			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);

			int one_minute = 60;
			int one_hour = one_minute *60 ;
			int one_day = one_hour * 24 ;
			// A month is counted as 30 days and a year as 12 such months (360 days). The labels
			// are approximate, not calendar-accurate.
			int one_month = one_day * 30 ;
			int one_year  = one_month * 12;
			
			if (cost < one_minute){
		    	timeStr="刚刚更新";
		    }else if(cost < one_hour){
		    	timeStr = String.format(Locale.CHINA, "%d分钟前更新", cost/one_minute);
		    }else if(cost < one_day){
		    	timeStr = String.format(Locale.CHINA, "%d小时前更新", cost/one_hour);
		    	
		    }else if(cost < one_month){
		    	timeStr = String.format(Locale.CHINA, "%d天前更新", cost/one_day);
		    }else if(cost < one_year){//一年
		    	timeStr = String.format(Locale.CHINA, "%d月前更新", cost/one_month);
		    }else{
		    	timeStr = String.format(Locale.CHINA, "%d年前更新", cost/one_year);
		    }

		  return timeStr;
	}

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance through this
	 * ThreadLocal instead of sharing one.
	 */
	private static ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<SimpleDateFormat>();  
	  
	public static SimpleDateFormat getDateFormat()   
	{  
	     // The format is created lazily on the first call from each thread and reused after that.
	     if(DateLocal.get()==null)   
	     {  
	         DateLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));   
	     }  
	     
	     return DateLocal.get();  
	} 	
	
	public static  String timeFormateStr2(String timeStr){
		String ret = "";
	    if (timeStr==null || timeStr.trim().length()==0){

	    	ret="";
	    	return ret;
	    }
	    
	   String day = "";          
	   Calendar pre = Calendar.getInstance();
	   Date predate = new Date(System.currentTimeMillis());
	   pre.setTime(predate);
	   
	   Calendar cal = Calendar.getInstance();
	   Date date;
	   try {
		   // DateFormat.parse reads from the start of the text and may stop before the end, so
		   // only the leading yyyy-MM-dd part has to match. Any trailing time is ignored here, and
		   // a parse failure returns "".
		   date = getDateFormat().parse(timeStr);		   
	   } catch (ParseException e) {
		   return ret;
	   }
	   
	   cal.setTime(date);
	   
	   // Day labels are assigned only when both dates are in the same calendar year. When the year
	   // changes, a date from the previous day gets no label and is shown in the yyyy.MM.dd form.
	   if(cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))){
		   // A negative difference means the date is in the past: -1 is yesterday and -2 is the
		   // day before. Future dates and older dates leave day empty.
		   int diffDay = cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR);
		   if(diffDay == 0)
			   day = "今天";
		   else if (-1 == diffDay)
			   day = "昨天";
		   else if (-2 == diffDay)
			   day = "前天";
	   }
		 
	   if (day.length() > 0){
		   	SimpleDateFormat sdf  =   new  SimpleDateFormat( " HH:mm" );
		   	try {
			   // The time of day is taken from a second parse with Consts.SDF. If that parse
			   // fails, ret stays "" even though a day label was found.
			   ret = day + sdf.format(Consts.SDF.parse(timeStr));
		    } catch (ParseException e) {
					e.printStackTrace();
			}		    	
	   }else{
		    SimpleDateFormat sdf  =   new  SimpleDateFormat( "yyyy.MM.dd" );
		    try {
				  ret = sdf.format(Consts.SDF.parse(timeStr));
		    } catch (ParseException e) {
		    	e.printStackTrace();
		    }		    	
	   }
		   
		return ret;
	  
	}
	
	
	public static  String timeFormateStrDate(String timeStr){
	    if (timeStr==null || timeStr.trim().length()==0){
	    	timeStr="";
	    	return timeStr;
	    }
	    
	    long now=System.currentTimeMillis();
	    long time = 0;
			try {
				time = Consts.SDF.parse(timeStr).getTime();
			} catch (Exception e) {
				return timeStr;
			}

		    long cost = (now - time)/1000;

			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);
			
			// 早于今天0点且不早于昨天0点
			if((now - time)>(hour*60*60 + minute*60 + second)*1000 && (now - time)<(hour*60*60 + minute*60 + second)*1000 + 86400000)
				timeStr = "昨天";
			else{
	
				int one_minute = 60;
				int one_hour = one_minute *60 ;
				int one_day = one_hour * 24 ;
				int one_month = one_day * 30 ;
				int one_year  = one_month * 12;
				
				if (cost < one_minute){
					timeStr = "刚刚";
				}else if(cost < one_hour){
					timeStr = String.format(Locale.CHINA, "%d分钟前", cost/one_minute);
				}else if(cost < one_day){
					timeStr = String.format(Locale.CHINA, "%d小时前", cost/one_hour);
				}else if(cost < one_month){
					timeStr = String.format(Locale.CHINA, "%d天前", cost/one_day);
				}else if(cost < one_year){//一年
					timeStr = String.format(Locale.CHINA, "%d月前", cost/one_month);
				}else{
					timeStr = String.format(Locale.CHINA, "%d年前", cost/one_year);
				}
			}

		  return timeStr;
	}

	public static DisplayImageOptions getDisplayImageOptions() {
		// The placeholder drawable is shown both for an empty URI and for a failed load. Images
		// are cached in memory and on disc.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.shujia_bg)
				.showImageOnFail(R.drawable.shujia_bg).cacheInMemory(true)
				.cacheOnDisc(true).build();
		return options;
	}

	public static DisplayImageOptions getDisplayImageOptionsAds() {
		// The ads variant also shows the placeholder as a stub while the image is loading.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.shujia_bg1)
				.showImageForEmptyUri(R.drawable.shujia_bg1)
				.showImageOnFail(R.drawable.shujia_bg1).cacheInMemory(true)
				.cacheOnDisc(true).build();
		return options;
	}

	// 为用户列表赋值字母
	public static void filledSortFriendsData(ArrayList<FriednsModel> dataList) {
		// The list is changed in place: each item's letter comes from the first pinyin character
		// of its name, upper-cased.
		CharacterParser characterParser = new CharacterParser();
		for (FriednsModel item : dataList) {
			String pinyin = characterParser.getSelling(item.getName());// 拼音
			String sortString = "#";
			if(pinyin != null && pinyin.length() > 0)
				sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
			// An empty or null pinyin, or a first character outside A–Z (a digit, for example),
			// puts the item in the "#" bucket.
			if (sortString.matches("[A-Z]")) {
				item.setLetter(sortString.toUpperCase(Locale.getDefault()));
			} else {
				item.setLetter("#");
			}
		}
	}

	public static int sp2px(Context context, float spValue) {
		// This uses scaledDensity rather than density, so the result follows the user's font-size
		// setting.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static boolean hasLogin(Context ctx) {
		// Logged in means the stored user name and the stored password are both non-empty.
		if (AppData.userName(ctx).length() > 0
				&& AppData.Pwd(ctx).length() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isToday(String str){
		boolean ret = false;
		// Expects a yyyy?MM?dd prefix, with the separators at indexes 4 and 7 skipped. Non-numeric
		// digits throw NumberFormatException, because parseInt is not guarded.
		if(str != null && str.length() >= 10){
			String s1 = str.substring(0,4);
			String s2 = str.substring(5,7);
			String s3 = str.substring(8,10);
			Calendar calendar = Calendar.getInstance();
			int y = calendar.get(Calendar.YEAR);
			int m = calendar.get(Calendar.MONTH);
			int d = calendar.get(Calendar.DAY_OF_MONTH);
			
			// Calendar.MONTH is zero-based, hence m+1 when comparing with the text month.
			if(y == Integer.parseInt(s1) && m+1 == Integer.parseInt(s2) && d == Integer.parseInt(s3))
					ret = true;
		}

		return ret;
	}

	public static void keyUnVaild(Context ctx) {
		Intent intent = new Intent(ctx, LoginActivity.class);
		ctx.startActivity(intent);
	}

	public static void editUserInfo(Context ctx, String text) {
		CustomDialog customDialog = new CustomDialog(ctx, R.style.mystyle,
				R.layout.dialog_customer);
		customDialog.setMsg(text);
		customDialog.setTitle("提示");
		// Only the confirm button is wired here; it opens the user-info screen using the captured
		// context.
		customDialog.setOnSureClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ctx, UserInfoActivity.class);
				ctx.startActivity(intent);
			}
		});
		customDialog.show();
	}	
	/**
	 * 创建文件
	 * @param fileName
	 *            文件
	 * @return 是否创建成功，成功则返回true
	 */
	public static boolean createFile(File fileName) throws Exception {
		boolean flag = false;
		try {
			// Returns true only when the file did not exist and createNewFile raised no exception.
			// Its boolean result is ignored, and parent directories are not created.
			if (!fileName.exists()) {
				fileName.createNewFile();
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return flag;
	}
	
	public static void contentToTxt(String filePath, String content) {  
	    try {  
	        File f = new File(filePath);  
	        if (!f.exists()) {  
	            f.createNewFile();  
	        }  
	        // FileWriter without the append flag truncates the file, so each call replaces the
	        // whole content. Errors are only printed.
	        BufferedWriter output = new BufferedWriter(new FileWriter(f));  
	        output.write(content);  
	        output.close();  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }  
	} 
	
	/**
	 * 读取TXT文件内容
	 * 
	 * @param path 文件路径
	 * @return 字符串
	 */
	public static String readTxtFile(String path) throws Exception {
		File fileName = new File(path);
		String result = "";
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		try {
			fileReader = new FileReader(fileName);
			bufferedReader = new BufferedReader(fileReader);
			try {
				String read = null;
				while ((read = bufferedReader.readLine()) != null) {
					// Every line, including the last, gets "\r\n" appended. Callers that parse the
					// result strip these characters first.
					result = result + read + "\r\n";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				bufferedReader.close();
			}
			if (fileReader != null) {
				fileReader.close();
			}

		}
		return result;
	}
	
	/**
	 * 读取TXT文件内容
	 * 
	 * @param fileName 文件
	 * @return 字符串
	 */
	public static String readTxtFile(File fileName) throws Exception {

		String result = "";
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		try {
			fileReader = new FileReader(fileName);
			bufferedReader = new BufferedReader(fileReader);
			try {
				String read = null;
				// Same as the path overload: lines are joined with "\r\n", and a missing file
				// yields "".
				while ((read = bufferedReader.readLine()) != null) {
					result = result + read + "\r\n";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				bufferedReader.close();
			}
			if (fileReader != null) {
				fileReader.close();
			}

		}
		return result;
	}
	
	/**
	 * 文件是否存在
	 * 
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public static boolean isFileExt(String path) throws Exception {
		File file = new File(path);
		return file.exists();
	}
	
	public static boolean fileDelete(String path) throws Exception {
		File file = new File(path);
		// Returns false when nothing was deleted, for example a missing file or a non-empty
		// directory.
		return file.delete();
	}

	public static String readerBookChapertPath(String bookID, String chapterID) {
		return Consts.BOOKS_CONFIGPATH + bookID + "/" + chapterID + ".html";
	}

	public static String readerBookChaperInfoPath(String bookID, String chapterID) {
		return Consts.BOOKS_CONFIGPATH + bookID + "/" + chapterID + "_chapterinfo.txt";
	}        

	public static String readerBookChaperTempPath(String bookID, String chapterID) {
		// Both arguments are ignored: every book and chapter maps to the same temp.html under the
		// config root.
		return Consts.BOOKS_CONFIGPATH + "temp.html";
	}
	
	public static float bookReadProgress(Context ctx,BooksModel book) {
		float progress = -1;
		String bookPath = Consts.BOOKS_CONFIGPATH + book.getBookId() + "/progress.txt";
		try {
			if(Util.isFileExt(bookPath)){
				String text = Util.readTxtFile(bookPath);
				// The stored chapter index is written on a single line, so the CR/LF added by
				// readTxtFile is stripped before parsing.
				text = text.replaceAll("\r|\n","");
				int index = Integer.valueOf(text);
				// Float division: index 3 with 12 chapters gives 0.25. A chapter count of zero
				// gives Infinity, or NaN when the index is 0, rather than an exception.
				progress = (float)index / book.getChapterCount();
			}else{
				progress = -1;
			}
		} catch (Exception e1) {
		}
		
		return progress;
	}

	public static void OpenReaderBook(Context ctx,BooksModel book, boolean gotoLastChapter){
		String chapterID = "";
		//保存书籍信息
		File bookDir = new File(Consts.BOOKS_CONFIGPATH + book.getBookId());		    
		// The directory must exist before contentToTxt runs, because createNewFile does not create
		// parent directories.
		if (!bookDir.exists())
			bookDir.mkdirs();
	    String bookInfosPath = Consts.BOOKS_CONFIGPATH + book.getBookId() + "/books.txt";
	    // The book is written as JSON to books.txt, and that path is also passed to the reader's
	    // Book below.
	    Util.contentToTxt(bookInfosPath, new Gson().toJson(book));
	    
	    int index = 0;
		String bookPath2 = Consts.BOOKS_CONFIGPATH + book.getBookId() + "/progress.txt";
		try {
			if(Util.isFileExt(bookPath2)){
				String text = Util.readTxtFile(bookPath2);
				text = text.replaceAll("\r|\n","");
				// With no progress file, or unreadable content, the index stays 0, so the first
				// chapter is used.
				index = Integer.valueOf(text);
			}
		} catch (Exception e1) {
		}			
		
		String bookPath = Consts.BOOKS_CONFIGPATH + book.getBookId() + "/chapters.txt";
		try {
			if(Util.isFileExt(bookPath)){
					String json = Util.readTxtFile(bookPath);
					JSONArray ja;
					try {
						ja = new JSONArray(json);
						// An index past the end of chapters.txt leaves chapterID empty instead of
						// throwing.
						if(index < ja.length()){
							JSONObject jo = ja.getJSONObject(index);
							chapterID = jo.getString("chapterid");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Util.readerBookChapertPath(book.getBookId(),chapterID);
		// The book ID must be numeric; otherwise Long.parseLong throws, and the reader is never
		// opened.
		Book book2 = new Book(Long.parseLong(book.getBookId()), bookInfosPath, book.getBookName(), "utf-8", "zh");
		book.setGotoLastChapter(gotoLastChapter ? 1 : 0);
		// The flag is stored both on the model and in FBReader's static field, and it is set
		// before the reader is opened.
		FBReader.gotoLastChapter = gotoLastChapter;
		FBReader.openReaderBookActivity(ctx, book2, null, book);
		setBrowseBook(ctx, book);
	}
	
	
	public static double getDirSize(File file) {
		double size = 0;
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				for (File f : children)
					size += getDirSize(f);
				return size;
			} else {// 如果是文件则直接返回其大小,以“兆”为单位
				// Sizes are in megabytes: a file of 1,048,576 bytes counts as 1.0. Directories sum
				// their children recursively, and a missing path counts as 0.
				size = (double) file.length() / 1024 / 1024;
				return size;
			}
		} else {
			System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
			return size;
		}
	}
	
	//书籍数据入队列
	public static void setBrowseBook(Context ctx, BooksModel book){
		ArrayList<BooksModel> dataList = new ArrayList<BooksModel>();
		JSONArray ja;
		try {
			ja = new JSONArray(AppData.browseList(ctx));
			for(int i = 0; i < ja.length(); i++){
				try {
				// Each entry is parsed in its own try block. An entry without a required key
				// (bookId, author, chapterCount and so on) is dropped, and the rest are kept.
				JSONObject jo = ja.getJSONObject(i);
				BooksModel sbm = new BooksModel();
				sbm.setBookId(jo.getString("bookId"));
				sbm.setBookName(jo.getString("bookName"));
				sbm.setBookImage(jo.getString("bookImage"));
				sbm.setAuthor(jo.getString("author"));
				sbm.setScore(Float.valueOf(JsonUtil.getJsonString(jo, "score", "0")));
				sbm.setScorecount(jo.getInt("scorecount"));
				sbm.setRetention(Float.valueOf(jo.getString("retention")));
				sbm.setUserCount(jo.getInt("userCount"));
				sbm.setChapterCount(jo.getInt("chapterCount"));
				sbm.setDescription(jo.getString("description"));
				sbm.setSortId(jo.optString("sortId"));
				sbm.setSortName(jo.getString("sortName"));
				sbm.setUpdateTime(jo.getString("updateTime"));
				sbm.setLastChapterName(jo.getString("lastChapterName"));
				sbm.setToptime(jo.getLong("toptime"));
				sbm.setBrowseTime(jo.getLong("browseTime"));
				// Every entry read back from the browse list is marked as read.
				sbm.setIsread(1);
				sbm.setReadRate((float)jo.getDouble("readRate"));
				sbm.setLastreadtime(jo.getLong("lastreadtime"));
				if(!jo.isNull("groupId"))
					sbm.setGroupId(jo.getString("groupId"));
				sbm.bookprocess = jo.getString("bookprocess");
				dataList.add(sbm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ArrayList<BooksModel> temp = new ArrayList<BooksModel>();
		for(BooksModel item: dataList){
			// Book IDs are compared ignoring case. Matches are collected first and removed
			// afterwards, because removing during the for-each would throw
			// ConcurrentModificationException.
			if(item.getBookId().equalsIgnoreCase(book.getBookId())){
				temp.add(item);
			}
		}
		dataList.removeAll(temp);
		book.setBrowseTime(System.currentTimeMillis());
		book.setLastreadtime(System.currentTimeMillis());
		// The current book is appended last, so the saved list runs from the oldest to the most
		// recently browsed book.
		dataList.add(book);
		AppData.saveBrowseList(ctx, new Gson().toJson(dataList));
	}

}
