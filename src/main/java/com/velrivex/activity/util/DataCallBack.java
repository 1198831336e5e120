package com.velrivex.activity.util;

/**
 * Callback for a network request. Exactly one of the two methods is expected per call.
 */
public interface DataCallBack { 
    /**
     * 网络访问成功 
     * @param result 返回的数据
     */
    void onSuccessful(String result); 

    /**
     * 网络访问失败
     * 
     * @param state 状态代码 
     */
    void onFailure(int state); 
}
