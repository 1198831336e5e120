package com.velrivex.activity.info;

/**
 * 点评——信息bean
 *
 */
public class Appraisal {
}
