/*
 * Parses a JSON reply listing shelf groups into ShelfModel entries, each with a group id and name
 * and marked with setShelf(true). parse returns false only for null or empty text or a
 * JSONException; a reply with an error status still returns true, so callers must check
 * mErrorCode.
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.ShelfModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBookCaseGroupResponse extends ResponseBase {

    /**
     * parse never clears this list, so calling parse twice on one instance appends the second
     * reply's groups after the first.
     */
    public ArrayList<ShelfModel> dataList = new ArrayList<ShelfModel>();

    @Override
    public boolean parse(final String sText) {
        if (sText != null && sText.length() > 0) {
            try {
                JSONObject json = new JSONObject(sText);
                mErrorCode = json.getInt("success");
                mErrorDesc = json.getString("msg");
                if (ResponseBase.ResponseErrorNone == mErrorCode) {
                    JSONArray jsonArray = json.getJSONArray("grouplist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject sbmJson = jsonArray.getJSONObject(i);
                        ShelfModel shm = new ShelfModel();
                        shm.setShelfGroupID(sbmJson.getString("groupid"));
                        shm.setShelfGroupName(sbmJson.getString("groupname"));
                        shm.setShelf(true);
                        dataList.add(shm);
                    }
                } else if (json.has("code")) {
                    mErrorCode = json.getInt("code");
                }
            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
}
