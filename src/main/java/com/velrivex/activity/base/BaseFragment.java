/*
 * Gives fragments toast and loading-dialog helpers like BaseActivity's, plus typed access to the
 * BaseApplication session. Each helper calls getActivity(), so they work only while the fragment
 * is attached.
 */
package com.velrivex.activity.base;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.velrivex.activity.view.CustomProgressDialog;

public class BaseFragment extends Fragment {

    private CustomProgressDialog dialog;

    protected void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected BaseApplication getApplication() {
        return (BaseApplication) getActivity().getApplication();
    }

    protected void showLodingDialog(String msg) {
        // As in BaseActivity, each call replaces the earlier dialog held in the field.
        dialog = new CustomProgressDialog(getActivity(), msg);
        dialog.show();
    }

    protected void dismissLodingDialog() {
        if (dialog != null) {
            dialog.onDestroy();
            dialog.dismiss();
        }
    }
}
