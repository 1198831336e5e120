/*
 * Opens two screens directly through Robolectric, because no other screen leads to them, and
 * checks one tap on each. On the VIP screen the recharge area must show the screen's own MyDialog.
 * On the mom activities screen the back text must finish the activity.
 */
package com.velrivex.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Screens that no screen of the app starts, started by their intent: VIP service and mom activities. */
public class OrphanScreensTest extends AppTest {

    @Test
    public void vipServiceOpensTheRechargeDialog() {
        Activity vip = Robolectric.buildActivity(VIPServiceActivity.class).setup().get();
        vip.findViewById(R.id.lin_vip_chongzhi).performClick();
        // getLatestDialog returns the most recent dialog shown, which here is the one the recharge
        // click opened.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof VIPServiceActivity.MyDialog);
        assertTrue(d.isShowing());
    }

    @Test
    public void momActivitiesCloseWithBack() {
        Activity mom = Robolectric.buildActivity(MomActivityActivity.class).setup().get();
        mom.findViewById(R.id.momactivity_back_text).performClick();
        assertTrue(mom.isFinishing());
    }
}
