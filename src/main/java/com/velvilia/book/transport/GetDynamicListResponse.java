/*
 * Turns a dynamic-list reply into DynamicModel objects, each carrying its replies as
 * DynamicCommendModel items sorted by DynamicCommondComparator. A reply whose success flag is not
 * 1 is stored as a server error, and parse still returns true. Any missing or mistyped key raises
 * JSONException and makes the whole parse return false.
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.DynamicCommendModel;
import com.velvilia.book.model.DynamicModel;
import com.velvilia.book.util.DynamicCommondComparator;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDynamicListResponse extends ResponseBase {

	/**
	 * Starts true; only a successful parse overwrites it from isendpage.
	 */
	public boolean isEndPage = true;
	public ArrayList<DynamicModel> dataList = new ArrayList<DynamicModel>();


	@Override
	public boolean parse(String _sRecvData) {
		if(null == _sRecvData || 0 >= _sRecvData.length()) {
			return false;
		}
		try {
			JSONObject object = new JSONObject(_sRecvData);
			mErrorCode = object.getInt("success");
			mErrorDesc = object.getString("msg");
			// For example, success 0 with code 5 leaves mErrorCode at 5; without a code key it
			// keeps the success value.
			if(1 != mErrorCode) {
				if(object.has("code")) {
					mErrorCode = object.getInt("code");
				}
				return true;
			}
			// Cleared only on the success path, so an error reply keeps the previous list, and an
			// exception partway leaves it partly filled.
			dataList.clear();
			JSONArray ja = object.getJSONArray("dynamiclist");
			for (int j = 0; j < ja.length(); j++) {
				JSONObject jo = ja.getJSONObject(j);
				DynamicModel dm = new DynamicModel();
				dm.setDynamicid(jo.getString("dynamicid"));
				dm.setTitle(jo.getString("title"));
				dm.setShortcontent(jo.getString("content"));
				dm.setUserid(jo.getString("userid"));
				dm.setNickname(jo.getString("nickname"));
				dm.setUserlevel(jo.getInt("userlevel"));
				dm.setUserimage(jo.getString("userimage"));
				dm.setOriginaldynamicid(jo.getString("originaldynamicid"));
				dm.setOriginaluserid(jo.getString("originaluserid"));
				dm.setOriginalnickname(jo.getString("originalnickname"));
				dm.setOriginaluserlevel(jo.getInt("originaluserlevel"));
				dm.setOriginaluserimage(jo.getString("originaluserimage"));
				dm.setReplycount(jo.getInt("replycount"));
				dm.setForwardingcount(jo.getInt("forwardingcount"));
				dm.setFlowercount(jo.getInt("flowercount"));
				dm.setEggcount(jo.getInt("eggcount"));
				dm.setPosttime(jo.getString("posttime"));


				ArrayList<DynamicCommendModel> itemList = new ArrayList<DynamicCommendModel>();

				JSONArray ja1 = jo.getJSONArray("replylist");
				for (int j1 = 0; j1 < ja1.length(); j1++) {
					// jo is reassigned to each reply; every field of the outer post was read
					// above, so nothing later needs the post object.
					jo = ja1.getJSONObject(j1);
					DynamicCommendModel dcm = new DynamicCommendModel();
					dcm.setReplycontent(jo.getString("replycontent"));
					dcm.setReplyeggcpunt(jo.getInt("replyeggcount"));
					dcm.setReplyfloor(jo.getInt("replyfloor"));
					dcm.setReplyflowercount(jo.getInt("replyflowercount"));
					dcm.setReplyid(jo.getString("replyid"));
					dcm.setReplynickname(jo.getString("replynickname"));
					dcm.setReplyposttime(jo.getString("replyposttime"));
					dcm.setReplystatus(jo.getInt("replystatus"));
					dcm.setReplytonickname(jo.getString("replytonickname"));
					dcm.setReplytouserid(jo.getString("replytouserid"));
					dcm.setReplyuserid(jo.getString("replyuserid"));
					dcm.setReplyuserimage(jo.getString("replyuserimage"));
					dcm.setReplyuserlevel(jo.getInt("replyuserlevel"));
					itemList.add(dcm);
				}

				// Replies are ordered by the comparator before being attached, so the model holds
				// them in that order.
				Collections.sort(itemList, new DynamicCommondComparator());

				dm.setCommendList( itemList);
				dataList.add(dm);
			}
			// isendpage is read as an integer where 1 means last page; any other value, such as 0,
			// means more pages follow.
			isEndPage = 1 == object.getInt("isendpage") ? true : false;
		} catch (JSONException e) {
			return false;
		}
		return true;
	}
}
