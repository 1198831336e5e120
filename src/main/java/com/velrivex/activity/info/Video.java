/*
 * Mutable bean of eleven fields, ten String and one List of String, each with a getter and setter
 * and no other logic. With no declared constructor every field starts null. Counts such as
 * active_num_person and active_num_blog are kept as text, so callers must parse them before doing
 * any arithmetic.
 */
package com.velrivex.activity.info;

import java.util.List;

public class Video {
private String class_id;
private String active_id;
private String active_name;
private String active_mubiao;
private String active_zhuyi;
private String active_buzhou;
private String active_user;
private String active_num_person;
private String active_num_blog;
private String pic;
/**
 * Stored independently of pic; neither setter updates the other, so a caller that reads both must
 * fill both.
 */
private List<String> picList;

public String getClass_id() {
	return class_id;
}
public void setClass_id(String class_id) {
	this.class_id = class_id;
}
public String getActive_id() {
	return active_id;
}
public void setActive_id(String active_id) {
	this.active_id = active_id;
}
public String getActive_name() {
	return active_name;
}
public void setActive_name(String active_name) {
	this.active_name = active_name;
}
public String getActive_mubiao() {
	return active_mubiao;
}
public void setActive_mubiao(String active_mubiao) {
	this.active_mubiao = active_mubiao;
}
public String getActive_zhuyi() {
	return active_zhuyi;
}
public void setActive_zhuyi(String active_zhuyi) {
	this.active_zhuyi = active_zhuyi;
}
public String getActive_buzhou() {
	return active_buzhou;
}
public void setActive_buzhou(String active_buzhou) {
	this.active_buzhou = active_buzhou;
}
public String getActive_user() {
	return active_user;
}
public void setActive_user(String active_user) {
	this.active_user = active_user;
}
public String getActive_num_person() {
	return active_num_person;
}
public void setActive_num_person(String active_num_person) {
	this.active_num_person = active_num_person;
}
public String getActive_num_blog() {
	return active_num_blog;
}
public void setActive_num_blog(String active_num_blog) {
	this.active_num_blog = active_num_blog;
}
public String getPic() {
	return pic;
}
public void setPic(String pic) {
	this.pic = pic;
}
public List<String> getPicList() {
	return picList;
}
/**
 * Keeps the caller's list reference itself, so later changes to that list show through getPicList.
 */
public void setPicList(List<String> picList) {
	this.picList = picList;
}

}
