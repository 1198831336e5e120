package com.velrivex.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.velrivex.activity.R;
import com.velrivex.activity.activity.HomeActivity;
import com.velrivex.activity.base.BaseFragment;

/**
 * 启动页Fragment
 * 
 */
public class StartPageFragment extends BaseFragment {

	private ImageView mImageView;
	private Button mButton;
	private Bitmap mStarBitmap;
	private int mVisibility;

	/**
	 * The start image and the button visibility are supplied by whoever creates the fragment. They
	 * are held only in fields.
	 */
	public StartPageFragment(Bitmap startBitmap, int visibility) {
		this.mStarBitmap = startBitmap;
		this.mVisibility = visibility;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_start_page,
				container, false);
		mImageView = (ImageView) rootView
				.findViewById(R.id.start_fragment_image);
		mImageView.setImageBitmap(mStarBitmap);

		mButton = (Button) rootView.findViewById(R.id.start_fragment_but);
		// mVisibility is passed straight to setVisibility, so it must be View.VISIBLE,
		// View.INVISIBLE or View.GONE.
		mButton.setVisibility(mVisibility);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HomeActivity.class);
				startActivity(intent);

				// HomeActivity is started first. Then any receiver registered for
				// "cn.start.finish" is notified, and that is how other screens learn the start
				// page has been left.
				Intent i = new Intent();
				i.setAction("cn.start.finish");
				getActivity().sendBroadcast(i);
			}
		});

		return rootView;
	}

}
