/*
 * Inflates the course layout and looks up its grid view; it sends no request, and update ignores
 * every reply it is given.
 */
package com.velrivex.activity.activity;

import android.os.Bundle;

import com.velrivex.activity.R;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.view.CustomGridView;

public class CourseActivity extends BaseActivity {
    
    private CustomGridView courseView;//课程
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initv();
    }
    
    private void initv() {
        setContentView(R.layout.activity_course);
        //课程的GridView
        courseView = (CustomGridView) findViewById(R.id.course_gridview);
    }
    
    @Override
    public void update(String json, String url) {
    }
    
}
