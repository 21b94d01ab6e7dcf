/*
 * Parses a page of forum topics from "topiclist" into TopicModel entries and records whether the
 * server marks this as the last page. The status goes into the inherited mErrorCode and
 * mErrorDesc. parse returns false only for null, empty or malformed input.
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.TopicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTopicListResponse extends ResponseBase{

	public ArrayList<TopicModel> topicList = new ArrayList<TopicModel>();
	/**
	 * Starts true and stays so until a successful parse, so a failed or error response reads as
	 * having no further pages.
	 */
	public boolean isEndPage = true;
	
	@Override
	public boolean parse(String data) {
		if(data != null && data.length() > 0){
			try
			{
				JSONObject jsonObj = new JSONObject(data);
				mErrorCode = jsonObj.getInt("success");
				mErrorDesc = jsonObj.getString("msg");

				if (ResponseBase.ResponseErrorNone == mErrorCode) {
					topicList.clear();
					JSONArray jsonArr = jsonObj.getJSONArray("topiclist");
					for(int i = 0; i < jsonArr.length(); i++) {
						JSONObject childObj = jsonArr.getJSONObject(i);
						TopicModel bm = new TopicModel();
						bm.setTopicid(childObj.getString("topicid"));
						bm.setSectionid(childObj.getInt("sectionid"));
						bm.setGood(childObj.getInt("good"));
						bm.setTop(childObj.getInt("top"));
						bm.setTitle(childObj.getString("title"));
						bm.setUserid(childObj.getString("userid"));
						bm.setUserimage(childObj.getString("userimage"));
						bm.setNickname(childObj.getString("nickname"));
						bm.setUserlevel(childObj.getInt("userlevel"));
						bm.setReplycount(childObj.getInt("replycount"));
						bm.setFlowercount(childObj.getInt("flowercount"));
						bm.setEggcount(childObj.getInt("eggcount"));
						bm.setPosttime(childObj.getString("posttime"));
						topicList.add(bm);
					}
					
					// Read after the loop, so a missing "isendpage" makes parse return false with
					// topicList already filled. A value of 1 gives true; any other number gives
					// false.
					isEndPage = (jsonObj.getInt("isendpage") == 1);
					
					return true;
					
				} else if (jsonObj.has("code")) {
					mErrorCode = jsonObj.getInt("code");
				}
			} catch (JSONException e){
				return false;
			} 
			return true;
		}
		
		return false;
	}

}
