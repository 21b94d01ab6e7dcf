/*
 * Parses a page of topic replies from "topicreplylist" into TopicReplyModel entries, held in a
 * field named topicList, plus an end-of-page flag. Each entry carries its floor along with
 * tofloor, touserid and tonickname values. The inherited mErrorCode and mErrorDesc receive the
 * server status, and parse returns false only for null, empty or malformed input.
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.TopicReplyModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTopicReplyListResponse extends ResponseBase{

	public ArrayList<TopicReplyModel> topicList = new ArrayList<TopicReplyModel>();
	/**
	 * True until a successful parse sets it from the response, so an error response leaves callers
	 * seeing no further pages.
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
					JSONArray jsonArr = jsonObj.getJSONArray("topicreplylist");
					for(int i = 0; i < jsonArr.length(); i++) {
						JSONObject childObj = jsonArr.getJSONObject(i);
						TopicReplyModel bm = new TopicReplyModel();
						
						bm.setTopicid(childObj.getString("topicid"));
						bm.setUserlevel(childObj.getInt("userlevel"));
					    bm.setTopicreplyid(childObj.getString("topicreplyid"));
					    bm.setUserid(childObj.getString("userid"));
					    bm.setUserimage(childObj.getString("userimage"));
					    bm.setNickname(childObj.getString("nickname"));
					    bm.setTouserid(childObj.getString("touserid"));
					    bm.setTonickname(childObj.getString("tonickname"));
					    bm.setTofloor(childObj.getInt("tofloor"));
					    bm.setFloor(childObj.getInt("floor"));
					    bm.setContent(childObj.getString("content"));
					    bm.setFlowercount(childObj.getInt("flowercount"));
					    bm.setEggcount(childObj.getInt("eggcount"));
					    bm.setPosttime(childObj.getString("posttime"));
						topicList.add(bm);
					}
					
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
