package com.velrivex.activity.info;

/**
 * 宝宝问题——信息bean
 *
 */
public class Problem {
}
