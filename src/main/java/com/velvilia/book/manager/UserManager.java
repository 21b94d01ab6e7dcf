/*
 * Holds the current user as a static UserModel and derives values from it: a user key and id that
 * are never null, and a randomly chosen header ad read from a JSON list in AppData that depends on
 * the user's sex.
 */
package com.velvilia.book.manager;

import android.content.Context;

import com.velvilia.book.AppData;
import com.velvilia.book.model.AdviceModel;
import com.velvilia.book.model.UserModel;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当前用户信息，处理某一些用户静态信息
 */
public class UserManager {

	/**
	 * Shared mutable static state; any change to it is seen by every caller of these helpers.
	 */
	public static UserModel USER = new UserModel();
	
	/**
	 * Maps a null key to an empty string so that callers can test length() > 0 without a null
	 * check.
	 */
	public static String getUserKey(){
		return USER.getUserKey() == null?"":USER.getUserKey();
	}
	
	public static String getUserId(){
		return USER.getUserID() == null?"":USER.getUserID();
	}
	
	// 按性别随机取一条头部广告，解析失败或列表为空时返回null
	public static AdviceModel getHeaderAdsUrl(Context ctx){
		String str = "";
		// Sex 1 selects Ad3List; any other value selects Ad3FemaleList.
		if(USER.getSex() == 1){
			str = AppData.Ad3List(ctx);
		}else{
			str = AppData.Ad3FemaleList(ctx);
		}
		
		try{
			JSONArray ja = new JSONArray(str);
			
			Random random =new Random();
			// nextInt throws when the array is empty, and the catch turns that into a null result;
			// a missing img, url or isBook field fails the same way.
			int index = random.nextInt(ja.length());
			if (index >=0 && index < ja.length()) {
				JSONObject jo = ja.getJSONObject(index);

				AdviceModel model = new AdviceModel();
				model.setImg(jo.getString("img"));
				model.setUrl(jo.getString("url"));
				model.setBook(jo.getBoolean("isBook"));

				return model;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return null;
	}
}
