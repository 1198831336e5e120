/*
 * Carries one record of string fields plus three numbered picture slots, each made of a String
 * with a double and an int companion. Every accessor only stores or returns its own field, so
 * nothing is derived or validated here. Fields are declared in scattered spots between the
 * accessors, but Java treats them the same wherever they sit in the class body.
 */
package com.velrivex.activity.info;

import java.io.Serializable;

public class CommunityTopic implements Serializable {
	/**
	 * Explicit serialization version; it must stay unchanged for previously serialized instances
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	String blog_id;
	String user_real;
	String i_content;
	/**
	 * This flag is a String rather than a boolean, so callers compare its text and must allow for
	 * null. Nothing here links it to whether i_pic or i_pic1 to i_pic3 are set.
	 */
	String hasPic;
	String i_pic;
	String i_pic1;
	String i_pic2;
	String i_pic3;
	/**
	 * Double companions of the three picture slots. As primitives they start at 0.0, not null, so
	 * an unset value cannot be told apart from an explicit zero.
	 */
	double i_pic1b;
	double i_pic2b;
	double i_pic3b;
	/**
	 * Int companions for the same three slots; they default to 0 in the same way.
	 */
	int i_pic1v;
	int i_pic2v;
	int i_pic3v;
	public double getI_pic1b() {
		return i_pic1b;
	}
	public void setI_pic1b(double i_pic1b) {
		this.i_pic1b = i_pic1b;
	}
	public double getI_pic2b() {
		return i_pic2b;
	}
	public void setI_pic2b(double i_pic2b) {
		this.i_pic2b = i_pic2b;
	}
	public double getI_pic3b() {
		return i_pic3b;
	}
	public void setI_pic3b(double i_pic3b) {
		this.i_pic3b = i_pic3b;
	}
	public String getUser_real() {
		return user_real;
	}
	public void setUser_real(String user_real) {
		this.user_real = user_real;
	}
	String i_replay_num;
	String i_otime;
	public String getBlog_id() {
		return blog_id;
	}
	public void setBlog_id(String blog_id) {
		this.blog_id = blog_id;
	}
	public String getI_content() {
		return i_content;
	}
	public void setI_content(String i_content) {
		this.i_content = i_content;
	}
	public String getI_pic() {
		return i_pic;
	}
	public void setI_pic(String i_pic) {
		this.i_pic = i_pic;
	}
	public String getI_replay_num() {
		return i_replay_num;
	}
	public void setI_replay_num(String i_replay_num) {
		this.i_replay_num = i_replay_num;
	}
	public String getI_otime() {
		return i_otime;
	}
	public void setI_otime(String i_otime) {
		this.i_otime = i_otime;
	}
	String distance_time;
	public String getDistance_time() {
		return distance_time;
	}
	public void setDistance_time(String distance_time) {
		this.distance_time = distance_time;
	}
	String i_IsHot;
	String i_IsNew;
	String i_zan;
	String i_Forward_Num;
	public String getI_IsHot() {
		return i_IsHot;
	}
	public void setI_IsHot(String i_IsHot) {
		this.i_IsHot = i_IsHot;
	}
	public String getI_IsNew() {
		return i_IsNew;
	}
	public void setI_IsNew(String i_IsNew) {
		this.i_IsNew = i_IsNew;
	}
	public String getI_zan() {
		return i_zan;
	}
	public void setI_zan(String i_zan) {
		this.i_zan = i_zan;
	}
	public String getI_Forward_Num() {
		return i_Forward_Num;
	}
	public void setI_Forward_Num(String i_Forward_Num) {
		this.i_Forward_Num = i_Forward_Num;
	}
	public String getHasPic() {
		return hasPic;
	}
	public void setHasPic(String hasPic) {
		this.hasPic = hasPic;
	}
	String age_day;
	String face;
	public String getFace() {
		return face;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public String getI_uid() {
		return i_uid;
	}
	public void setI_uid(String i_uid) {
		this.i_uid = i_uid;
	}
	public String getAge_month() {
		return age_month;
	}
	public void setAge_month(String age_month) {
		this.age_month = age_month;
	}
	public String getAge_day() {
		return age_day;
	}
	public void setAge_day(String age_day) {
		this.age_day = age_day;
	}
	/**
	 * i_uid and age_month are declared here, after their accessors above. Where they sit in the
	 * class does not change their initialisation, and both start as null.
	 */
	String i_uid;
	String age_month;
	public String getI_name() {
		return i_name;
	}
	public void setI_name(String i_name) {
		this.i_name = i_name;
	}
	String i_name;
	public String getI_pic1() {
		return i_pic1;
	}
	public void setI_pic1(String i_pic1) {
		this.i_pic1 = i_pic1;
	}
	public String getI_pic2() {
		return i_pic2;
	}
	public void setI_pic2(String i_pic2) {
		this.i_pic2 = i_pic2;
	}
	public String getI_pic3() {
		return i_pic3;
	}
	public void setI_pic3(String i_pic3) {
		this.i_pic3 = i_pic3;
	}
	public int getI_pic1v() {
		return i_pic1v;
	}
	public void setI_pic1v(int i_pic1v) {
		this.i_pic1v = i_pic1v;
	}
	public int getI_pic2v() {
		return i_pic2v;
	}
	public void setI_pic2v(int i_pic2v) {
		this.i_pic2v = i_pic2v;
	}
	public int getI_pic3v() {
		return i_pic3v;
	}
	public void setI_pic3v(int i_pic3v) {
		this.i_pic3v = i_pic3v;
	}
	
}
