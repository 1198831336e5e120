/*
 * Static helpers that build a dialog, show it at once and pass the user's choice to a listener
 * supplied by the caller: a confirm-or-cancel alert, a camera-or-gallery sheet, a male-or-female
 * sheet and a date picker. Where a code integer is given, it is handed back unchanged so one
 * listener can tell several dialogs apart.
 */
package com.velrivex.activity.util;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;

import com.velrivex.activity.inter.IAlertDialogListener;
import com.velrivex.activity.inter.IGetBMPListener;
import com.velrivex.activity.inter.ISelectSexListener;
import com.velrivex.activity.view.ActionSheetDialog;
import com.velrivex.activity.view.ActionSheetDialog.OnSheetItemClickListener;
import com.velrivex.activity.view.ActionSheetDialog.SheetItemColor;
import com.velrivex.activity.view.AlertDialog;

public class MyDialog {

	public static void mAlertDialog(Context context, String title, String msg, final IAlertDialogListener mListener, final int code) {
		new AlertDialog(context).builder().setTitle(title).setMsg(msg)
		.setPositiveButton("确认", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons report through isSure with the same code, true for 确认 and false for
				// 取消, so the listener branches on the boolean.
				mListener.isSure(true, code);
			}
		}).setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.isSure(false, code);
			}
		}).show();
	}

	/**
	 * The listener receives a key string, CAMERA_KEY or GALLERY_KEY, and no image; getting the
	 * picture is left to the listener.
	 */
	public static void mPhotoDialog(Context context, final IGetBMPListener listener, final int code) {
		new ActionSheetDialog(context)
		.builder()
		.setCancelable(false)
		.setCanceledOnTouchOutside(true)
		.addSheetItem("拍照", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				System.out.println("--------------<><><><><>");
				listener.getBMP("CAMERA_KEY", code);
			}
		})
		.addSheetItem("从相册中获取", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				listener.getBMP("GALLERY_KEY", code);
			}
		}).show();
	}

	/**
	 * The chosen sex is passed as the literal label 男 or 女, so receivers must compare against
	 * those exact strings.
	 */
	public static void mSelectSexDialog(Context context, final ISelectSexListener sexListener) {
		new ActionSheetDialog(context)
		.builder()
		.setCancelable(false)
		.setCanceledOnTouchOutside(true)
		.addSheetItem("男", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				sexListener.setSex("男");
			}
		})
		.addSheetItem("女", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				sexListener.setSex("女");
			}
		}).show();
	}

	public static void mShowPickerDialog(Context context, OnDateSetListener onDateSetListener) {
		// The date is read in the GMT+8 zone, not the device's zone, so near midnight the
		// preselected day can differ from the local date; Time.month is zero-based, as
		// DatePickerDialog expects.
		Time time = new Time("GMT+8");  
		time.setToNow();                                            //取得系统时间。  
		int year = time.year;  
		int month = time.month;  
		int day = time.monthDay; 

		DatePickerDialog dialog = new DatePickerDialog(context, onDateSetListener, year, month, day);
		dialog.setTitle("选择日期");
		dialog.show();
	}




}
