/*
 * Holds one record of thirteen string properties plus a list of Commissioner records attached to
 * it, all exposed through getters and setters that store and return values unchanged. The list
 * makes this the only holder in the package that nests other holders.
 */
package com.velrivex.activity.info;

import java.io.Serializable;
import java.util.List;

/**
 * 保险信息bean
 *
 */
public class Insure implements Serializable {
	/**
	 * Explicit serialization version; it must stay the same for previously serialized instances to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	String id;
	String i_name;
	String i_company_name;
	String i_company_id;
	String sort;
	String i_otime;
	String i_pic;
	String i_age;
	String i_year;
	String i_person;
	String i_characteristic;
	String i_range;
	String i_notice;
	String i_web;
	/**
	 * Serializing an Insure also serializes this list and its Commissioner elements. That works
	 * only when the List implementation itself is serializable; a null list is written as null.
	 */
	List<Commissioner> commissioners;
	
	/**
	 * Returns the stored list reference itself, not a copy, so additions or removals by a caller
	 * change this object's list too. It is null until setCommissioners is called.
	 */
	public List<Commissioner> getCommissioners() {
		return commissioners;
	}
	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list are
	 * visible through getCommissioners.
	 */
	public void setCommissioners(List<Commissioner> commissioners) {
		this.commissioners = commissioners;
	}
	public String getI_age() {
		return i_age;
	}
	public void setI_age(String i_age) {
		this.i_age = i_age;
	}
	public String getI_year() {
		return i_year;
	}
	public void setI_year(String i_year) {
		this.i_year = i_year;
	}
	public String getI_person() {
		return i_person;
	}
	public void setI_person(String i_person) {
		this.i_person = i_person;
	}
	public String getI_characteristic() {
		return i_characteristic;
	}
	public void setI_characteristic(String i_characteristic) {
		this.i_characteristic = i_characteristic;
	}
	public String getI_range() {
		return i_range;
	}
	public void setI_range(String i_range) {
		this.i_range = i_range;
	}
	public String getI_notice() {
		return i_notice;
	}
	public void setI_notice(String i_notice) {
		this.i_notice = i_notice;
	}
	public String getI_web() {
		return i_web;
	}
	public void setI_web(String i_web) {
		this.i_web = i_web;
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
	public String getI_company_name() {
		return i_company_name;
	}
	public void setI_company_name(String i_company_name) {
		this.i_company_name = i_company_name;
	}
	public String getI_company_id() {
		return i_company_id;
	}
	public void setI_company_id(String i_company_id) {
		this.i_company_id = i_company_id;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public String getI_otime() {
		return i_otime;
	}
	public void setI_otime(String i_otime) {
		this.i_otime = i_otime;
	}
	public String getI_pic() {
		return i_pic;
	}
	public void setI_pic(String i_pic) {
		this.i_pic = i_pic;
	}
	
}
