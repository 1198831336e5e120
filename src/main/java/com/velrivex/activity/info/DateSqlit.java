/*
 * Record of ten public string fields, each also wrapped by a getter and setter that pass the value
 * through unchanged.
 */
package com.velrivex.activity.info;

public class DateSqlit {
	/**
	 * Each field is initialised to an empty string, so a fresh instance returns "" rather than
	 * null from every getter. A setter can still store null, after which the getter returns null.
	 * Because the fields are public, they can also be assigned directly, bypassing the setters,
	 * with the same effect.
	 */
	public String date="";
	public String direction="";
	public String tunye="";
	public String isbath="";
	public String mealTime="";
	public String milkAmount="";
	public String sleepTime="";
	public String milkTime="";
	public String fushiSort="";
	public String defecateColor="";
	/**
	 * Getters return the field as it is now, whether it was last written by a setter or directly
	 * through the public field.
	 */
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public String getTunye() {
		return tunye;
	}
	public void setTunye(String tunye) {
		this.tunye = tunye;
	}
	public String getIsbath() {
		return isbath;
	}
	public void setIsbath(String isbath) {
		this.isbath = isbath;
	}
	public String getMealTime() {
		return mealTime;
	}
	public void setMealTime(String mealTime) {
		this.mealTime = mealTime;
	}
	public String getMilkAmount() {
		return milkAmount;
	}
	public void setMilkAmount(String milkAmount) {
		this.milkAmount = milkAmount;
	}
	public String getSleepTime() {
		return sleepTime;
	}
	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
	}
	public String getMilkTime() {
		return milkTime;
	}
	public void setMilkTime(String milkTime) {
		this.milkTime = milkTime;
	}
	public String getFushiSort() {
		return fushiSort;
	}
	public void setFushiSort(String fushiSort) {
		this.fushiSort = fushiSort;
	}
	public String getDefecateColor() {
		return defecateColor;
	}
	public void setDefecateColor(String defecateColor) {
		this.defecateColor = defecateColor;
	}
	

}
