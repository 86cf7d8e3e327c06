/*
 * Shows the title and an artist line for one pager position, reading the track from a parent
 * fragment that implements CoverArtFragment.CoverArtHost. The host is taken in onViewCreated, and
 * the fragment is registered for refresh only between onResume and onPause.
 */
package com.lanrario;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextInfoFragment extends Fragment implements FragmentPager.Positioned, Refreshable {


	private TextView titleView;
	private TextView artistView;
	
	private CoverArtFragment.CoverArtHost host;
	private int position = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R2.Layout.fragment_text, null);
		titleView = (TextView) v.findViewById(R2.Id.textView1);
		artistView = (TextView) v.findViewById(R2.Id.artist_tv);
		position = getArguments().getInt("arg_pos");
		return v;
	}

	@Override
	public void onResume() {
		// Unlike CoverArtFragment, registration lasts only from here until onPause.
		host.registerFragment(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		host.unregisterFragment(this);
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		host = (CoverArtFragment.CoverArtHost) getParentFragment();
		TrackInfo track = host.getTrackAt(position);
		if (track != null) {
			titleView.setText(track.getName());
			String album = track.getAlbumName();
			// A non-blank album gives 'Artist - Album'; a null or whitespace-only album leaves
			// just the artist name.
			if (album != null && album.trim().length() > 0) 
				artistView.setText(track.getArtistName() + " - " + track.getAlbumName());
			else
				artistView.setText(track.getArtistName());
		}
		super.onViewCreated(view, savedInstanceState);
	}

	public static Fragment newInstance(int position) {
		Bundle args = new Bundle();
		args.putInt("arg_pos", position);
		TextInfoFragment newFragment = new TextInfoFragment();
		newFragment.setArguments(args);
		return newFragment;
	}
	
	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public void refresh() {
		// Same text rules as onViewCreated; a position with no track leaves the views unchanged.
		if (host.getTrackAt(position) != null) {
			TrackInfo track = host.getTrackAt(position);
			titleView.setText(track.getName());
			String album = track.getAlbumName();
			if (album != null && album.trim().length() > 0)
				artistView.setText(track.getArtistName() + " - " + track.getAlbumName());
			else
				artistView.setText(track.getArtistName());
		}
	}
	
}
