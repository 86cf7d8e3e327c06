/*
 * Shows the cover image for one pager position, taken from a parent fragment that implements
 * CoverArtHost. The position comes from the arg_pos argument written by newInstance, and the
 * fragment registers with the host on attach and unregisters on detach so the host can call
 * refresh in between. Each refresh asks the host for the path at that position, and setCoverImage
 * maps it either to a bundled placeholder or to an image loaded from the path.
 */
package com.lanrario;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belmenix.common.AutoImageView;
import com.belmenix.upnp.UpnpUtilities;

public class CoverArtFragment extends Fragment implements FragmentPager.Positioned, Refreshable {

	private static final String TAG = "n7.FragmentCoverArt";

	/**
	 * Supplied by the parent fragment: a registry of Refreshable pages plus per-position cover
	 * path and track lookups.
	 */
	public interface CoverArtHost {
		void registerFragment(Refreshable fragment);
		void unregisterFragment(Refreshable fragment);

		String getCoverPathAt(int position);
		TrackInfo getTrackAt(int position);
	}

	private CoverArtHost host;

	private AutoImageView coverView;
	private int position = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires arguments created by newInstance; the position they hold decides which host
		// entry this page shows.
		View v = inflater.inflate(R2.Layout.fragment_coverart, null);
		coverView = (AutoImageView) v.findViewById(R2.Id.coverart_iv);
		position = getArguments().getInt("arg_pos");
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host is only taken from the parent fragment.
		if (getParentFragment() instanceof CoverArtHost)
			host = (CoverArtHost) getParentFragment();
		host.registerFragment(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setCoverImage(host.getCoverPathAt(position));
		super.onViewCreated(view, savedInstanceState);
	}

	public static Fragment newInstance(int position) {
		Bundle args = new Bundle();
		args.putInt("arg_pos", position);
		Fragment newFragment = new CoverArtFragment();
		newFragment.setArguments(args);
		return newFragment;
	}

	@Override
	public void onDetach() {
		host.unregisterFragment(this);
		super.onDetach();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Log.d(TAG, "onViewStateRestored " + position);
		refresh();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState " + position);
	}

	@Override
	public void refresh() {
		if (coverView != null) {
			String coverPath = host.getCoverPathAt(position);
			Log.d(TAG, "Cover changed: " + coverPath);
			setCoverImage(coverPath);
		}
	}

	/**
	 * Checks run in order and the first match wins: null gives the default music cover, paths
	 * marking a video thumbnail or album art of a known type get that type's bundled image
	 * stretched with FIT_XY, and any other path is loaded as an image URL with CENTER_CROP. Each
	 * marker is the path segment followed by the string form of the enum constant.
	 */
	public void setCoverImage(String coverPath) {

		if (coverPath == null) {
			coverView.setImageResource(R2.Drawable2.music_cover);
			coverView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else if (coverPath.contains("videoThumbnail/" + UpnpUtilities.VideoType.YouTube)) {
			coverView.setImageResource(R2.Drawable2.yt_cover_jetty);
			coverView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else if (coverPath.contains("videoThumbnail/" + UpnpUtilities.VideoType.Internet)) {
			coverView.setImageResource(R2.Drawable2.internet_video_cover_jetty);
			coverView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else if (coverPath.contains("videoThumbnail/" + UpnpUtilities.VideoType.Vimeo)) {
			coverView.setImageResource(R2.Drawable2.vimeo_cover_jetty);
			coverView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else if (coverPath.contains("albumart/" + UpnpUtilities.MusicType.Internet)) {
			coverView.setImageResource(R2.Drawable2.internet_music_cover_jetty);
			coverView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else if (coverPath.contains("albumart/" + UpnpUtilities.MusicType.Local)) {
			coverView.setImageResource(R2.Drawable2.music_cover);
			coverView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			coverView.setImageUrl(coverPath);
			coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

	}

	@Override
	public int getPosition() {
		return position;
	}

}
