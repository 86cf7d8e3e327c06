/*
 * Shows the playback queue as a drag-sort list of track ids and keeps it in step with the audio
 * controller. Moves and removals are applied to the local adapter and sent to the controller with
 * the same indices, and a row click seeks the controller to that index. Once the controller is
 * ready in onResume, the queue is loaded and two listeners keep the list contents and highlighted
 * row current. The callback comes from the activity at attach, but a parent fragment implementing
 * PlayerCallbacks replaces it in onViewCreated.
 */
package com.lanrario;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.belmenix.upnpcomp.player.queue.QueueAdapter;

import java.util.LinkedList;

public class QueueFragment extends Fragment {

	private static final String TAG = "n7.QueueFragment";

	private DragSortListView listView;
	private QueueAdapter adapter;
	private Parcelable listState;

	private PlayerCallbacks callback;
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			Object object = parent.getItemAtPosition(pos);
			// Only rows holding a Long track id seek, and the seek uses the row position as the
			// queue index.
			if (object instanceof Long) {
				Long itemId = (Long)object;
				callback.getUpnpHost().getAudioController().seekToIndex(pos);
			}
		}
	};

	private DragSortListView.g dropListener = new DragSortListView.g() {
		@Override
		public void a(int from, int to) {
			// Equal indices change nothing; otherwise the id at from is moved in the adapter and
			// the controller gets the same index pair, keeping both orders aligned.
			if (from != to) {
				Toast.makeText(getActivity(), "DROP", Toast.LENGTH_LONG).show();
				Long selId = adapter.getItemAt(from);
				adapter.moveItem(selId, from, to);
				callback.getUpnpHost().getAudioController().moveItem(from, to);
			}
		}
	};

	private DragSortListView.l removeListener = new DragSortListView.l() {
		@Override
		public void a(int position) {
			Toast.makeText(getActivity(), "Removed from playlist", Toast.LENGTH_LONG).show();
			// The controller is told first; the adapter then reads the id at the same position
			// before dropping it.
			callback.getUpnpHost().getAudioController().removeAt(position);
			adapter.removeItem(adapter.getItemAt(position));
		}
	};

	private DragSortListView.c dragScrollProfile = new DragSortListView.c() {
		@Override
		public float a(float w, long t) {
			// Returns 10 times w up to 0.8 and the item count times 1000 above it: w 0.5 gives 5,
			// and w 0.9 with 20 items gives 20000.
			if (w > 0.8f) {
				return adapter.getCount() / 0.001f;
			} else {
				return 10.0f * w;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		
		callback.getUpnpHost().runWhenReady(new UpnpManager.ConnectionCallback() {
			@Override
			public void onReady() {
				// Checked again because this runs after the controller connects, not during
				// onResume itself.
				if (callback != null && callback.getUpnpHost() != null) {
					loadPlaylist();
					callback.getUpnpHost().getAudioController().addTransportListener(playlistListener);
					callback.getUpnpHost().getAudioController().addStateListener(queueListener);
				}
			}
		});
	}

	AudioStateListener queueListener = new AudioStateListener() {

		@Override
		public void onQueueChanged(LinkedList<Long> queue, int activeItem) {

		}

		@Override
		public void onItemChanged(Long itemId, int position) {
			// Only item changes matter here: the active row is highlighted and scrolled into view
			// 30 pixels below the top.
			adapter.setActivePosition(position);
			listView.setSelectionFromTop(position, 30);
		}

		@Override
		public void onStateChanged(int playbackState) {

		}

		@Override
		public void onProgressChanged(int position, int duration) {

		}
	};

	UpnpManager.TransportListener playlistListener = new UpnpManager.TransportListener() {

		@Override
		public void onTransportEvent(PlaybackQueueSnapshot playback) {
			Log.d(TAG, "Playlist changed");
			// A null snapshot is ignored; otherwise the active position is set before the ids are
			// replaced.
			if (playback != null) {
				adapter.setActivePosition(playback.getPosition());
				adapter.replaceItems(playback.getTrackIds());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		listView = (DragSortListView) inflater.inflate(R2.Layout.queue_list, container, false);
		listView.a(dropListener);
		listView.a(removeListener);
		listView.a(dragScrollProfile);
		listView.setOnItemClickListener(itemClickListener);
		
		if (getActivity() == null)
			return listView;

		// An adapter that outlives the view is reused with the saved list state restored; a first
		// view gets an empty adapter that loadPlaylist fills later.
		if (adapter != null) {
			if (listState != null)
				listView.onRestoreInstanceState(listState);
		} else {
			adapter = new QueueAdapter(getActivity(), R2.Layout.list_item, new LinkedList<Long>());
		}
		registerForContextMenu(listView);
		listView.setAdapter(adapter);

		return listView;
	}

	/**
	 * Asks for the queue asynchronously and applies it the same way as playlistListener.
	 */
	public void loadPlaylist() {
		callback.getUpnpHost().getAudioController().requestPlaybackQueue(new ValueCallback() {
			@Override
			public void onValue(Object value) {
				onPlaylistLoaded((PlaybackQueueSnapshot)value);
			}
			public void onPlaylistLoaded(PlaybackQueueSnapshot playback) {
				Log.d(TAG, "Playlist loaded");
				if (playback != null) {
					adapter.setActivePosition(playback.getPosition());
					adapter.replaceItems(playback.getTrackIds());
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "Fragment attach to activity");
		if (!(activity instanceof PlayerCallbacks))
			callback = null;
		else
			callback = (PlayerCallbacks) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		Fragment parent = getParentFragment();
		// A parent fragment's callbacks take precedence; without one, the activity set in onAttach
		// is required.
		if (parent instanceof PlayerCallbacks)
			callback = (PlayerCallbacks) parent;
		else {
			if (callback == null)
				throw new IllegalStateException("Activity or parent fragment must implement fragment's callbacks.");
		}
		
		super.onViewCreated(view, savedInstanceState);
	}

	public static Fragment newInstance() {
		Bundle args = new Bundle();
		Fragment newFragment = new QueueFragment();
		newFragment.setArguments(args);
		return newFragment;
	}

}
