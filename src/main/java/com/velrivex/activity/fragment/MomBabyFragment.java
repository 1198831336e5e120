/*
 * Shows two child pages in a ViewPager, switched either by swiping or by a two-button RadioGroup,
 * with each control kept in step with the other. The page change listener checks the matching
 * button, and the group's listener moves the pager and recolours both buttons. onResume fills the
 * title city from a saved GPS value, then from the logged-in user's baby city, and falls back to
 * the label "全国". The person icon opens the drawer through MainDrawerHelper when a drawer listener
 * is registered.
 */
package com.velrivex.activity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.base.BaseFragment;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.inter.IChangeCity;
import com.velrivex.activity.util.MainDrawerHelper;

public class MomBabyFragment extends BaseFragment {
    private TextView tv_title_city;
    ViewPager vp;
    FragmentManager fManager;
    private ImageView main_home_page_person;
    private BaseApplication app;
    private RadioGroup rg_xuanxiang;
    private RadioButton mButtonMyhd;
    private RadioButton mButtonMybz;

    /**
     * Set only through setOnCityChangedListenr.
     */
    IChangeCity changeCity;

    @Override
    public void onResume() {
        super.onResume();
        super.onResume();
        // A non-empty saved GPS city takes precedence over the login state. An empty or missing
        // value falls through to the branch below.
        if (!TextUtils.isEmpty(SharedPrefrencesTool.getString(getActivity(),
                "GPS_CITY_KEY")))
            tv_title_city.setText(SharedPrefrencesTool.getString(getActivity(),
                    "GPS_CITY_KEY"));
        else {
            // app is assigned in onCreateView, which the fragment lifecycle runs before onResume.
            if (app.isLogging())
                tv_title_city.setText(app.getLoginUser().getBabyCity());
            else
                tv_title_city.setText("全国");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mob_baby, container, false);
        app = getApplication();
        main_home_page_person = (ImageView) rootView.findViewById(R.id.main_home_page_person);
        main_home_page_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no drawer listener is registered, the click does nothing.
                if (MainDrawerHelper.getMainDrawerListener() != null) {
                    MainDrawerHelper.getMainDrawerListener().showDrawer(true);
                }
            }
        });
        tv_title_city = (TextView) rootView.findViewById(R.id.tv_title_city);

        vp = (ViewPager) rootView.findViewById(R.id.vp_hotmam);
        // The child manager keeps the two pages owned by this fragment rather than by the host
        // activity.
        fManager = getChildFragmentManager();
        rg_xuanxiang = (RadioGroup) rootView.findViewById(R.id.rg_xuanxiang);
        mButtonMyhd = (RadioButton)rootView.findViewById(R.id.btn_myhd);
        mButtonMybz = (RadioButton)rootView.findViewById(R.id.btn_mybz);
        vp.setAdapter(new MyAdapter(fManager));
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override public void onPageScrollStateChanged(int arg0){
            }
            @Override public void onPageScrolled(int arg0,float arg1,int arg2){
            }
            // Page 0 pairs with btn_mybz and page 1 with btn_myhd. The button for the shown page
            // takes the highlight colour and the other turns white.
            @Override public void onPageSelected(int arg0){
                switch(arg0){
                    case 0:
                        rg_xuanxiang.check(R.id.btn_mybz);
                        mButtonMyhd.setTextColor(Color.WHITE);
                        mButtonMybz.setTextColor(Color.argb(255, 255, 122, 162));
                        break;
                    case 1:
                        rg_xuanxiang.check(R.id.btn_myhd);
                        mButtonMybz.setTextColor(Color.WHITE);
                        mButtonMyhd.setTextColor(Color.argb(255, 255, 122, 162));
                        break;
                }
            }
        });
        // Checking a button moves the pager, which fires onPageSelected, which checks the same
        // button again. The exchange ends because each side is then asked for a value it already
        // holds.
        rg_xuanxiang.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                group.check(checkedId);
                switch (checkedId) {
                    case R.id.btn_myhd:
                        // The indexes here must match the ones in onPageSelected and in
                        // MyAdapter.getItem, or the buttons and pages would disagree.
                        vp.setCurrentItem(1);
                        mButtonMybz.setTextColor(Color.WHITE);
                        mButtonMyhd.setTextColor(Color.argb(255, 255, 122, 162));
                        break;
                    case R.id.btn_mybz:
                        vp.setCurrentItem(0);
                        mButtonMyhd.setTextColor(Color.WHITE);
                        mButtonMybz.setTextColor(Color.argb(255, 255, 122, 162));
                        break;
                }
            }
        });

        return rootView;
    }

    /**
     * 城市选择监听
     *
     * @param changeCity
     */
    public void setOnCityChangedListenr(IChangeCity changeCity) {
        this.changeCity = changeCity;
    }

    /**
     * FragmentPagerAdapter calls getItem only for a position that has no fragment yet in the
     * manager. getCount keeps positions to 0 and 1, so the null default in getItem is never
     * returned.
     */
    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int arg0) {
            Fragment fragment = null;
            switch (arg0) {
                case 0:
                    fragment = new MomBabyQZFragment();
                    break;
                case 1:
                    fragment = new MomBabyBXFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
