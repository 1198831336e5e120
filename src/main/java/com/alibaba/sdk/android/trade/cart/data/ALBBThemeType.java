/*
 * Two theme choices, daytime and evening, with no fields or behavior attached.
 */
package com.alibaba.sdk.android.trade.cart.data;

public enum ALBBThemeType {
    ALBBThemeTypeDaytime,
    ALBBThemeTypeEvening;
}
