/*
 * Shows one day's monitoring record for editing: six text values set through picker or input
 * dialogs and three on/off switches, each mirrored in a string field of the fragment. Any edit
 * calls uploading(), which posts every current value at once with the stored user id. The reply
 * goes through mHandler, and only a reply without an error message makes the handler write the
 * same values to the local database under mDate. setDateListener decides whether edits are
 * allowed, and setData fills fields and views from a stored record while the showing flag keeps
 * the resulting switch events from uploading. onCreateView must run first, because onResume,
 * setDateListener and setData all use the views it looks up.
 */
package com.velrivex.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.base.BaseFragment;
import com.velrivex.activity.db.DBManager;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.DateSqlit;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.view.CheckSwitchButton;
import com.dorrolix.pickaddress.ChangeStringDialog;

import java.util.ArrayList;

/**
 * The string fields, not the views, are what uploading() sends and what the handler stores, so
 * each editor writes its field before it calls uploading().
 */
public class MonitorContentFragment extends BaseFragment {
	private View rootView;

	private TextView fushiSortTextView;
	private TextView defecateColorTextView;

	private TextView mealTextView;
	private TextView milkTextView;
	private TextView milkTimeTextView;
	private TextView sleepTextView;

	private CheckSwitchButton directionButton;
	private CheckSwitchButton tunyeButton;
	private CheckSwitchButton isBathButton;

	private View m1View;
	private View m2View;
	private View m3View;
	private BaseApplication app;
	/**
	 * Set by setDateListener; while false, taps on the editable rows do nothing, even for a
	 * logged-in user.
	 */
	private boolean isToday;
	private DBManager dbManager;
	/**
	 * Date under which the handler stores accepted records; it stays null until setDateListener
	 * runs.
	 */
	private String mDate;
	private DateSqlit mPerson;
	// True while a record is being shown, so the switch listeners it fires upload nothing.
	private boolean showing;
	private  Dialog d;
	/**
	 * These all start empty, so an upload made before any edit or setData sends empty values for
	 * every key that was not touched.
	 */
	private String br_direction = "";
	private String tunye = "";
	private String isBath = "";
	private String meal_time = "";
	private String milk_amount = "";
	private String milk_time_m = "";
	private String sleep_time = "";
	private String fushi_sort = "";
	private String defecate_color = "";
	private static final int MSG_RECORD = 1;
	/**
	 * Created without an explicit looper, so it is bound to the looper of the thread that builds
	 * the fragment, and handleMessage runs there rather than inside the HTTP callback.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECORD:
				String json = msg.obj.toString();
				Log.e("Json", json);
				String str = JSONUtils.getErrorMsg(json);
				System.out.println("-------------->>>json" + json);
				// Only store the record locally once the server accepted it; a refusal is shown
				if (str == null) {
					// The record is built from the fields as they are when the reply is handled,
					// not when the request was sent, so an edit made in between is stored along
					// with it.
					DateSqlit person = new DateSqlit();
					person.setDate(mDate);
					person.setDirection(br_direction);
					person.setTunye(tunye);
					person.setIsbath(isBath);
					person.setMealTime(meal_time);
					person.setMilkAmount(milk_amount);
					person.setSleepTime(sleep_time);
					person.setMilkTime(milk_time_m);
					person.setFushiSort(fushi_sort);
					person.setDefecateColor(defecate_color);
					dbManager.addOne(person);
				} else if (getActivity() != null) {
					showToast(str);
				}
				break;

			default:
				break;
			}
		}
	};
 /**
  * Dialog whose window is centered on screen; its content is the layout passed in, and its look
  * comes from the given style.
  */
 public class MyDialog extends Dialog {
		private static final int default_width = 160;
		private static final int default_height = 120;
		
		public MyDialog (Context context, View layout, int style) {
			this (context, default_width, default_height, layout, style);
		}
		public MyDialog (final Context context, int width, int height,
				View layout, int style) {
			super (context, style);
			setContentView(layout);
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_content, container, false);

