/*
 * Shows the signed-in user's profile panel, with a city label, the baby's picture, name and
 * birthday, and counts of messages, fans and followed users, and sends taps on its rows to other
 * screens. onCreateView inflates the layout, binds the views and wires the listeners, and onResume
 * refreshes everything each time the fragment is shown. When logged in, the picture comes from the
 * cached User or is downloaded on an AsyncTask and stored back on the application's user. The
 * counts are posted by getNum, handed to mHandler as a Message, and parsed on the main thread.
 * Both login branches call the login-succeed listener taken from the hosting HomeActivity.
 */
package com.velrivex.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.activity.CZGZActivity;
import com.velrivex.activity.CePingRecordActivity;
import com.velrivex.activity.InviteCodeActivity;
import com.velrivex.activity.R;
import com.velrivex.activity.UpdatePassWordActivity;
import com.velrivex.activity.activity.AttentionListActivity;
import com.velrivex.activity.activity.HomeActivity;
import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.activity.MsgActivity;
import com.velrivex.activity.activity.MyDynamicActivity;
import com.velrivex.activity.activity.OpinionActivity;
import com.velrivex.activity.activity.SettingsActivity;
import com.velrivex.activity.activity.TTZJActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.base.BaseFragment;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.User;
import com.velrivex.activity.inter.ILoginSucceedListener;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.MainDrawerHelper;
import com.velrivex.activity.util.ToolImage;
import com.velrivex.activity.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseFragment {

    /**
     * Message code that getNum's success callback sends and mHandler matches.
     */
    private static final int MSG_GET_USER_INFO = 0x01;

    /**
     * The three counts hold the strings from the last parse; if a later parse throws, they keep
     * their earlier values (null before any success).
     */
    private String msgNum;

    private String fansNum;

    private String concernNum;

    private View rootView;

    private BaseApplication app;

    private CircleImageView babyFaceImageView;

    private TextView babyNameTextView;

    private TextView babyAgeTextView;

    private TextView msgTextView;

    private TextView fansTextView;

    private TextView concernTextView;

    /**
     * Fetched from the hosting HomeActivity on every onResume and called right away.
     */
    private ILoginSucceedListener mSucceedListener;

    private ImageLoader universalimageloader;

    private boolean falg;
    
    /**
     * City label at the top, filled in onResume.
     */
    private TextView tv_title_city;
    private ImageView main_home_page_persion;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_me, container, false);
        universalimageloader = ToolImage.initImageLoader(getActivity());
        tv_title_city = (TextView) rootView.findViewById(R.id.tv_title_city);
        app = getApplication();
        main_home_page_persion = (ImageView)rootView.findViewById(R.id.main_home_page_person);
        // Opens the side drawer only if a listener has been registered with MainDrawerHelper;
        // otherwise the tap does nothing.
        main_home_page_persion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(MainDrawerHelper.getMainDrawerListener() != null){
					MainDrawerHelper.getMainDrawerListener().showDrawer(true);
				}
				
			}
		});
        // initView must run before initEvent, because initEvent sets a listener on
        // babyFaceImageView, which would still be null.
        initView();
        initEvent();
		return rootView;
	}

	/**
	 * Caches the views looked up by id; needs rootView to be inflated already.
	 */
	private void initView() {
	    babyFaceImageView = (CircleImageView) rootView.findViewById(R.id.mefragment_babyface_image);   
        babyNameTextView = (TextView) rootView.findViewById(R.id.mefragment_babyname_text);  
        babyAgeTextView = (TextView) rootView.findViewById(R.id.mefragment_babyage_text);  
        msgTextView = (TextView) rootView.findViewById(R.id.mefragment_msg_text);  
        fansTextView = (TextView) rootView.findViewById(R.id.mefragment_fans_text);  
        concernTextView = (TextView) rootView.findViewById(R.id.mefragment_attention_text);  
    }
    
    /**
     * Most rows share mClickListener, which checks login state and then dispatches by view id; the
     * growth-record row has its own listener, so it opens CZGZActivity even when logged out.
     */
    private void initEvent() {
        babyFaceImageView.setOnClickListener(mClickListener);
        rootView.findViewById(R.id.mefragment_dynamic_layout).setOnClickListener(mClickListener);//我的动态
        rootView.findViewById(R.id.mefragment_opinion_layout).setOnClickListener(mClickListener);//意见反馈
        rootView.findViewById(R.id.mefragment_us_layout).setOnClickListener(mClickListener);//TT之家
        rootView.findViewById(R.id.mefragment_settings_layout).setOnClickListener(mClickListener);//设置
        rootView.findViewById(R.id.mefragment_fans_layout).setOnClickListener(mClickListener);//粉丝
        rootView.findViewById(R.id.mefragment_msg_layout).setOnClickListener(mClickListener);//消息
        rootView.findViewById(R.id.mefragment_attention_layout).setOnClickListener(mClickListener);//关注
        rootView.findViewById(R.id.mefragment_lamajie_layout).setOnClickListener(mClickListener);//下载啦妈节
        rootView.findViewById(R.id.mefragment_assessment_layout).setOnClickListener(mClickListener);//我的测评
        rootView.findViewById(R.id.mefragment_activation_layout).setOnClickListener(mClickListener);//激活码激活
        rootView.findViewById(R.id.mefragment_czgz_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),CZGZActivity.class));
				
			}
		});
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // City priority: GPS city saved in preferences, then the logged-in baby's city, then the
        // nationwide label; e.g. no saved GPS city and logged in with baby city "X" shows "X".
        if (!TextUtils.isEmpty(SharedPrefrencesTool.getString(getActivity(), "GPS_CITY_KEY"))) {
			tv_title_city.setText(SharedPrefrencesTool.getString(getActivity(), "GPS_CITY_KEY"));// 显示具体城市名称
		} else if (app.isLogging()) {
			tv_title_city.setText(app.getLoginUser().getBabyCity());
		} else {
			tv_title_city.setText("全国");
		}
		SharedPrefrencesTool.getInt(getActivity(), "isLogin");
		System.out.println("--------------->>>" + falg);
        if (app.isLogging()) {
            // The cast requires the host to be HomeActivity; any other host throws
            // ClassCastException.
            HomeActivity activity = (HomeActivity)getActivity();
            mSucceedListener = activity.getLoginSucceedListener();
            mSucceedListener.succeed();
            
            // Final so the anonymous AsyncTask can capture it and write the downloaded bitmap
            // back.
            final User baby = app.getLoginUser();
            // Reusing the cached bitmap avoids downloading the picture on every resume.
            if (baby.getBabyface() != null) {
                babyFaceImageView.setImageBitmap(baby.getBabyface());
            } else {
                // Placeholder shown until the download finishes.
                babyFaceImageView.setImageDrawable(getResources().getDrawable(R.drawable.jiazai2));
                new AsyncTask<Void, Void, Bitmap>(){
                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        // Stays null if the icon URL is malformed or the download throws; the
                        // exception is printed and null reaches onPostExecute.
                        Bitmap bm = null;
                        try {
                            URL url = new URL(baby.getBabyIcon());  
                            bm = HttpRequestBase.downloadImage(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return bm;
                    }
                    @Override
                    protected void onPostExecute(Bitmap result) {
                        // Runs on the main thread. A null result clears the image and stores null
                        // on the user, so the next resume tries the download again.
                        babyFaceImageView.setImageBitmap(result);
                        baby.setBabyface(result);
                        // Writing the user back keeps the bitmap cached for later resumes.
                        app.setUser(baby);
                    }           
                }.execute();
            }
            babyNameTextView.setText(baby.getBabyName());
            babyAgeTextView.setText("宝宝生日："+baby.getBabyBirthday());      
            // Counts are requested again on every resume while logged in.
            getNum();
        } else {
            // Logged out: fields are cleared and the app logo replaces the picture.
            babyNameTextView.setText("未登录");
            babyAgeTextView.setText("");
            babyFaceImageView.setImageResource(R.drawable.logo);          
            msgTextView.setText("");
            fansTextView.setText("");
            concernTextView.setText("");
            HomeActivity activity = (HomeActivity)getActivity();
            mSucceedListener = activity.getLoginSucceedListener();
            mSucceedListener.succeed();
        } 
    }

    /**
     * Logged in, the tapped view's id picks the target screen. The fan and follow lists share
     * AttentionListActivity, which receives the endpoint under URL_KEY and the title under ID_KEY.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (app.isLogging()) {
                switch (v.getId()) {
                    case R.id.mefragment_babyface_image:
                        // Tapping the picture opens SettingsActivity; the settings row below opens
                        // UpdatePassWordActivity instead.
                        startActivity(new Intent(getActivity(),SettingsActivity.class));
                        break;              
                    case R.id.mefragment_fans_layout:
                        Intent fansIntent = new Intent(getActivity(), AttentionListActivity.class);
                        fansIntent.putExtra("URL_KEY", "http://service.edu-app.example/service.asmx/Get_User_Fans");
                        fansIntent.putExtra("ID_KEY", "我的粉丝");
                        getActivity().startActivity(fansIntent);
                        break;
                    case R.id.mefragment_attention_layout:
                        Intent attentionIntent = new Intent(getActivity(), AttentionListActivity.class);
                        attentionIntent.putExtra("URL_KEY", "http://service.edu-app.example/service.asmx/Get_User_Concern");
                        attentionIntent.putExtra("ID_KEY", "我的关注");
                        getActivity().startActivity(attentionIntent);
                        break;
                    case R.id.mefragment_msg_layout:
                        Intent msgIntent = new Intent(getActivity(), MsgActivity.class);
                        getActivity().startActivity(msgIntent);
                        break;
                    case R.id.mefragment_dynamic_layout://我的动态
                        Intent dynamicIntent = new Intent(getActivity(), MyDynamicActivity.class);
                        getActivity().startActivity(dynamicIntent);
                        break;
                    case R.id.mefragment_assessment_layout://我的测评
                    	startActivity(new Intent(getActivity(), CePingRecordActivity.class));
                    	break;
                    case R.id.mefragment_activation_layout:
                    	startActivity(new Intent(getActivity(),InviteCodeActivity.class));//跳转到激活邀请码
                    	break;
                    case R.id.mefragment_opinion_layout://意见反馈
                    	getActivity().startActivity(new Intent(getActivity(),OpinionActivity.class));
                        break; 
                    case R.id.mefragment_settings_layout://设置
                    	getActivity().startActivity(new Intent(getActivity(),UpdatePassWordActivity.class));
                        break;
                    case R.id.mefragment_us_layout://TT之家
                    	getActivity().startActivity(new Intent(getActivity(),TTZJActivity.class));
                        break;
                    case R.id.mefragment_lamajie_layout://下载啦妈节APP
                        // ACTION_VIEW with a web URI lets the system choose a browser; the same
                        // intent is built in the logged-out branch, so this row works without
                        // login.
                        Intent intent= new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse("http://www.edu-app.example/AppCode/DownLaMa");
                        intent.setData(content_url);
                        startActivity(intent);
                        break;                    
                    default:
                        break;
                }
            } else {//未登录点击
                // Logged out, every row except the download row goes to LoginActivity.
                if(v.getId() == R.id.mefragment_lamajie_layout){//下载啦妈节APP
                    Intent intent= new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://www.edu-app.example/AppCode/DownLaMa");
                    intent.setData(content_url);
                    startActivity(intent);
                }else{
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        }
    };

    /**
     * Created with the fragment on the main thread, so handleMessage runs on the UI thread, where
     * the TextViews may be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_USER_INFO:
                    String json = msg.obj.toString();
                    // A non-null result means the server reported an error; it is shown as a toast
                    // and the counts are left untouched.
                    String str = JSONUtils.getErrorMsg(json);
                    if (str != null) {                    
                        showToast(str);
                        return;
                    }  
                    try {
                        // The body is expected to be a JSON array whose first object carries the
                        // three count fields.
                        JSONObject jsonObject = new JSONArray(json).getJSONObject(0);
                        msgNum = jsonObject.getString("msg_unchecked");
                        fansNum = jsonObject.getString("fans_num");
                        concernNum = jsonObject.getString("my_concern");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }   
                    // Runs after the catch, so a parse failure shows the previously held values.
                    msgTextView.setText(msgNum);
                    fansTextView.setText(fansNum);
                    concernTextView.setText(concernNum);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends the stored user id as form field u. Success forwards the raw body to mHandler; failure
     * is ignored, so the counts keep their current text.
     */
    private void getNum() {
        String mU = SharedPrefrencesTool.getString(getActivity(), "UID_KEY");
        String params = "u=" + mU;
        HttpHelper.post("http://service.edu-app.example/service.asmx/Get_List_User_Info", params, new DataCallBack() {
            @Override
            public void onSuccessful(String content) {
                Message msg = new Message();
                msg.what = MSG_GET_USER_INFO;
                msg.obj = content;
                // Logs the whole response body under an empty tag.
                Log.e("", content);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

}
