/*
 * Single-method callback carrying one boolean flag for the implementer to apply.
 */
package com.velrivex.activity.inter;

/**
 * 为打开侧滑菜单的接口
 */
public interface IMainDrawerListener {
    public void showDrawer(boolean unable);
}
