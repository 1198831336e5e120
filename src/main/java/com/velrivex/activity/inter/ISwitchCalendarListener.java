/*
 * Callback carrying one int index for the implementer to switch to.
 */
package com.velrivex.activity.inter;

/**
 * 为界面的切换接口
 */
public interface ISwitchCalendarListener {
    public void switchCalendar(int current);
}
