package com.velrivex.activity.info;

import java.io.Serializable;
import java.util.List;

/**
 * 图片列表与当前位置（放在Bundle里的"list"中传递）
 *
 */
public class PhotoList implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<String> photoList;
	private int position;

	public List<String> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<String> photoList) {
		this.photoList = photoList;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
