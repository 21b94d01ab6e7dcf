/*
 * Parses a page of dynamics into dataList, each DynamicModel carrying its own reply list sorted by
 * DynamicCommondComparator, and records whether this is the last page. Every key read is required:
 * a missing field in any dynamic or reply throws, and parse returns false. In that case dataList
 * keeps only the dynamics fully parsed before the failure.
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

public class GetAttentionDynamicListResponse extends ResponseBase {
	/**
	 * Starts true and changes only when a successful parse reads isendpage: 1 means last page, and
	 * any other value means more pages follow.
	 */
	public boolean isEndPage;
	public ArrayList<DynamicModel> dataList;

	public GetAttentionDynamicListResponse() {
		isEndPage = true;
		dataList = new ArrayList<DynamicModel>();
	}

	@Override
	public boolean parse(String content) {
		boolean result = true;
		if (content != null && content.length() > 0) {
			try {
				JSONObject jo = new JSONObject(content);
				mErrorCode = jo.getInt("success");
				mErrorDesc = jo.getString("msg");
				if (ResponseBase.ResponseErrorNone == mErrorCode) {
					// Each successful parse replaces the page rather than appending, so entries
					// from the previous page are gone after the next parse.
					dataList.clear();
					JSONArray ja = jo.getJSONArray("dynamiclist");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jobject = ja.getJSONObject(i);
						DynamicModel items = new DynamicModel();
						// The server's content key lands in the short content field.
						items.setDynamicid(jobject.getString("dynamicid"));
						items.setTitle(jobject.getString("title"));
						items.setShortcontent(jobject.getString("content"));
						items.setUserid(jobject.getString("userid"));
						items.setNickname(jobject.getString("nickname"));
						items.setUserlevel(jobject.getInt("userlevel"));
						items.setUserimage(jobject.getString("userimage"));

						// The original-post fields are required on every entry; a missing one
						// throws and ends the parse.
						items.setOriginaldynamicid(jobject.getString("originaldynamicid"));
						items.setOriginaluserid(jobject.getString("originaluserid"));
						items.setOriginalnickname(jobject.getString("originalnickname"));
						items.setOriginaluserlevel(jobject.getInt("originaluserlevel"));
						items.setOriginaluserimage(jobject.getString("originaluserimage"));

						items.setReplycount(jobject.getInt("replycount"));
						items.setForwardingcount(jobject.getInt("forwardingcount"));
						items.setFlowercount(jobject.getInt("flowercount"));
						items.setEggcount(jobject.getInt("eggcount"));
						items.setPosttime(jobject.getString("posttime"));
						// Replies are gathered into a fresh list for each dynamic, so no replies
						// carry over between entries.
						ArrayList<DynamicCommendModel> itemsList = new ArrayList<DynamicCommendModel>();
						JSONArray ja1 = jobject.getJSONArray("replylist");
						for (int j = 0; j < ja1.length(); j++) {
							JSONObject jobject1 = ja1.getJSONObject(j);
							DynamicCommendModel bookModel = new DynamicCommendModel();

							bookModel.setReplycontent(jobject1.getString("replycontent"));
							bookModel.setReplyeggcpunt(jobject1.getInt("replyeggcount"));
							bookModel.setReplyfloor(jobject1.getInt("replyfloor"));
							bookModel.setReplyflowercount(jobject1.getInt("replyflowercount"));
							bookModel.setReplyid(jobject1.getString("replyid"));
							bookModel.setReplynickname(jobject1.getString("replynickname"));
							bookModel.setReplyposttime(jobject1.getString("replyposttime"));
							bookModel.setReplystatus(jobject1.getInt("replystatus"));
							bookModel.setReplytonickname(jobject1.getString("replytonickname"));
							bookModel.setReplytouserid(jobject1.getString("replytouserid"));
							bookModel.setReplyuserid(jobject1.getString("replyuserid"));
							bookModel.setReplyuserimage(jobject1.getString("replyuserimage"));
							bookModel.setReplyuserlevel(jobject1.getInt("replyuserlevel"));
							itemsList.add(bookModel);
						}
						// Replies are put in the order DynamicCommondComparator defines before
						// being attached to the dynamic.
						Collections.sort(itemsList, new DynamicCommondComparator());
						items.setCommendList(itemsList);
						// The dynamic is added only after all its replies parse, so a failing
						// reply leaves no half-filled entry in dataList.
						dataList.add(items);
					}
					// isendpage is read after every entry, so a failure in any entry leaves
					// isEndPage at its previous value.
					isEndPage = jo.getInt("isendpage") == 1;
				} else {
					// On failure, code replaces success as the error code when present.
					if (jo.has("code")) {
						mErrorCode = jo.getInt("code");
					}
				}

			} catch (JSONException e) {
				// Any missing key or unconvertible value lands here and makes parse return false.
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}
}
