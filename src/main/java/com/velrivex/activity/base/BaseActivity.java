/*
 * Base for the app's FragmentActivity screens, giving them shared helpers: a touch while an input
 * has focus hides the soft keyboard, short toasts, one tracked loading dialog, and a popup built
 * from the pop_window layout and centred over a given view's window.
 */
package com.velrivex.activity.base;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.velrivex.activity.R;
import com.velrivex.activity.inter.IUpdateListener;
import com.velrivex.activity.view.CustomProgressDialog;

public abstract class BaseActivity extends FragmentActivity implements IUpdateListener {

    /**
     * Holds only the most recently shown loading dialog, and dismissLodingDialog acts on that one
     * alone.
     */
    private CustomProgressDialog dialog;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isHandle = false;
        // When any view holds focus, the touch is used only to hide the keyboard and
        // super.onTouchEvent is skipped; the returned flag is whatever hideSoftInputFromWindow
        // reports.
        if (getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            isHandle = mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } else {
            isHandle = super.onTouchEvent(event);
        }
        return isHandle;
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showLodingDialog(String msg) {
        // Each call creates a new dialog and overwrites the field, so an earlier dialog that is
        // still showing can no longer be reached by dismissLodingDialog.
        dialog = new CustomProgressDialog(this, msg);
        dialog.show();
    }

    protected void dismissLodingDialog() {
        // Does nothing if no dialog was ever shown; the field keeps the old dialog after
        // dismissal, so a second call dismisses that same dialog again.
        if (dialog != null) {
            dialog.dismiss();
            dialog.onDestroy();
        }
    }


    protected void showPopupWindow(View view) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pop_window, null);
        // The final true makes the popup focusable, so it takes key and touch focus while shown.
        PopupWindow popupWindow = new PopupWindow(contentView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Returning false consumes nothing, so touches still reach the popup's own handling.
        popupWindow.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.touming));
        // The view only supplies the window to show in; the popup is centred in it with zero x and
        // y offsets.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

    }
}
