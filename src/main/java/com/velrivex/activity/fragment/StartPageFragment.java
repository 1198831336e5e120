package com.velrivex.activity.fragment;

import android.content.Intent;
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

	public StartPageFragment() {
	}

	/**
	 * The start image and the button visibility are supplied by whoever creates the fragment. They
	 * are held in its arguments, so the fragment that the system builds again after a rotation or a
	 * restore shows the same.
	 */
	public StartPageFragment(int startImage, int visibility) {
		Bundle args = new Bundle();
		args.putInt("image", startImage);
		args.putInt("visibility", visibility);
		setArguments(args);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_start_page,
				container, false);
		mImageView = (ImageView) rootView
				.findViewById(R.id.start_fragment_image);
		mImageView.setImageResource(getArguments().getInt("image"));

		mButton = (Button) rootView.findViewById(R.id.start_fragment_but);
		// The visibility is passed straight to setVisibility, so it must be View.VISIBLE,
		// View.INVISIBLE or View.GONE.
		mButton.setVisibility(getArguments().getInt("visibility"));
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
