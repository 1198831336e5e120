/*
 * Stand-in for ShareSDK and its OnekeyShare module (not served by any registry). Sharing to social
 * networks is a service that is not rebuilt: show() logs what it was asked to share and keeps that
 * share in OnekeyShare.lastShown, where it can be observed.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class OnekeyShare {
	/** The share shown last, or null before any. */
	public static OnekeyShare lastShown;

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/** Single sign-on is not rebuilt either, so there is nothing to switch off. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	/** The value set under that name ("title", "titleUrl", "text", "imageUrl", "url", ...), or null. */
	public String get(String name) {
		return params.get(name);
	}

	public void show(Context context) {
		lastShown = this;
		Log.i("OnekeyShare", "share " + params);
	}
}