		// Later callbacks need both: the handler uses dbManager and the click listener uses app.
		dbManager = new DBManager(getActivity());
		app = getApplication();
		// This must run before the view is returned, since onResume and the public setters use the
		// views it looks up.
		initEvent();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// An isLogin value of 1 hides the three views. Otherwise they are shown, and because they
		// share mClickListener but match none of its cases, a tap on one only opens the login
		// screen, and only when app.isLogging() is false.
		if (SharedPrefrencesTool.getInt(getActivity(), "isLogin") == 1) {
			m1View.setVisibility(View.GONE);
			m2View.setVisibility(View.GONE);
			m3View.setVisibility(View.GONE);

		} else {
			m1View.setVisibility(View.VISIBLE);
			m2View.setVisibility(View.VISIBLE);
			m3View.setVisibility(View.VISIBLE);
			
			System.out.println("----------------------->>>1231231");
			// Clearing a switch that was on fires its change listener, which uploads nothing here.
			showing = true;
			// If a listener does fire, it still sets its field to "0"; only the upload is skipped.
			directionButton.setChecked(false);
			tunyeButton.setChecked(false);
			isBathButton.setChecked(false);
			showing = false;

		}
	}

	/**
	 * is controls editing in two places: it enables or disables the switches, and it is kept in
	 * isToday for the row taps. date only affects records stored after later uploads; the views
	 * are not reloaded here.
	 */
	public void setDateListener(String date, boolean is) {
		isToday = is;
		
		directionButton.setEnabled(is);
		tunyeButton.setEnabled(is);
		isBathButton.setEnabled(is);
        mDate=date;
	}

	/**
	 * Loads a stored record into the fields and views. The direction, tunye and isbath values must
	 * not be null, because equals is called on them. Only "1" counts as on.
	 */
	public void setData(DateSqlit person) {
		mPerson=person;
		System.out.println("----------------------->>>setData");
		System.out.println("----------------------->>>setData"+mPerson.getDefecateColor());
		System.out.println("----------------------->>>setData"+mPerson.getMilkAmount());
		// Fields are copied first so that a later edit resends the loaded values together with the
		// changed one.
		defecate_color=mPerson.getDefecateColor();
		meal_time=mPerson. getMealTime();
		milk_amount=mPerson.getMilkAmount();
		milk_time_m=mPerson.getMilkTime();
		sleep_time=mPerson.getSleepTime();
		fushi_sort=mPerson.getFushiSort();
		br_direction=mPerson.getDirection();
		isBath=mPerson.getIsbath();
		tunye=mPerson.getTunye();
		mealTextView.setText(meal_time);
		milkTextView.setText(milk_amount);
		sleepTextView.setText(sleep_time);
		milkTimeTextView.setText(milk_time_m);
		fushiSortTextView.setText(fushi_sort);
		defecateColorTextView.setText(defecate_color);
		// setChecked fires the switch listeners when the state actually changes; while showing,
		// uploading() sends nothing.
		showing = true;
		// A stored "" or "0" turns the switch off. If that change fires the listener, br_direction
		// becomes "0" instead of keeping the stored value.
		if(!br_direction.equals("1")){
			directionButton.setChecked(false);
		}else{
			directionButton.setChecked(true);
		}
		if(!tunye.equals("1")){
			tunyeButton.setChecked(false);
		}else{
			tunyeButton.setChecked(true);
		}
		if(!isBath.equals("1")){
			isBathButton.setChecked(false);
		}else{
			isBathButton.setChecked(true);
		}
		showing = false;
		}

