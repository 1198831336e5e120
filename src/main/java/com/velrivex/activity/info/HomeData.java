package com.velrivex.activity.info;

/**
 * 首页动态——信息bean
 *
 */
public class HomeData {
	private String id;
	private String name;
	private String face;
	private String city;
	private String content;
	private String replaynum;
	private String otime;
	private String blog_sort;
	private String quan_name;
	private String quan_logo;
	private String flag;
	private CommunityTopic topic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplaynum() {
		return replaynum;
	}

	public void setReplaynum(String replaynum) {
		this.replaynum = replaynum;
	}

	public String getOtime() {
		return otime;
	}

	public void setOtime(String otime) {
		this.otime = otime;
	}

	public void setBlog_sort(String blog_sort) {
		this.blog_sort = blog_sort;
	}

	public String getQuan_name() {
		return quan_name;
	}

	public void setQuan_name(String quan_name) {
		this.quan_name = quan_name;
	}

	public String getQuan_logo() {
		return quan_logo;
	}

	public void setQuan_logo(String quan_logo) {
		this.quan_logo = quan_logo;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public CommunityTopic getTopic() {
		return topic;
	}

	public void setTopic(CommunityTopic topic) {
		this.topic = topic;
	}

}
