package com.velrivex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.velrivex.activity.AppTest;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.db.SharedPrefrencesTool;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

    @Test
    public void rightPasswordLogsIn() throws Exception {
        account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("豆豆", SharedPrefrencesTool.getString(c, "name"));
        assertFalse(SharedPrefrencesTool.getString(c, "UID_KEY").isEmpty());
        assertEquals(true, ((BaseApplication) c).isLogging());
    }
}
