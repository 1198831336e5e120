package com.velrivex.activity.info;

import java.util.List;

/**
 * 早教活动——信息bean
 *
 */
public class ZaoJiaoActivity {
	private String id;
	private String i_name;
	private String sort;
	private String i_content;
	private String i_partner;
	private String i_face;
	private String i_otime;
	private List<String> picList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getI_name() {
		return i_name;
	}

	public void setI_name(String i_name) {
		this.i_name = i_name;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getI_content() {
		return i_content;
	}

	public void setI_content(String i_content) {
		this.i_content = i_content;
	}

	public void setI_partner(String i_partner) {
		this.i_partner = i_partner;
	}

	public String getI_face() {
		return i_face;
	}

	public void setI_face(String i_face) {
		this.i_face = i_face;
	}

	public String getI_otime() {
		return i_otime;
	}

	public void setI_otime(String i_otime) {
		this.i_otime = i_otime;
	}

	public void setPicList(List<String> picList) {
		this.picList = picList;
	}

}
