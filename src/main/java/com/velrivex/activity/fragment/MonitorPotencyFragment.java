/*
 * Shows a set of buttons that either open informational dialogs or start other activities.
 * onCreateView inflates the layout, attaches one shared click listener to nine buttons, and stores
 * the application object that the listener reads later. The listener switches on the clicked
 * view's id. The capacity button picks one of two activities by the application's login state, the
 * stamina button starts an activity directly, and the other buttons each call a show*Dialog
 * method. Those methods build a MyDialog around a layout, show it, and share the single dialog
 * field with their close buttons.
 */
package com.velrivex.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.velrivex.activity.R;
import com.velrivex.activity.StaminaActivity;
import com.velrivex.activity.StartCePingActivity;
import com.velrivex.activity.activity.CapacityActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.base.BaseFragment;

public class MonitorPotencyFragment extends BaseFragment {
	private Button mbtnRzzn, mbtnYdzn, mbtnJxzn, mbtnYyzn, mbtnShzn,
			mbtnTncp, mbtnSgcp, mbtnGoTGCP;

	private View rootView;
	private Context mContext;
	BaseApplication app;
	private Dialog dialog;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_potency, container, false);

		// All nine buttons share mClickListener, which tells them apart by view id. A button id
		// added here needs a matching case there, or its click falls to default and does nothing.
		rootView.findViewById(R.id.btn_rzzn).setOnClickListener(mClickListener);

		rootView.findViewById(R.id.btn_ydzn).setOnClickListener(mClickListener);

		rootView.findViewById(R.id.btn_jxzn).setOnClickListener(mClickListener);

		rootView.findViewById(R.id.btn_yyzn).setOnClickListener(mClickListener);

		rootView.findViewById(R.id.btn_shzn).setOnClickListener(mClickListener);

		rootView.findViewById(R.id.btn_sgcp).setOnClickListener(mClickListener);

		rootView.findViewById(R.id.btn_tzcp).setOnClickListener(mClickListener);

		rootView.findViewById(R.id.btn_TGCP).setOnClickListener(mClickListener);

		rootView.findViewById(R.id.btn_go_capacity).setOnClickListener(
				mClickListener);

		mContext = getActivity();
		// Assigned before the view is returned, and no click can arrive until that view is on
		// screen, so the listener always finds app set.
		app = getApplication();

		return rootView;
	}

	/**
	 * Built as a field initializer, so it already exists when onCreateView hands it to the
	 * buttons.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.btn_go_capacity:
				// Logged-in users go to StartCePingActivity with their stored user id. Everyone
				// else goes to CapacityActivity with no extras.
				if (app.isLogging()) {
					Intent intent = new Intent(getActivity(),
							StartCePingActivity.class);
					// The id is read from the default SharedPreferences under UID_KEY and falls
					// back to an empty string when nothing is stored there.
					String id = PreferenceManager
							.getDefaultSharedPreferences(getActivity())
							.getString("UID_KEY", "");
					intent.putExtra("id", id);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							CapacityActivity.class);
					startActivity(intent);
				}

				break;
			case R.id.btn_rzzn:
				showRzznDialog();
				break;
			case R.id.btn_ydzn:
				showYdznDialog();
				break;
			case R.id.btn_jxzn:
				showJxznDialog();
				break;
			case R.id.btn_yyzn:
				showYyznDialog();
				break;
			case R.id.btn_shzn:
				showShznDialog();
				break;
			case R.id.btn_TGCP:
				// Unlike most neighbouring cases, this one opens an activity instead of a dialog.
				Intent intent = new Intent(getActivity(), StaminaActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_sgcp:
				showSgcpDialog();
				break;
			case R.id.btn_tzcp:
				showTzcpDialog();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Every show*Dialog method follows the same pattern: inflate a layout, wrap it in
	 * MyDialog with R.style.dialog, and show it. The dialog field holds only the latest dialog.
	 * The close listener reads that field when clicked, so it acts on the most recently created
	 * dialog.
	 */
	private void showRzznDialog() {
		// The layout is inflated with no parent because MyDialog sets it as the dialog's whole
		// content view. The btn_know button inside it is the only control wired here.
		LayoutInflater inflater = getLayoutInflater(getArguments());
		View layout = inflater.inflate(R.layout.dialog_activity, null);

		Button btlNo = (Button) layout.findViewById(R.id.btn_know);

		dialog = new MyDialog(getActivity(), layout, R.style.dialog);
		dialog.show();

		btlNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Because of the isShowing check, a second tap, or a tap after the dialog was
				// dismissed another way, does nothing.
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
	}

	private void showYdznDialog() {
		LayoutInflater inflater = getLayoutInflater(getArguments());
		View layout = inflater.inflate(R.layout.dialog_activity_ydzn, null);

		Button btlNo = (Button) layout.findViewById(R.id.btn_know);

		dialog = new MyDialog(getActivity(), layout, R.style.dialog);
		dialog.show();

		btlNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
	}

	private void showYyznDialog() {
		LayoutInflater inflater = getLayoutInflater(getArguments());
		View layout = inflater.inflate(R.layout.dialog_activity_yyzn, null);

		Button btlNo = (Button) layout.findViewById(R.id.btn_know);

		dialog = new MyDialog(getActivity(), layout, R.style.dialog);
		dialog.show();

		btlNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
	}

	private void showJxznDialog() {
		LayoutInflater inflater = getLayoutInflater(getArguments());
		View layout = inflater.inflate(R.layout.dialog_activity_jxzn, null);

		Button btlNo = (Button) layout.findViewById(R.id.btn_know);

		dialog = new MyDialog(getActivity(), layout, R.style.dialog);
		dialog.show();

		btlNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
	}

	private void showShznDialog() {
		LayoutInflater inflater = getLayoutInflater(getArguments());
		View layout = inflater.inflate(R.layout.dialog_activity_shzn, null);

		Button btlNo = (Button) layout.findViewById(R.id.btn_know);

		dialog = new MyDialog(getActivity(), layout, R.style.dialog);
		dialog.show();

		btlNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
	}

	private void showTncpDialog() {
		LayoutInflater inflater = getLayoutInflater(getArguments());
		View layout = inflater.inflate(R.layout.dialog_activity_tgcp, null);

		Button btlNo = (Button) layout.findViewById(R.id.btn_know);

		dialog = new MyDialog(getActivity(), layout, R.style.dialog);
		dialog.show();

		btlNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
	}

	private void showSgcpDialog() {
		LayoutInflater inflater = getLayoutInflater(getArguments());
		View layout = inflater.inflate(R.layout.dialog_activity_sgcp, null);

		Button btlNo = (Button) layout.findViewById(R.id.btn_know);

		dialog = new MyDialog(getActivity(), layout, R.style.dialog);
		dialog.show();

		btlNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
	}

	private void showTzcpDialog() {
		LayoutInflater inflater = getLayoutInflater(getArguments());
		View layout = inflater.inflate(R.layout.dialog_activity_tgcp, null);

		Button btlNo = (Button) layout.findViewById(R.id.btn_know);

		dialog = new MyDialog(getActivity(), layout, R.style.dialog);
		dialog.show();

		btlNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
	}

	/**
	 * An inner Dialog that takes an already inflated view as its content and centres its window on
	 * screen.
	 */
	public class MyDialog extends Dialog {
		private static final int default_width = 160;
		private static final int default_height = 120;

		public MyDialog(Context context, View layout, int style) {
			// Forwards the fixed values 160 and 120 to the full constructor together with the
			// caller's layout and style.
			this(context, default_width, default_height, layout, style);
		}

		public MyDialog(Context context, int width, int height, View
				layout, int style) {

			// The style is passed to Dialog's constructor so that it is in place before
			// setContentView attaches the layout.
			super(context, style);
			setContentView(layout);
			Window window = getWindow();
			// Changing params alone does not move the window. setAttributes writes the centred
			// gravity back so that it takes effect.
			WindowManager.LayoutParams params = window.getAttributes();
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}

	}

}
