package com.velrivex.activity.info;

/**
 * 圈子（问吧）——信息bean
 *
 */
public class Community {
	private String sort_id;
	private String i_name;
	private String i_intr;
	private String i_pic;
	private String today_count;

	public String getSort_id() {
		return sort_id;
	}

	public void setSort_id(String sort_id) {
		this.sort_id = sort_id;
	}

	public String getI_name() {
		return i_name;
	}

	public void setI_name(String i_name) {
		this.i_name = i_name;
	}

	public String getI_intr() {
		return i_intr;
	}

	public void setI_intr(String i_intr) {
		this.i_intr = i_intr;
	}

	public String getI_pic() {
		return i_pic;
	}

	public void setI_pic(String i_pic) {
		this.i_pic = i_pic;
	}

	public String getToday_count() {
		return today_count;
	}

	public void setToday_count(String today_count) {
		this.today_count = today_count;
	}

}
