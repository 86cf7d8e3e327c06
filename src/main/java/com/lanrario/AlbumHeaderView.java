package com.lanrario;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belmenix.common.AutoImageView;
import com.belmenix.upnp.UpnpUtilities;
import com.belmenix.upnp.mediaserver.mediastore.NMusicAlbum;

import org.teleal.cling.support.model.container.MusicAlbum;

/**
 * The header above a track list: the album's cover and title when there is an album, and the play
 * all and enqueue buttons, which give way to the selection count while an action mode is shown.
 */
public class AlbumHeaderView {
	private final View view;
	private final View buttons;
	private final TextView selectionText;

	private AlbumHeaderView(Activity activity) {
		view = LayoutInflater.from(activity).inflate(R.layout.album_header, null);
		buttons = view.findViewById(R.id.buttons);
		selectionText = (TextView) view.findViewById(R.id.tv_information);
	}

	public AlbumHeaderView(Activity activity, MusicAlbum album) {
		this(activity);
		AutoImageView cover = (AutoImageView) view.findViewById(R.id.aiv_cover);
		cover.setVisibility(View.VISIBLE);
		cover.setImageUrl(album instanceof NMusicAlbum ? ((NMusicAlbum) album).getThumbnailPath() : UpnpUtilities.getBestImageUri(album));
		TextView title = (TextView) view.findViewById(R.id.tv_album_name);
		title.setVisibility(View.VISIBLE);
		title.setText(album.getTitle());
	}

	public static AlbumHeaderView create(Activity activity) {
		return new AlbumHeaderView(activity);
	}

	public View getView() {
		return view;
	}

	public void setPlayAllListener(View.OnClickListener listener) {
		view.findViewById(R.id.play_all).setOnClickListener(listener);
	}

	public void setEnqueueListener(View.OnClickListener listener) {
		view.findViewById(R.id.add_to_queue).setOnClickListener(listener);
	}

	public void setSelectedCount(int count) {
		selectionText.setText(view.getContext().getString(R.string.actionbar_numbers_of_selection) + " " + count);
	}

	public void showActionMode(Activity activity) {
		buttons.setVisibility(View.GONE);
		selectionText.setVisibility(View.VISIBLE);
	}

	public void hideActionMode(Activity activity) {
		buttons.setVisibility(View.VISIBLE);
		selectionText.setVisibility(View.GONE);
	}
}
