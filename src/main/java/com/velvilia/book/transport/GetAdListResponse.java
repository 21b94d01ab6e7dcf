/*
 * Parses the ad list reply into six lists: slots ad1, ad2 and ad3 for each of the adlist_male and
 * adlist_female objects. Each list is stored as Gson JSON through AppData on the application
 * instance. Parsing runs in a fixed order: male ad1, ad2 and ad3, then female ad1, ad2 and ad3,
 * and each list is saved straight after it is filled. A JSONException at any step stops parsing
 * and makes parse return false, but lists saved before that point stay saved.
 */
package com.velvilia.book.transport;

import com.google.gson.Gson;
import com.velvilia.book.AppData;
import com.velvilia.book.MainApplication;
import com.velvilia.book.model.AdviceModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdListResponse extends ResponseBase {
	/**
	 * Male lists for slots ad1, ad2 and ad3, filled in place by parse.
	 */
	public ArrayList<AdviceModel> dataList1 ;
	public ArrayList<AdviceModel> dataList2 ;
	public ArrayList<AdviceModel> dataList3 ;
	
	/**
	 * Female lists for the same three slots, filled from adlist_female.
	 */
	public ArrayList<AdviceModel> dataList1Female ;
	public ArrayList<AdviceModel> dataList2Female ;
	public ArrayList<AdviceModel> dataList3Female ;

	public GetAdListResponse(){
		dataList1 = new ArrayList<AdviceModel>();
		dataList2 = new ArrayList<AdviceModel>();
		dataList3 = new ArrayList<AdviceModel>();
		
		dataList1Female = new ArrayList<AdviceModel>();
		dataList2Female = new ArrayList<AdviceModel>();
		dataList3Female = new ArrayList<AdviceModel>();
		
		
	}
	
	@Override
	public boolean parse(String content) {
		boolean result = true;
		if (content != null && content.length() > 0) {
			try {
				JSONObject jo = new JSONObject(content);
				mErrorCode = jo.getInt("success");
				mErrorDesc = jo.getString("msg");
				
				// The lists are touched only when success equals ResponseErrorNone; otherwise the
				// code key, if present, overwrites mErrorCode.
				if (ResponseBase.ResponseErrorNone == mErrorCode) {
					dataList1.clear();
					dataList2.clear();
					dataList3.clear();
					
					//男
					JSONObject malejo = jo.getJSONObject("adlist_male");
					
					JSONArray ja1 = malejo.getJSONArray("ad1");
					for (int i = 0; i < ja1.length(); i++) {
						JSONObject jobject = ja1.getJSONObject(i);
						AdviceModel items = new AdviceModel();
						// isbook is read as an int: 1 marks the entry as a book, and any other
						// value does not.
						items.setBook(jobject.getInt("isbook") == 1);
						items.setUrl(jobject.getString("promotionurl"));
						items.setImg(jobject.getString("imageurl"));
						items.width = jobject.getInt("width");
						items.height = jobject.getInt("height");
						
						// Entries without a positive width and height are dropped. For example,
						// width 320 with height 0 is skipped, so the saved lists hold only sized
						// images.
						if ((items.width>0)&&(items.height>0)) {
							dataList1.add(items);
						}
					}
					// The whole filtered list is serialised by Gson and saved, so an ad1 array
					// with no kept entries saves "[]".
					String data1 = new Gson().toJson(dataList1);
					AppData.saveAd1List(MainApplication.getInstance(), data1.toString());
					
					// ad2 and ad3 repeat the ad1 steps with their own keys and save methods. A
					// missing slot key throws and stops parsing before the later slots.
					JSONArray ja2 = malejo.getJSONArray("ad2");
					for (int i = 0; i < ja2.length(); i++) {
						JSONObject jobject = ja2.getJSONObject(i);
						AdviceModel items = new AdviceModel();
						items.setBook(jobject.getInt("isbook") == 1);
						items.setUrl(jobject.getString("promotionurl"));
						items.setImg(jobject.getString("imageurl"));
						items.width = jobject.getInt("width");
						items.height = jobject.getInt("height");
						if ((items.width>0)&&(items.height>0)) {
							dataList2.add(items);
						}
					}
					String data2 = new Gson().toJson(dataList2);
					AppData.saveAd2List(MainApplication.getInstance(), data2.toString());
					
					JSONArray ja3 = malejo.getJSONArray("ad3");
					for (int i = 0; i < ja3.length(); i++) {
						JSONObject jobject = ja3.getJSONObject(i);
						AdviceModel items = new AdviceModel();
						items.setBook(jobject.getInt("isbook") == 1);
						items.setUrl(jobject.getString("promotionurl"));
						items.setImg(jobject.getString("imageurl"));
						items.width = jobject.getInt("width");
						items.height = jobject.getInt("height");
						if ((items.width>0)&&(items.height>0)) {
							dataList3.add(items);
						}
					}
					String data3 = new Gson().toJson(dataList3);
					AppData.saveAd3List(MainApplication.getInstance(), data3.toString());
					
					//女
					JSONObject femalejo = jo.getJSONObject("adlist_female");
					
					// The female slots follow the same read, filter and save steps, but save
					// through the female AppData methods.
					JSONArray ja1female = femalejo.getJSONArray("ad1");
					for (int i = 0; i < ja1female.length(); i++) {
						JSONObject jobject = ja1female.getJSONObject(i);
						AdviceModel items = new AdviceModel();
						items.setBook(jobject.getInt("isbook") == 1);
						items.setUrl(jobject.getString("promotionurl"));
						items.setImg(jobject.getString("imageurl"));
						items.width = jobject.getInt("width");
						items.height = jobject.getInt("height");
						if ((items.width>0)&&(items.height>0)) {
							dataList1Female.add(items);
						}
					}
					String data1Female = new Gson().toJson(dataList1Female);
					AppData.saveAd1FemaleList(MainApplication.getInstance(), data1Female.toString());
					
					JSONArray ja2female = femalejo.getJSONArray("ad2");
					for (int i = 0; i < ja2female.length(); i++) {
						JSONObject jobject = ja2female.getJSONObject(i);
						AdviceModel items = new AdviceModel();
						items.setBook(jobject.getInt("isbook") == 1);
						items.setUrl(jobject.getString("promotionurl"));
						items.setImg(jobject.getString("imageurl"));
						items.width = jobject.getInt("width");
						items.height = jobject.getInt("height");
						if ((items.width>0)&&(items.height>0)) {
							dataList2Female.add(items);
						}
					}
					String data2Female = new Gson().toJson(dataList2Female);
					AppData.saveAd2FemaleList(MainApplication.getInstance(), data2Female.toString());
					
					JSONArray ja3female = femalejo.getJSONArray("ad3");
					for (int i = 0; i < ja3female.length(); i++) {
						JSONObject jobject = ja3female.getJSONObject(i);
						AdviceModel items = new AdviceModel();
						items.setBook(jobject.getInt("isbook") == 1);
						items.setUrl(jobject.getString("promotionurl"));
						items.setImg(jobject.getString("imageurl"));
						items.width = jobject.getInt("width");
						items.height = jobject.getInt("height");
						if ((items.width>0)&&(items.height>0)) {
							dataList3Female.add(items);
						}
					}
					String data3Female = new Gson().toJson(dataList3Female);
					AppData.saveAd3FemaleList(MainApplication.getInstance(), data3Female.toString());
					
					
				} else {
					// On failure, the server's code, when sent, replaces the success value as the
					// error code.
					if (jo.has("code")) {
						mErrorCode = jo.getInt("code");
					}
				}

			} catch (JSONException e) {
				// A missing key or malformed JSON ends here. mErrorCode and mErrorDesc may already
				// hold the values read before the failure.
				result = false;
			}
		} else {
			// Null or empty content returns false without touching the error fields or the lists.
			result = false;
		}
		return result;
	}
}
