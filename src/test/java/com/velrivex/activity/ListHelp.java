package com.velrivex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** What the tests of issue 9 do with XListViews and pickers, as a user would. */
public final class ListHelp {

    private ListHelp() {
    }

    /** The data rows of an XListView (its header and footer rows left out). */
    public static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Data row i as the list draws it. */
    public static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** Taps the "load more" footer. */
    public static void loadMore(ListView list) {
        ListAdapter a = list.getAdapter();
        ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    /** Taps data row i of a list that handles item clicks. */
    public static void click(ListView list, int i) {
        int p = i + list.getHeaderViewsCount();
        list.performItemClick(row(list, i), p, p);
    }

    /** Picks item `which` of the action sheet shown last. */
    public static void pickSheet(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((LinearLayout) d.findViewById(R.id.action_sheet_content)).getChildAt(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the picker dialog shown last (its preset value) with its button. */
    public static void confirm(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The button at the foot of a detail screen, which the layout wires to myClick. */
    public static View joinButton(Activity a) {
        ViewGroup page = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return page.getChildAt(page.getChildCount() - 1);
    }
}
