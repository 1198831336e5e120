/*
 * Holds one topic record in twenty-six private fields, reachable only through getter and setter
 * pairs that store and return each value unchanged. Unlike the other holders in this package that
 * have fields, its fields are private, so even same-package code must go through the accessors. It
 * implements Serializable with a fixed version, and it has three numbered picture slots that each
 * pair a String with an int.
 */
package com.velrivex.activity.info;

import java.io.Serializable;

/**
 * 话题——信息bean
 *
 */
public class Topic implements Serializable {
	/**
	 * Explicit serialization version; keeping it unchanged lets previously serialized topics still
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String i_class_part;
	private String i_content;
	private String i_sort;
	private String i_pic;
	private String i_pic1;
	private String i_pic2;
	private String i_pic3;
	/**
	 * Primitive ints default to 0, so a topic whose slot ints were never set reports 0 for each of
	 * them.
	 */
	private int i_pic1v;
	private int i_pic2v;
	private int i_pic3v;
	private String i_distance_time;
	private String i_otime;
	private String i_user_id;
	/**
	 * i_Forward and i_Forward_Num are two separate fields with their own accessors; setting one
	 * leaves the other as it was.
	 */
	private String i_Forward;
	private String i_zan;
	private String i_Forward_Num;
	private String i_Album;
	private String baby_name;
	private String age_month;
	private String age_day;
	private String i_user_face;
	private String i_replay;
	/**
	 * isNew, isHot and hasPic are Strings, not booleans. Their getters return null when never set,
	 * so callers that compare the text must allow for null.
	 */
	private String isNew;
	private String isHot;
	private String hasPic;
	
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

	/**
	 * Because the getter is named getIsNew, JavaBeans introspection maps it to a property called
	 * isNew, matching the field name.
	 */
	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getIsHot() {
		return isHot;
	}

	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}

	public String getHasPic() {
		return hasPic;
	}

	public void setHasPic(String hasPic) {
		this.hasPic = hasPic;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getI_class_part() {
		return i_class_part;
	}

	public void setI_class_part(String i_class_part) {
		this.i_class_part = i_class_part;
	}

	public String getI_sort() {
		return i_sort;
	}

	public void setI_sort(String i_sort) {
		this.i_sort = i_sort;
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

	public String getI_distance_time() {
		return i_distance_time;
	}

	public void setI_distance_time(String i_distance_time) {
		this.i_distance_time = i_distance_time;
	}

	public String getI_otime() {
		return i_otime;
	}

	public void setI_otime(String i_otime) {
		this.i_otime = i_otime;
	}

	public String getI_user_id() {
		return i_user_id;
	}

	public void setI_user_id(String i_user_id) {
		this.i_user_id = i_user_id;
	}

	public String getI_Forward() {
		return i_Forward;
	}

	public void setI_Forward(String i_Forward) {
		this.i_Forward = i_Forward;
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

	/**
	 * Every accessor only reads or writes its own single field; none derives one value from
	 * another.
	 */
	public String getI_Album() {
		return i_Album;
	}

	public void setI_Album(String i_Album) {
		this.i_Album = i_Album;
	}

	public String getBaby_name() {
		return baby_name;
	}

	public void setBaby_name(String baby_name) {
		this.baby_name = baby_name;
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

	public String getI_user_face() {
		return i_user_face;
	}

	public void setI_user_face(String i_user_face) {
		this.i_user_face = i_user_face;
	}

	public String getI_replay() {
		return i_replay;
	}

	public void setI_replay(String i_replay) {
		this.i_replay = i_replay;
	}

}
