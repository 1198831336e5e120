/*
 * Holds one record of twelve string properties, with getters and setters that store and return
 * each value unchanged; there are no checks, conversions or defaults, so every field stays null
 * until its setter runs, and a null passed in is kept as null.
 */
package com.velrivex.activity.info;

import java.io.Serializable;

/**
 * 专员信息bean
 *
 */
public class Commissioner implements Serializable {
	/**
	 * Fixed serialization version, so instances written before a recompile can still be read back;
	 * changing this number makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The fields have no access modifier, so code in this package can read or write them directly
	 * without going through the setters.
	 */
	String id;
	String i_name;
	String i_expert;
	String i_city;
	String i_sex;
	String i_tel;
	String i_sort;
	String i_intr;
	String i_company;
	String i_face;
	String i_funs_num;
	String i_yaoqing_num;
	public String getI_funs_num() {
		return i_funs_num;
	}
	public void setI_funs_num(String i_funs_num) {
		this.i_funs_num = i_funs_num;
	}
	public String getI_yaoqing_num() {
		return i_yaoqing_num;
	}
	public void setI_yaoqing_num(String i_yaoqing_num) {
		this.i_yaoqing_num = i_yaoqing_num;
	}
	public String getI_tel() {
		return i_tel;
	}
	public void setI_tel(String i_tel) {
		this.i_tel = i_tel;
	}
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
	public String getI_expert() {
		return i_expert;
	}
	public void setI_expert(String i_expert) {
		this.i_expert = i_expert;
	}
	public String getI_city() {
		return i_city;
	}
	public void setI_city(String i_city) {
		this.i_city = i_city;
	}
	public String getI_sex() {
		return i_sex;
	}
	public void setI_sex(String i_sex) {
		this.i_sex = i_sex;
	}
	public String getI_sort() {
		return i_sort;
	}
	public void setI_sort(String i_sort) {
		this.i_sort = i_sort;
	}
	public String getI_intr() {
		return i_intr;
	}
	public void setI_intr(String i_intr) {
		this.i_intr = i_intr;
	}
	public String getI_company() {
		return i_company;
	}
	public void setI_company(String i_company) {
		this.i_company = i_company;
	}
	public String getI_face() {
		return i_face;
	}
	public void setI_face(String i_face) {
		this.i_face = i_face;
	}
	
}
