/*
 * Shows the details of one Insure passed in the intent under "CLASS_KEY": its name, company, sort,
 * age, term and target group, a text area switched by three image tabs, and a grid of
 * commissioners. onCreate reads the extra before initView, because initView fills every view from
 * it. A tab click first marks that tab selected and then shows the characteristic, range or notice
 * text. After layout, each tab's height is set to a third of the first tab's width.
 */
package com.velrivex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.CommissionerListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.info.Commissioner;
import com.velrivex.activity.info.Insure;
import com.velrivex.activity.inter.ISetViewSizeListener;
import com.velrivex.activity.util.MySetViewSizeTool;
import com.velrivex.activity.view.CustomGridView;

import java.util.ArrayList;
import java.util.List;

public class InsuranceDetails2Activity extends BaseActivity {
    private static final int MSG_NSURANCE = 1;
    private TextView sortTextView;
    /**
     * Handles the back image, the weixin text and the homepage text. The homepage opens
     * WebActivity with i_web under "URL_KEY" only when i_web is not the empty string.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.insuredatails_back_image:
                    finish();
                    break;
                case R.id.insuredatails_weixin_text:
                    startActivity(new Intent(InsuranceDetails2Activity.this, StartAPPActivity.class));
                    break;
                case R.id.insuredatails_gohomepage_text:
                    if (!"".equals(insure.getI_web())) {
                        Intent intent = new Intent(InsuranceDetails2Activity.this, WebActivity.class);
                        intent.putExtra("URL_KEY", insure.getI_web());
                        startActivity(intent);
                    }
                    break;

            }
        }
    };
    private CustomGridView mGridView;
    private List<Commissioner> commissioners;
    private CommissionerListAdapter mAdapter;
    private TextView nameTextView;
    private TextView companyTextView;
    private TextView ageTextView;
    private TextView yearTextView;
    private TextView personTextView;
    private TextView mWeixinTextView;
    private TextView mMessageTextView;
    private Insure insure;

    private String id;

    private ISetViewSizeListener mSetViewSizeListener;
    private List<ImageView> mTabList;
    private View.OnClickListener mTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The selection is updated before the text, so the highlighted tab and the shown text
            // change together.
            setTab(v);
            switch (v.getId()) {
                case R.id.insurance_details_btn1:
                    mMessageTextView.setText(insure.getI_characteristic());
                    break;
                case R.id.insurance_details_btn2:
                    mMessageTextView.setText(insure.getI_range());
                    break;
                case R.id.insurance_details_btn3:
                    mMessageTextView.setText(insure.getI_notice());
                    break;
                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_details);
        Intent intent = getIntent();
        // The intent must carry extras holding a Serializable Insure under "CLASS_KEY"; initView
        // dereferences insure on its first line.
        insure = (Insure) intent.getExtras().getSerializable("CLASS_KEY");
        initView();
    }

    private void initView() {
        nameTextView = (TextView) findViewById(R.id.insuredatails_insurename_text);
        nameTextView.setText(insure.getI_name());

        companyTextView = (TextView) findViewById(R.id.insuredatails_company_text);
        companyTextView.setText(insure.getI_company_name());

        sortTextView = (TextView) findViewById(R.id.insuredatails_typedef_text);
        sortTextView.setText(insure.getSort());

        ageTextView = (TextView) findViewById(R.id.insuredatails_age_text);
        ageTextView.setText(insure.getI_age());

        yearTextView = (TextView) findViewById(R.id.insuredatails_deadline_text);
        yearTextView.setText(insure.getI_year());

        personTextView = (TextView) findViewById(R.id.insuredatails_crowd_text);
        personTextView.setText(insure.getI_person());


        mWeixinTextView = (TextView) findViewById(R.id.insuredatails_weixin_text);
        mWeixinTextView.setOnClickListener(mClickListener);

        mTabList = new ArrayList<ImageView>();
        mTabList.add((ImageView) findViewById(R.id.insurance_details_btn1));
        mTabList.add((ImageView) findViewById(R.id.insurance_details_btn2));
        mTabList.add((ImageView) findViewById(R.id.insurance_details_btn3));

        // The posted runnable runs after initView returns, so mSetViewSizeListener, which is
        // assigned below, is set by the time it reads it.
        setImageSize(mTabList.get(0));
        setTab(mTabList.get(0));
        for (ImageView tab : mTabList) {
            tab.setOnClickListener(mTabClickListener);
        }
        mSetViewSizeListener = new ISetViewSizeListener() {

            @Override
            public void setImageSize(int id, int w) {
                // Every tab gets the same size, e.g. w=300 gives h=100 for all three.
                int h = w / 3;
                for (ImageView tab : mTabList) {
                    MySetViewSizeTool.setViewHeighe(tab, h, w);
                }
            }
        };

        mMessageTextView = (TextView) findViewById(R.id.insuredatails_message_text);

        // Starts with the characteristic text to match the first tab, which setTab has already
        // selected.
        mMessageTextView.setText(insure.getI_characteristic());

        findViewById(R.id.insuredatails_gohomepage_text).setOnClickListener(mClickListener);
        findViewById(R.id.insuredatails_back_image).setOnClickListener(mClickListener);


        mGridView = (CustomGridView) findViewById(R.id.insuredatails_commissioner_gridview);
        mGridView.setFocusable(false);
        // A null commissioner list is replaced with an empty one, so the adapter always receives a
        // list.
        commissioners = insure.getCommissioners() != null ? insure.getCommissioners() : new ArrayList<Commissioner>();
        mAdapter = new CommissionerListAdapter(commissioners, this);
        mGridView.setAdapter(mAdapter);


    }

    private void setImageSize(View view) {
        view.post(new Runnable() {

            @Override
            public void run() {
                // The width is read inside the posted runnable because before layout getWidth
                // returns 0. It always measures the first tab, whichever view was passed.
                int w = mTabList.get(0).getWidth();
                mSetViewSizeListener.setImageSize(view.getId(), w);
            }
        });
    }

    /**
     * Clears every tab, then selects the one matching v's id; an unknown id leaves no tab
     * selected.
     */
    private void setTab(View v) {
        for (ImageView tab : mTabList) {
            tab.setSelected(false);
        }
        switch (v.getId()) {
            case R.id.insurance_details_btn1:
                mTabList.get(0).setSelected(true);
                break;
            case R.id.insurance_details_btn2:
                mTabList.get(1).setSelected(true);
                break;
            case R.id.insurance_details_btn3:
                mTabList.get(2).setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void update(String result, String request) {
        request.equals("http://service.kidsapp.example/service.asmx/Show_Nsurance");
    }

}
