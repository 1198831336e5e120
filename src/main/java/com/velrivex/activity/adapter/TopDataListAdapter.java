package com.velrivex.activity.adapter;

/**
 * 动态列表中置顶数据的适配器；MyDynamicListAdapter 只声明了这个类型的字段，从未创建或调用它
 */
public class TopDataListAdapter {
}
