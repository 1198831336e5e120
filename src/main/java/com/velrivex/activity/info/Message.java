/*
 * Carries one message record of seven string fields and a list of strings, each exposed by a
 * getter and setter that store and return the value as given.
 */
package com.velrivex.activity.info;

import java.util.List;

/**
 * 消息bean
 *
 */
public class Message {
	String blog_id;
	String partner_name;//合伙人
	 String distance_time;
	String face;
	String i_otime;
	String i_content;
	/**
	 * The list reference is stored and returned as is, so callers share it with this object; it
	 * stays null until setI_picList runs.
	 */
	List<String> i_picList;
	public String getReply_id() {
		return reply_id;
	}
	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}

	/**
	 * Declared after its accessors; its position in the class body has no effect.
	 */
	String reply_id;
	public String getI_content() {
		return i_content;
	}
	public void setI_content(String i_content) {
		this.i_content = i_content;
	}
	public List<String> getI_picList() {
		return i_picList;
	}
	public void setI_picList(List<String> i_picList) {
		this.i_picList = i_picList;
	}
	
	


	public String getI_otime() {
		return i_otime;
	}
	public void setI_otime(String i_otime) {
		this.i_otime = i_otime;
	}
	public String getBlog_id() {
		return blog_id;
	}
	public void setBlog_id(String blog_id) {
		this.blog_id = blog_id;
	}
	public String getPartner_name() {
		return partner_name;
	}
	public void setPartner_name(String partner_name) {
		this.partner_name = partner_name;
	}
	public String getFace() {
		return face;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public String getDistance_time() {
		return distance_time;
	}
	public void setDistance_time(String distance_time) {
		this.distance_time = distance_time;
	}
	
}
