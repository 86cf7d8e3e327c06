/*
 * Shows a single image whose URI is stored in the fragment arguments under "arg_uri". newInstance
 * builds the fragment with that argument, onCreate reads it back, onCreateView finds the
 * AutoImageView, and onStart loads the URI into it.
 */
package com.lanrario;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.belmenix.common.AutoImageView;
import com.belmenix.simpleupnpplayer.R;

public class ImageFragment extends Fragment {

	AutoImageView imageView;
	String imagePath;

	public final String TAG = "n7.FragmentImage";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments set through newInstance; without them getArguments returns null.
		imagePath = getArguments().getString("arg_uri");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_image, null);
		imageView = (AutoImageView) v.findViewById(R.id.image);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The load is posted 100 ms later on a handler for the thread running onStart, so it
		// happens after onStart returns. It runs again on every start.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				imageView.setImageUrl(imagePath);
			}
		}, 100);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		imageView.getViewTreeObserver().removeGlobalOnLayoutListener(
				layoutListener);
	}

	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (imageView != null) {
				imageView.setImageUrl(imagePath);
			}
		}
	};

	public static Fragment newInstance(String uri) {
		Bundle args = new Bundle();
		args.putString("arg_uri", uri);
		ImageFragment f = new ImageFragment();
		f.setArguments(args);
		return f;
	}

}
