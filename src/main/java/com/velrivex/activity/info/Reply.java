/*
 * Holds one reply record made of eleven plain string fields, three more declared below the first
 * accessors, and nine numbered picture slots, each a String paired with an int. All accessors
 * store or return their field unchanged. Any link between a picture string and its int companion,
 * or between i_pic and the numbered slots, is therefore kept by callers, not here. The class is
 * not Serializable.
 */
package com.velrivex.activity.info;

/**
 * 回复——信息bean
 *
 */
public class Reply {

	/**
	 * The fields are package-private, and the String ones start as null, so each getter returns
	 * null until its setter has run.
	 */
	String id;
	String i_content;
	String i_distance_time;
	String i_otime;
	String baby_name;
    String age_month;
	String age_day;
	String i_user_face;
	String i_pic;
	String i_xpert;
	String i_user_id;
    /**
     * Slots 1 to 9 each pair a String with an int. The ints are primitives defaulting to 0, so an
     * unset companion reads as 0 and cannot be told apart from an explicit 0.
     */
    String i_pic1;
    int i_pic1v;
    String i_pic2;
    int i_pic2v;
    String i_pic3;
    int i_pic3v;
    String i_pic4;
    int i_pic4v;
    String i_pic5;
    int i_pic5v;
    String i_pic6;
    int i_pic6v;
    String i_pic7;
    int i_pic7v;
    String i_pic8;
    int i_pic8v;
    String i_pic9;
    int i_pic9v;
	public String getUser_real() {
		return user_real;
	}
	public void setUser_real(String user_real) {
		this.user_real = user_real;
	}
	public String getReply_user_type() {
		return reply_user_type;
	}
	public void setReply_user_type(String reply_user_type) {
		this.reply_user_type = reply_user_type;
	}
	public String getReply_userid() {
		return reply_userid;
	}
	public void setReply_userid(String reply_userid) {
		this.reply_userid = reply_userid;
	}
	/**
	 * These three fields sit after the accessors that use them; Java resolves them the same
	 * wherever they are declared.
	 */
	String user_real;
    String reply_user_type;
    String reply_userid;
	/**
	 * Reading all nine slots takes nine separate getters, with no array or loop form. Adding a
	 * tenth slot would mean adding another field pair and four accessors.
	 */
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
	public String getI_pic4() {
		return i_pic4;
	}
	public void setI_pic4(String i_pic4) {
		this.i_pic4 = i_pic4;
	}
	public String getI_pic5() {
		return i_pic5;
	}
	public void setI_pic5(String i_pic5) {
		this.i_pic5 = i_pic5;
	}
	public String getI_pic6() {
		return i_pic6;
	}
	public void setI_pic6(String i_pic6) {
		this.i_pic6 = i_pic6;
	}
	public String getI_pic7() {
		return i_pic7;
	}
	public void setI_pic7(String i_pic7) {
		this.i_pic7 = i_pic7;
	}
	public String getI_pic8() {
		return i_pic8;
	}
	public void setI_pic8(String i_pic8) {
		this.i_pic8 = i_pic8;
	}
	public String getI_pic9() {
		return i_pic9;
	}
	public void setI_pic9(String i_pic9) {
		this.i_pic9 = i_pic9;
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
	public int getI_pic4v() {
		return i_pic4v;
	}
	public void setI_pic4v(int i_pic4v) {
		this.i_pic4v = i_pic4v;
	}
	public int getI_pic5v() {
		return i_pic5v;
	}
	public void setI_pic5v(int i_pic5v) {
		this.i_pic5v = i_pic5v;
	}
	public int getI_pic6v() {
		return i_pic6v;
	}
	public void setI_pic6v(int i_pic6v) {
		this.i_pic6v = i_pic6v;
	}
	public int getI_pic7v() {
		return i_pic7v;
	}
	public void setI_pic7v(int i_pic7v) {
		this.i_pic7v = i_pic7v;
	}
	public int getI_pic8v() {
		return i_pic8v;
	}
	public void setI_pic8v(int i_pic8v) {
		this.i_pic8v = i_pic8v;
	}
	public int getI_pic9v() {
		return i_pic9v;
	}
	public void setI_pic9v(int i_pic9v) {
		this.i_pic9v = i_pic9v;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getI_content() {
		return i_content;
	}
	public void setI_content(String i_content) {
		this.i_content = i_content;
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
	/**
	 * i_user_id is a separate field from reply_userid; the class keeps both and does not keep them
	 * in step.
	 */
	public String getI_user_id() {
		return i_user_id;
	}
	public void setI_user_id(String i_user_id) {
		this.i_user_id = i_user_id;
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
	public String getI_pic() {
		return i_pic;
	}
	public void setI_pic(String i_pic) {
		this.i_pic = i_pic;
	}
	/**
	 * The accessors use the field name i_xpert exactly as it is, so callers must call getI_xpert
	 * and setI_xpert.
	 */
	public String getI_xpert() {
		return i_xpert;
	}
	public void setI_xpert(String i_xpert) {
		this.i_xpert = i_xpert;
	}
	
}
