/*
 * Holds one record of profile fields as a mutable bean. It has sixteen private fields, fifteen of
 * them String and one an Android Bitmap, and each is exposed through a plain getter and setter
 * pair. No constructor is declared, so a new User starts with every field null until a setter
 * fills it. Nothing here parses, validates or links fields, so values such as months_age,
 * babyBirthday or babyVIP_Time stay whatever text the caller supplied.
 */
package com.velrivex.activity.info;

import android.graphics.Bitmap;

public class User {
    /**
     * Kept as text rather than a number, so any arithmetic on the age needs the caller to parse it
     * first.
     */
    private String months_age;
    private String babyID;
    private String babyID_C;
    private String babyAccount;
    private String babyPassword;
    private String babyName;
    private String babyVIP;
    private String babyVIP_Time;
    private String babyJifen;
    private String babySex;;
    private String babyBirthday;
    private String babyTyte;
    private String babyIcon;
    private String babyCity;
    /**
     * The only non-text field: it holds a decoded Bitmap, and a reachable User keeps that image in
     * memory along with it.
     */
    private Bitmap babyface;
    private String code;

    public String getMonths_age() {
        return months_age;
    }

    /**
     * Like every setter in this class, it stores the value exactly as given with no check, so null
     * or empty text is accepted and later returned unchanged.
     */
    public void setMonths_age(String months_age) {
        this.months_age = months_age;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Bitmap getBabyface() {
        return babyface;
    }

    public void setBabyface(Bitmap babyface) {
        this.babyface = babyface;
    }

    public String getBabyCity() {
        return babyCity;
    }

    public void setBabyCity(String babyCity) {
        this.babyCity = babyCity;
    }

    public String getBabyAccount() {
        return babyAccount;
    }

    public void setBabyAccount(String babyAccount) {
        this.babyAccount = babyAccount;
    }

    public String getBabyPassword() {
        return babyPassword;
    }

    public void setBabyPassword(String babyPassword) {
        this.babyPassword = babyPassword;
    }

    public String getBabyID() {
        return babyID;
    }

    public void setBabyID(String babyID) {
        this.babyID = babyID;
    }

    public String getBabyIcon() {
        return babyIcon;
    }

    public void setBabyIcon(String babyIcon) {
        this.babyIcon = babyIcon;
    }

    public String getBabyTyte() {
        return babyTyte;
    }

    public void setBabyTyte(String babyTyte) {
        this.babyTyte = babyTyte;
    }

    public String getBabySex() {
        return babySex;
    }

    public void setBabySex(String babySex) {
        this.babySex = babySex;
    }

    public String getBabyID_C() {
        return babyID_C;
    }

    public void setBabyID_C(String babyID_C) {
        this.babyID_C = babyID_C;
    }

    public String getBabyVIP() {
        return babyVIP;
    }

    public void setBabyVIP(String babyVIP) {
        this.babyVIP = babyVIP;
    }

    public String getBabyVIP_Time() {
        return babyVIP_Time;
    }

    public void setBabyVIP_Time(String babyVIP_Time) {
        this.babyVIP_Time = babyVIP_Time;
    }

    public String getBabyJifen() {
        return babyJifen;
    }

    public void setBabyJifen(String babyJifen) {
        this.babyJifen = babyJifen;
    }

    public String getBabyName() {
        return babyName;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }

    public String getBabyBirthday() {
        return babyBirthday;
    }

    public void setBabyBirthday(String babyBirthday) {
        this.babyBirthday = babyBirthday;
    }
}
