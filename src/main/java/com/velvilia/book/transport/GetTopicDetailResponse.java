/*
 * Parses a topic detail response: the values of the "topicinfo" object are copied into the public
 * fields, and its "votelist" array becomes VoteModel entries. The inherited mErrorCode and
 * mErrorDesc hold the server status. parse returns false for null, empty or malformed input and
 * true otherwise, so a true result with a non-success mErrorCode means the server refused the
 * request.
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.VoteModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTopicDetailResponse extends ResponseBase{

	public String topicid;
	public int sectionid;
	public int type;
	public String userid;
	public String userimage;
	public String title;
	public String content;
	public int good;
	public int top;
	public String nickname;
	public int userlevel;
	public int replycount;
	public int collectcount;
	public int flowercount;
	public int eggcount;
	public String posttime;
	public ArrayList<VoteModel> voteList = new ArrayList<VoteModel>();

	@Override
	public boolean parse(String data) {
		if(data != null && data.length() > 0){
			try
			{
				JSONObject jsonObj = new JSONObject(data);
				mErrorCode = jsonObj.getInt("success");
				mErrorDesc = jsonObj.getString("msg");

				if (ResponseBase.ResponseErrorNone == mErrorCode) {
					// The vote list is cleared, but the scalar fields are only overwritten. If a
					// key is missing, the fields assigned before it keep their new values and the
					// rest keep their old ones.
					voteList.clear();
					JSONObject topicObj = jsonObj.getJSONObject("topicinfo");

					topicid = topicObj.getString("topicid");
					sectionid = topicObj.getInt("sectionid");
					type = topicObj.getInt("type");
					userid = topicObj.getString("userid");
					userimage = topicObj.getString("userimage");
					title = topicObj.getString("title");
					content = topicObj.getString("content");
					good = topicObj.getInt("good");
					top = topicObj.getInt("top");
					nickname = topicObj.getString("nickname");
					userlevel = topicObj.getInt("userlevel");
					replycount = topicObj.getInt("replycount");
					collectcount = topicObj.getInt("collectcount");
					flowercount = topicObj.getInt("flowercount");
					eggcount = topicObj.getInt("eggcount");
					posttime = topicObj.getString("posttime");
					// The vote array sits inside "topicinfo", not at the top level of the
					// response.
					JSONArray jsonArr = topicObj.getJSONArray("votelist");
					for(int i = 0; i < jsonArr.length(); i++) {
						JSONObject childObj = jsonArr.getJSONObject(i);
						VoteModel bm = new VoteModel();
						bm.setVoteid(childObj.getString("voteid"));
						bm.setVotetitle(childObj.getString("votetitle"));
						bm.setVotecount(childObj.getInt("votecount"));
						voteList.add(bm);
					}
					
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