	/**
	 * Connects the six row layouts and the three m views to the shared click listener, then looks
	 * up the text views and switches that the other methods write to.
	 */
	private void initEvent() {
		rootView.findViewById(R.id.content_long_layout).setOnClickListener(
				mClickListener);
		rootView.findViewById(R.id.content_formula_layout).setOnClickListener(
				mClickListener);
		rootView.findViewById(R.id.content_sleeping_layout).setOnClickListener(
				mClickListener);
		rootView.findViewById(R.id.content_milk_time_m_layout)
				.setOnClickListener(mClickListener);
		rootView.findViewById(R.id.content_fushi_sort_layout)
				.setOnClickListener(mClickListener);
		rootView.findViewById(R.id.content_stool_color_layout)
				.setOnClickListener(mClickListener);

		mealTextView = (TextView) rootView
				.findViewById(R.id.content_long_text);
		milkTextView = (TextView) rootView
				.findViewById(R.id.content_formula_text);
		sleepTextView = (TextView) rootView
				.findViewById(R.id.content_sleeping_text);
		milkTimeTextView = (TextView) rootView
				.findViewById(R.id.content_milk_time_m_text);
		fushiSortTextView = (TextView) rootView
				.findViewById(R.id.content_fushi_sort_text);
		defecateColorTextView = (TextView) rootView
				.findViewById(R.id.content_defecate_color_text);

		m1View = rootView.findViewById(R.id.breastSwithcButton_view);
		m2View = rootView.findViewById(R.id.swallowingSwithcButton_view);
		m3View = rootView.findViewById(R.id.isbathingSwithcButton_view);

		m1View.setOnClickListener(mClickListener);
		m2View.setOnClickListener(mClickListener);
		m3View.setOnClickListener(mClickListener);

		directionButton = (CheckSwitchButton) rootView
				.findViewById(R.id.breastSwithcButton);
		directionButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each toggle by the user sends the whole record, not just this switch.
						// For example, turning it on sets br_direction to "1", and the upload
						// carries that along with the current meal, milk and other values.
						if (isChecked) {

							br_direction = "1";
							uploading();
						} else {

							br_direction = "0";
							uploading();
						}
					}
				});

		tunyeButton = (CheckSwitchButton) rootView
				.findViewById(R.id.swallowingSwithcButton);
		tunyeButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							tunye = "1";
							uploading();
						} else {
							tunye = "0";
							uploading();
						}
					}
				});

		isBathButton = (CheckSwitchButton) rootView
				.findViewById(R.id.isbathingSwithcButton);
		isBathButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isBath = "1";
							uploading();
						} else {
							isBath = "0";
							uploading();
						}
					}
				});
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Login is checked before the date, so a logged-out user is sent to LoginActivity even
			// when viewing a past day.
			if (!app.isLogging()) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				if (isToday) {

					switch (v.getId()) {
					case R.id.content_long_layout:
						// The first column holds hour labels 0 to 23 and the second holds minute
						// labels 0 to 59. Picking 2 and 30 gives meal_time "2小时30分钟", the two
						// labels simply joined.
						ArrayList<String> mealHours = new ArrayList<String>();
						for (int i = 0; i < 24; i++) {
							mealHours.add(i + "小时");
						}
						ArrayList<String> mealMinutes = new ArrayList<String>();
						for (int i = 0; i < 60; i++) {
							mealMinutes.add(i + "分钟");
						}

						ChangeStringDialog mealDialog = new ChangeStringDialog(
								getActivity(), mealHours, mealMinutes);

						// The picker always opens at 0 and 0, not at the value already shown.
						mealDialog.setAddress("0小时", "0分钟");

						mealDialog.show();
						mealDialog
								.setStringkListener(new ChangeStringDialog.OnStringCListener() {
									// province and city are the chosen first- and second-column
									// labels; they are joined with no separator.
									@Override
									public void onClick(String province,
											String city) {
										meal_time = province + city;
										mealTextView.setText(meal_time);
										uploading();

									}
								});

						break;

					case R.id.content_formula_layout:

						// Litres run from 0 to 9, and millilitres from 0 to 990 in steps of 10,
						// which is 100 entries. Picking 1 and 250 gives milk_amount "1升250毫升".
						ArrayList<String> milkLitres = new ArrayList<String>();
						for (int i = 0; i < 10; i++) {
							milkLitres.add(i + "升");
						}
						ArrayList<String> milkMillilitres = new ArrayList<String>();
						for (int i = 0; i < 1000; i += 10) {
							milkMillilitres.add(i + "毫升");
						}

						ChangeStringDialog milkDialog = new ChangeStringDialog(
								getActivity(), milkLitres, milkMillilitres);

						milkDialog.setAddress("0升", "0毫升");

						milkDialog.show();
						milkDialog
								.setStringkListener(new ChangeStringDialog.OnStringCListener() {
									@Override
									public void onClick(String province,
											String city) {
										milk_amount = province + city;
										milkTextView.setText(milk_amount);
										uploading();

									}
								});

						break;

					case R.id.content_sleeping_layout:

						// Same hour and minute picker as the meal row, but the result is written
						// to sleep_time.
						ArrayList<String> sleepHours = new ArrayList<String>();
						for (int i = 0; i < 24; i++) {
							sleepHours.add(i + "小时");
						}
						ArrayList<String> sleepMinutes = new ArrayList<String>();
						for (int i = 0; i < 60; i++) {
							sleepMinutes.add(i + "分钟");
						}

						ChangeStringDialog sleepDialog = new ChangeStringDialog(
								getActivity(), sleepHours, sleepMinutes);

						sleepDialog.setAddress("0小时", "0分钟");

						sleepDialog.show();
						sleepDialog
								.setStringkListener(new ChangeStringDialog.OnStringCListener() {
									@Override
									public void onClick(String province,
											String city) {
										sleep_time = province + city;
										sleepTextView.setText(sleep_time);
										uploading();

									}
								});

						break;

					case R.id.content_milk_time_m_layout:

						// Same hour and minute picker again, with the result written to
						// milk_time_m.
						ArrayList<String> milkTimeHours = new ArrayList<String>();
						for (int i = 0; i < 24; i++) {
							milkTimeHours.add(i + "小时");
						}
						ArrayList<String> milkTimeMinutes = new ArrayList<String>();
						for (int i = 0; i < 60; i++) {
							milkTimeMinutes.add(i + "分钟");
						}

						ChangeStringDialog milkTimeDialog = new ChangeStringDialog(
								getActivity(), milkTimeHours, milkTimeMinutes);

						milkTimeDialog.setAddress("0小时", "0分钟");

						milkTimeDialog.show();
						milkTimeDialog
								.setStringkListener(new ChangeStringDialog.OnStringCListener() {
									@Override
									public void onClick(String province,
											String city) {
										milk_time_m = province + city;
										milkTimeTextView.setText(milk_time_m);
										uploading();

									}
								});

						break;

					case R.id.content_fushi_sort_layout:

						showFuShiDialog();

						break;

					case R.id.content_stool_color_layout:

						showDefecateDialog();

						break;

					default:
						break;
					}
				}
			}
		}
	};

	/**
	 * The request is sent whether or not any value actually changed, and nothing is stored locally
	 * until the handler has checked the reply.
	 */
	private void uploading() {
		if (showing) {
			return;
		}
		String mU = SharedPrefrencesTool.getString(getActivity(), "UID_KEY");
		// Values go into the body exactly as the fields hold them, with the user id read from
		// preferences under UID_KEY. Two color keys are always empty, and defecate_color carries
		// the pick. For example, with only isBath set to "1", the body ends in
		// "&defecate_color=&isBath=1".
		String params = "u=" + mU + "&meal_time=" + meal_time
				+ "&br_direction=" + br_direction + "&tunye=" + tunye
				+ "&milk_time_m=" + milk_time_m + "&fushi_sort=" + fushi_sort
				+ "&milk_amount=" + milk_amount + "&sleep_time=" + sleep_time
				+ "&defecate_rg_color=&defecate_br_color=&defecate_color="
				+ defecate_color + "&isBath=" + isBath;
		System.out.println("params----->>>>>" + params);
		HttpHelper.post(
				"http://api.example/service.asmx/Add_YyjcRecordNew",
				params, new DataCallBack() {

					@Override
					public void onSuccessful(String content) {
						// The reply is passed to mHandler instead of being processed here, so the
						// database write or the toast happens on the handler's thread.
						Message msg = new Message();
						msg.what = MSG_RECORD;
						msg.obj = content;

						Log.e("", content);
						mHandler.sendMessage(msg);
					}

					// On failure nothing is stored, and the user is told that the values were not
					// saved.
					@Override
					public void onFailure(int errorCode) {
						if (getActivity() != null) {
							showToast("连接失败，请稍后再试！");
						}
					}
				});

	}

	private void showFuShiDialog() {
		View rootView = getLayoutInflater(getArguments()).inflate(
				R.layout.custom_dialog_layout, null);
		Button positiveButton = (Button) rootView
				.findViewById(R.id.positiveButton);
		Button negativeButton = (Button) rootView
				.findViewById(R.id.negativeButton);
		final EditText fushiKindText = (EditText) rootView.findViewById(R.id.fushikind_text);

		final MyDialog dialog = new MyDialog(getActivity(), rootView,
				R.style.dialog);

		// Saving happens on the button with id negativeButton: it copies the typed text, even if
		// empty, into fushi_sort, shows it and uploads. The positiveButton only closes the dialog
		// and keeps the old value.
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				fushi_sort = fushiKindText.getText().toString();
				fushiSortTextView.setText(fushi_sort);
				uploading();
				dialog.dismiss();
			}
		});

		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}
	
	private void showDefecateDialog() {
		View view = getLayoutInflater(getArguments()).inflate(
				R.layout.defecate_color, null);
		Button positiveButton = (Button) view.findViewById(R.id.positiveButton2);
		Button negativeButton = (Button) view.findViewById(R.id.negativeButton2);
		final RadioGroup rg = (RadioGroup) view
				.findViewById(R.id.rg_color_choose);
		final RadioButton rb_y = (RadioButton) view
				.findViewById(R.id.rb_yellow);
		final RadioButton rb_dy = (RadioButton) view
				.findViewById(R.id.rb_light_yellow);
		final RadioButton rb_ty = (RadioButton) view
				.findViewById(R.id.rb_tu_yellow);
		final RadioButton rb_g = (RadioButton) view
				.findViewById(R.id.rb_green);
		// A one-element array lets the anonymous listener change the value. It starts at the
		// current color, so confirming without a new pick keeps the old value.
		final String[] picked = { defecate_color };
		rg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// The pick is kept aside until the confirm button takes it. The checked
						// option gets white text and the others get the shared unselected color.
						switch (checkedId) {
						case R.id.rb_yellow:
							picked[0] = "黄色";
							rb_y.setTextColor(Color.WHITE);
							rb_dy.setTextColor(Color.argb(255, 255, 122, 162));
							rb_ty.setTextColor(Color.argb(255, 255, 122, 162));
							rb_g.setTextColor(Color.argb(255, 255, 122, 162));
							break;
						case R.id.rb_light_yellow:
							picked[0] = "淡黄色";
							rb_dy.setTextColor(Color.WHITE);
							rb_y.setTextColor(Color.argb(255, 255, 122, 162));
							rb_ty.setTextColor(Color.argb(255, 255, 122, 162));
							rb_g.setTextColor(Color.argb(255, 255, 122, 162));
							break;
						case R.id.rb_tu_yellow:
							picked[0] = "土黄色";
							rb_ty.setTextColor(Color.WHITE);
							rb_dy.setTextColor(Color.argb(255, 255, 122, 162));
							rb_y.setTextColor(Color.argb(255, 255, 122, 162));
							rb_g.setTextColor(Color.argb(255, 255, 122, 162));
							break;
						case R.id.rb_green:
							picked[0] = "绿色";
							rb_g.setTextColor(Color.WHITE);
							rb_dy.setTextColor(Color.argb(255, 255, 122, 162));
							rb_ty.setTextColor(Color.argb(255, 255, 122, 162));
							rb_y.setTextColor(Color.argb(255, 255, 122, 162));
							break;
						default:
							break;
						}
					}
				});
		
		final MyDialog dialog = new MyDialog(getActivity(),0, 0, view, R.style.dialog);
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});
		// As in the other dialog, the button with id negativeButton2 saves and uploads, while
		// positiveButton2 only closes the dialog.
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				defecate_color = picked[0];
				// Whenever the yellow option is checked at this moment, yellow is stored, even if
				// no change reached the listener to update picked[0].
				if (rb_y.isChecked()) {
					defecate_color = "黄色";
				}

				defecateColorTextView.setText(defecate_color);
				uploading();
				dialog.dismiss();

			}
		});

		dialog.show();

	}
}
