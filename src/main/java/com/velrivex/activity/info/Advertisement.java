package com.velrivex.activity.info;

import java.io.Serializable;

/**
 * 首页广告——信息bean
 *
 */
public class Advertisement implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String face;
	private String[] pList;
	private int[] w;
	private int[] h;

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

	public String[] getPList() {
		return pList;
	}

	public void setPList(String[] pList) {
		this.pList = pList;
	}

	public int[] getW() {
		return w;
	}

	public void setW(int[] w) {
		this.w = w;
	}

	public int[] getH() {
		return h;
	}

	public void setH(int[] h) {
		this.h = h;
	}

}
