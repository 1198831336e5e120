/*
 * Plain holder for ten string properties, each reached through a getter and setter pair that
 * stores and returns the value exactly as given. It does not implement Serializable, so it cannot
 * go through Java object serialization as it stands.
 */
package com.velrivex.activity.info;

/**
 * 商品信息bean
 *
 */
public class Commodity {
	/**
	 * Every field is package-private and starts as null. Setters accept null and empty values
	 * alike, and getters return exactly what was stored.
	 */
	String id;
	String i_name;
	String i_company_name;
	String sort;
	String i_otime;
    String i_company_id;
    String i_content;
    String i_price;
    String i_pic;
    /**
     * This field is declared after the others, but its accessors come first; declaration order has
     * no effect on behaviour.
     */
    String i_face;
	public String getI_face() {
		return i_face;
	}
	public void setI_face(String i_face) {
		this.i_face = i_face;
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
	public String getI_company_id() {
		return i_company_id;
	}
	public void setI_company_id(String i_company_id) {
		this.i_company_id = i_company_id;
	}
	public String getI_content() {
		return i_content;
	}
	public void setI_content(String i_content) {
		this.i_content = i_content;
	}
	public String getI_price() {
		return i_price;
	}
	public void setI_price(String i_price) {
		this.i_price = i_price;
	}
	public String getI_pic() {
		return i_pic;
	}
	public void setI_pic(String i_pic) {
		this.i_pic = i_pic;
	}
    
}
