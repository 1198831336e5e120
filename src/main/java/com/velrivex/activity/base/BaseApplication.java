/*
 * Starts process-wide services when the app launches and keeps session state shared by every
 * screen: whether someone is logged in, the current User, and a list of bitmaps. onCreate
 * registers for push, starts the Alibaba SDK asynchronously, and registers NetReceiver for
 * connectivity broadcasts. It then rebuilds the User from SharedPreferences when the stored
 * isLogin value is 1. Screens read and change this state through the getters and setters;
 * BaseFragment.getApplication casts to this class to reach it.
 */
package com.velrivex.activity.base;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.util.Log;

import com.alibaba.sdk.android.AlibabaSDK;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.User;
import com.velrivex.activity.receiver.NetReceiver;
import com.taobao.tae.sdk.callback.InitResultCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;

public class BaseApplication extends Application {

    /**
     * False until onCreate finds isLogin equal to 1 or setLogging changes it.
     */
    private boolean isLogging;
    /**
     * Null unless a saved login was restored in onCreate or setUser was called.
     */
    private User user;
    /**
     * Null until setPhoto is called; the list passed in is stored as the same object, so the
     * caller and this field share it.
     */
    private ArrayList<Bitmap> photo;

    /**
     * Created with the application object and registered in onCreate for connectivity-change
     * broadcasts only.
     */
    NetReceiver mReceiver = new NetReceiver();
    IntentFilter mFilter = new IntentFilter();

    @Override
    public void onCreate() {
        Context context = getApplicationContext();
        XGPushManager.registerPush(context);

        /** 打开SDK debug开关 */
        AlibabaSDK.turnOnDebug();

        /** 异步初始化 */
        AlibabaSDK.asyncInit(this, new InitResultCallback() {
            // asyncInit returns at once and both callbacks only log, so the rest of onCreate
            // neither waits for nor depends on the outcome.
            @Override
            public void onSuccess() {
                Log.e("Json", "TaeSDK 初始化成功");
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e("Json", "初始化异常，code = " + code + ", info = " + message);
            }
        });

        // 注册监听广播
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 注册广播接收器
        registerReceiver(mReceiver, mFilter);
        super.onCreate();
        // Only an exact stored value of 1 counts as logged in; any other value leaves isLogging
        // false and user null.
        if (SharedPrefrencesTool.getInt(this, "isLogin") == 1) {
            isLogging = true;
            User u = new User();
            u.setBabyID(SharedPrefrencesTool.getString(this, "id"));
            u.setBabyName(SharedPrefrencesTool.getString(this, "name"));
            u.setBabyIcon(SharedPrefrencesTool.getString(this, "icon"));
            u.setBabyTyte(SharedPrefrencesTool.getString(this, "type"));
            u.setBabyBirthday(SharedPrefrencesTool.getString(this, "birthday"));
            u.setBabySex(SharedPrefrencesTool.getString(this, "gender"));

            u.setBabyID_C(SharedPrefrencesTool.getString(this, "id_c"));
            u.setBabyVIP(SharedPrefrencesTool.getString(this, "vip"));
            u.setBabyVIP_Time(SharedPrefrencesTool.getString(this, "vip_time"));
            // Removes every 市 and 县 character anywhere in the stored city, not only a trailing
            // one, e.g. "X市" becomes "X".
            String city = SharedPrefrencesTool.getString(this, "city").replace("市", "").replace("县", "");
            u.setBabyCity(city);

            u.setBabyJifen(SharedPrefrencesTool.getString(this, "baby_jifen"));
            u.setMonths_age(SharedPrefrencesTool.getString(this, "months_age"));
            // These literal keys equal CodeConstant.ACCOUNT_KEY and PASSWORD_KEY, so values saved
            // under those constants are read back here.
            u.setBabyAccount(SharedPrefrencesTool.getString(this, "ACCOUNT_KEY"));
            u.setBabyPassword(SharedPrefrencesTool.getString(this, "PASSWORD_KEY"));
            u.setCode(SharedPrefrencesTool.getString(this, "Code"));
            // The field is set only after every value has been filled in, so getLoginUser never
            // sees a half-built User.
            user = u;
        }
    }

    public boolean isLogging() {
        return isLogging;
    }

    public void setLogging(boolean isLogging) {
        this.isLogging = isLogging;
    }

    /**
     * Returns null when no login was restored and setUser was never called.
     */
    public User getLoginUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<Bitmap> getPhoto() {
        return photo;
    }

    public void setPhoto(ArrayList<Bitmap> photo) {
        this.photo = photo;
    }
}
