/*
 * Pulls a user-facing error text from a server reply shaped as a JSON array whose first object
 * carries a msg code.
 */
package com.velrivex.activity.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	public static String getErrorMsg(String retJSON){
		String msgRet = null;
		try {
			JSONArray jArray = new JSONArray(retJSON);
			JSONObject jobj = jArray.getJSONObject(0);
			String msg = jobj.getString("msg");
			// Only the Err_Normal code yields msg_word; another code, an empty array, missing keys
			// or text that is not a JSON array all return null.
			if("Err_Normal".equals(msg)){
				msgRet = jobj.getString("msg_word");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgRet;
	}
}
