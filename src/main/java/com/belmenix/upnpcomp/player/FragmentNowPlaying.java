/*
 * Drives a now-playing screen: a DualViewPager fed by the inner QueueAdapter2 shows one text page
 * per queued track and one cover-art page per run of tracks that share a cover. Buttons and a
 * position counter mirror the audio controller reached through mCallback.getUpnpHost(). Queue
 * updates arrive in onQueueChanged, which rebuilds the adapter through setQueue, refreshes
 * registered Refreshable listeners and scrolls the pager, while onItemChanged follows the current
 * track. Swipes flow the other way: onItemSelected debounces them before sending seekToIndex.
 * Views and the adapter are assigned in onCreateView, so the callbacks that touch them need it to
 * have run.
 */
package com.belmenix.upnpcomp.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belmenix.dualviewpager.DualViewPager;
import com.belmenix.upnp.commons.ui.SuperToggleButton;
import com.lanrario.BasePlayerFragment;
import com.lanrario.CoverArtFragment;
import com.lanrario.FragmentCallbacks;
import com.lanrario.TrackRepository;
import com.lanrario.TrackInfo;
import com.lanrario.MusicQueueManager;
import com.lanrario.PlaybackQueueSnapshot;
import com.lanrario.PlayerCallbacks;
import com.lanrario.QueueFragment;
import com.lanrario.R2;
import com.lanrario.Refreshable;
import com.lanrario.TextInfoFragment;
import com.lanrario.UpnpManager;
import com.sothree.slidinguppaneldemo.SlidingUpPanelLayout;

import java.util.LinkedList;
import java.util.List;

import org.teleal.cling.support.model.TransportState;

public class FragmentNowPlaying extends BasePlayerFragment implements
		CoverArtFragment.CoverArtHost {
	/**
	 * Children registered through registerFragment; each one gets refresh() at the end of every
	 * setQueue call.
	 */
	private LinkedList<Refreshable> listeners = new LinkedList<Refreshable>();

	public static enum Option {
		noPlaylist
	}

	private MediaInfoBar mediaInfoBar;
	private PlaylistBar playlistBar;

	private SuperToggleButton repeatButton;
	private SuperToggleButton shuffleButton;
	private DualViewPager pager;
	/**
	 * Created in onCreate, so its delayed runnables run on the Looper of the thread that called
	 * onCreate.
	 */
	private Handler swipeDebounceHandler;

	private SlidingUpPanelLayout slidingLayout;

	/**
	 * Assigned in onCreateView and null before it.
	 */
	QueueAdapter2 queueAdapter;

	/**
	 * Set in onCreate before the view exists, then used by onCreateView to inflate the root.
	 */
	private int layoutId;
	/**
	 * Read from the "option" argument; left empty rather than null when absent, so hasOption can
	 * always loop over it.
	 */
	private Option[] options;

	private final SuperToggleButton.OnToggleListener repeatListener = new SuperToggleButton.OnToggleListener() {
		@Override
		public void onToggle(SuperToggleButton button, int state) {
			setRepeatMode(state);
		}
	};

	private final SuperToggleButton.OnToggleListener shuffleListener = new SuperToggleButton.OnToggleListener() {
		@Override
		public void onToggle(SuperToggleButton button, int state) {
			setShuffleMode(state);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof PlayerCallbacks) {
			((PlayerCallbacks) activity).registerFragment(this);
		}
	}

	@Override
	public void onDetach() {
		mCallback.unregisterFragment(this);
		super.onDetach();
	}

	/**
	 * Returns true only when e() reports true, after calling c(); otherwise it changes nothing and
	 * returns false.
	 */
	public boolean collapseIfExpanded() {
		if (slidingLayout.e()) {
			slidingLayout.c();
			return true;
		} else {
			return false;
		}

	}

	public void setRepeatMode(int state) {
		// Only the toggle states 0, 1 and 2 reach the controller; any other value is ignored.
		switch (state) {
		case 0:
			mCallback.getUpnpHost().getAudioController()
					.setRepeat(0);
			break;
		case 1:
			mCallback.getUpnpHost().getAudioController()
					.setRepeat(1);
			break;
		case 2:
			mCallback.getUpnpHost().getAudioController()
					.setRepeat(2);
			break;
		}
	}

	public void setShuffleMode(int state) {
		// Only the states 0 and 1 are forwarded; other values leave the controller's shuffle
		// setting unchanged.
		switch (state) {
		case 0:
			mCallback.getUpnpHost().getAudioController()
					.setShuffle(0);
			break;
		case 1:
			mCallback.getUpnpHost().getAudioController()
					.setShuffle(1);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("app.FragmentNowPlaying", "onCreate");
		// The layout id must be set before super.onCreate and onCreateView, which inflates
		// whatever layoutId holds.
		setLayoutId(R2.Layout.sliding_nowplaying_layout);
		swipeDebounceHandler = new Handler();

		if (getArguments() != null
				&& getArguments().containsKey("option")) {
			options = (Option[]) getArguments().getSerializable(
					"option");
		} else {
			options = new Option[] {};
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Tracks are the items (trackIds) and covers are the content (coverPaths). coverIndices[i] is
	 * the cover slot for track i, and setQueue rebuilds all three together.
	 */
	public class QueueAdapter2 extends FragmentCallbacks {
		List<Long> trackIds = new LinkedList<Long>();
		LinkedList<String> coverPaths = new LinkedList<String>();
		int coverIndices[] = new int[0];

		public QueueAdapter2(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getContentCount() {
			return coverPaths.size();
		}

		@Override
		public int getItemCount() {
			return trackIds.size();
		}

		@Override
		public Fragment getContentItem(int position) {
			Log.d("app.FragmentNowPlaying", "getContentItem - " + position);
			return CoverArtFragment.newInstance(position);
		}

		@Override
		public Fragment getItem(int position) {
			return createFragment(position);
		}

		@Override
		public int getContentIndex(int position) {
			// Positions outside the track range map to -1, which isContentEnd treats as having no
			// cover.
			return position < 0 || position >= coverIndices.length ? -1
					: coverIndices[position];
		}

		@Override
		public boolean isContentStart(int position) {
			// Position 0 and positions past the end are never a start, because there is no
			// previous track to compare against.
			if (position <= 0 || position >= trackIds.size()) {
				return false;
			}

			Long trackId = trackIds.get(position);
			TrackInfo item = TrackRepository.getInstance().getItem(trackId);

			String coverPath = null;
			if (item != null)
				coverPath = item.getCoverPath();

			Long prevTrackId = trackIds.get(position - 1);
			item = TrackRepository.getInstance().getItem(prevTrackId);

			String prevCoverPath = null;
			if (item != null)
				prevCoverPath = item.getCoverPath();

			// Two tracks without covers count as the same content, and a cover next to a missing
			// one counts as a change. Because the comparison ignores case, "A.jpg" followed by
			// "a.jpg" does not start new content.
			if (coverPath == null && prevCoverPath == null)
				return false;

			if (coverPath == null || prevCoverPath == null)
				return true;

			return !(coverPath.equalsIgnoreCase(prevCoverPath));
		}

		@Override
		public boolean isContentEnd(int position) {
			// The last track, a track on the last cover slot and a track without a slot never end
			// content; the neighbour comparison below runs only for the remaining cases.
			if (position >= trackIds.size() - 1)
				return false;

			if (getContentIndex(position) >= coverPaths.size() - 1)
				return false;

			if (getContentIndex(position) == -1) // no cover
				return false;

			if (position < 0)
				return false;

			Long trackId = trackIds.get(position);
			TrackInfo item = TrackRepository.getInstance().getItem(trackId);

			String coverPath = null;
			if (item != null)
				coverPath = item.getCoverPath();

			Long nextTrackId = trackIds.get(position + 1);
			item = TrackRepository.getInstance().getItem(nextTrackId);

			String nextCoverPath = null;
			if (item != null)
				nextCoverPath = item.getCoverPath();

			if (coverPath == null && nextCoverPath == null)
				return false;

			if (coverPath == null || nextCoverPath == null)
				return true;

			return !coverPath.equalsIgnoreCase(nextCoverPath);
		}

		public synchronized void setQueue(List<Long> itemIds)

		{
			if (itemIds != null) {
				// Copies the ids, so later changes to the caller's list do not affect the adapter.
				LinkedList<Long> trackIds = new LinkedList<Long>(itemIds);
				int[] coverIndices = new int[trackIds.size()];
				String prevCover = null;
				LinkedList<String> coverIds = new LinkedList<String>();
				for (int i = 0; i < trackIds.size(); i++) {
					Long trackId = trackIds.get(i);
					TrackInfo item = TrackRepository.getInstance().getItem(
							trackId);
					if (item != null) {
						String currentCoverPath = item.getCoverPath();
						// A new non-null cover opens a slot. Example with covers A, A, null, B:
						// the slots become [A, "", B] and the indices [0, 0, 1, 2]. A missing
						// cover after any cover adds an empty entry, and because equals(null) is
						// false, each of several consecutive coverless tracks adds its own "".
						if (currentCoverPath != null
								&& (prevCover == null || !prevCover
										.equals(currentCoverPath))) {
							coverIds.add(currentCoverPath);
							prevCover = currentCoverPath;
						} else if (prevCover == null
								|| !prevCover.equals(currentCoverPath)) {
							currentCoverPath = "";
							coverIds.add(currentCoverPath);
							prevCover = "";
						}

						// A track whose repository item is null keeps the default index 0 from the
						// new int array.
						coverIndices[i] = coverIds.size() - 1;
					}

				}

				this.coverPaths = coverIds;
				notifyDataSetChanged();
				this.trackIds = trackIds;
				notifyDataSetChanged();
				this.coverIndices = coverIndices;
				notifyDataSetChanged();
			} else {
				this.coverPaths = new LinkedList<String>();
				this.trackIds = new LinkedList<Long>();
				coverIndices = new int[] {};
			}
			// Runs in both branches, so the pager and every registered listener also see the
			// cleared state after a null queue.
			notifyDataSetChanged();
			notifyListeners();
		}

		public String getCoverPathAt(int position) {
			return coverPaths.get(position);
		}

		/**
		 * Set on each swipe and cleared only by the delayed runnable once an audio controller is
		 * present.
		 */
		private boolean pendingSelect = false;

		/**
		 * Debounces user swipes. Each selection drops pending posts on swipeDebounceHandler, so only the last
		 * position is sent, 1500 ms after the host is ready. The jump is skipped when the state
		 * was saved, the activity is gone, or the controller is already at that position.
		 */
		@Override
		public void onItemSelected(final int position) {
			pendingSelect = true;
			swipeDebounceHandler.removeCallbacksAndMessages(null);
			if (mCallback != null && mCallback.getUpnpHost() != null) {
				mCallback.getUpnpHost().runWhenReady(new UpnpManager.ConnectionCallback() {
					@Override
					public void onReady() {
						swipeDebounceHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (!savedState) {
									if (getActivity() == null) {
										return;
									}
									// The buttons are refreshed before seeking, so they show the
									// controller state even when no seek is needed.
									updateShuffleButton();
									updateRepeatButton();
									if (mCallback != null
											&& mCallback.getUpnpHost() != null
											&& mCallback.getUpnpHost()
													.getAudioController() != null) {
										if (mCallback.getUpnpHost()
												.getAudioController()
												.getPlaylistPosition() != position) {
											mCallback
													.getUpnpHost()
													.getAudioController()
													.seekToIndex(position);
										}
										pendingSelect = false;
									}
								}
							}
						}, 1500);
					}
				});

			}

		}

		public Long getTrackIdAt(int position) {
			// Only the upper bound is checked; callers such as getTrackAt filter negative
			// positions first.
			if (position < trackIds.size()) {
				return trackIds.get(position);
			}

			return null;
		}

	}

	/**
	 * Linear scan over the small options array; an empty array yields false.
	 */
	private boolean hasOption(Option option) {
		boolean result = false;
		for (Option o : options) {
			if (o == option)
				result = true;
		}
		return result;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.d("app.FragmentNowPlaying", "hiden Change");
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		Log.d("app.FragmentNowPlaying", "onResume");
		super.onResume();
		// Shows the counter as 1-based: playlist position 0 of 5 tracks becomes "1/5".
		mCallback.getUpnpHost().runWhenReady(new UpnpManager.ConnectionCallback() {

			@Override
			public void onReady() {
				if (mCallback != null && mCallback.getUpnpHost() != null) {
					int playlistPosition = mCallback.getUpnpHost()
							.getAudioController().getPlaylistPosition();
					int trackCount = mCallback.getUpnpHost()
							.getAudioController().getTrackCount();
					playlistBar.setCounts(playlistPosition + 1, trackCount);

				}
			}
		});

		// Re-syncs the pager to MusicQueueManager's current index once the manager is ready,
		// passing a null track id to onItemChanged.
		getUpnpManager().runWhenReady(new UpnpManager.ConnectionCallback() {
			@Override
			public void onReady() {
				queueAdapter.notifyDataSetChanged();
				if (queueAdapter != null) {
					Log.d("app.FragmentNowPlaying", "set current item");
					onItemChanged(null,
							MusicQueueManager.getInstance().getCurrentIndex());
					queueAdapter.notifyDataSetChanged();
				} else {
					Log.d("app.FragmentNowPlaying", "mQueueAdapter is null");
				}

			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		android.util.Log.e("app.FragmentNowPlaying", "SaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(layoutId, null);
		Log.d("app.FragmentNowPlaying", "onCreateView");
		seekBar = (SeekBar) root.findViewById(R2.Id.progress_bars);

		playButton = (ImageButton) root.findViewById(R2.Id.play_btn);

		pauseButton = (ImageButton) root.findViewById(R2.Id.pause_btn);

		prevButton = (ImageButton) root.findViewById(R2.Id.prev_btn);
		nextButton = (ImageButton) root.findViewById(R2.Id.next_btn);

		shuffleButton = (SuperToggleButton) root.findViewById(R2.Id.shuffle_btn);
		repeatButton = (SuperToggleButton) root.findViewById(R2.Id.repeat_btn);

		mediaInfoBar = (MediaInfoBar) root.findViewById(R2.Id.media_info_bar);
		playlistBar = (PlaylistBar) root.findViewById(R2.Id.playlist_bar_itm);

		pager = (DualViewPager) root.findViewById(R2.Id.dualPager);
		elapsedView = (TextView) root.findViewById(R2.Id.progress_text);
		durationView = (TextView) root.findViewById(R2.Id.duration_text);

		// The adapter uses the child fragment manager, so its cover and text pages are nested
		// inside this fragment.
		queueAdapter = new QueueAdapter2(getChildFragmentManager());
		pager.setDataSource(queueAdapter);

		shuffleButton.setOnToggleListener(shuffleListener);
		repeatButton.setOnToggleListener(repeatListener);

		slidingLayout = (SlidingUpPanelLayout) root
				.findViewById(R2.Id.sliding_layout);
		// Without noPlaylist, b() receives the playlist height dimension and a() receives the
		// playlist bar. QueueFragment is added only when isPanelExpanded() is true; with
		// noPlaylist, b() receives 0.
		if (!hasOption(Option.noPlaylist)) {
			slidingLayout
					.b(getResources().getDimensionPixelSize(
							R2.Dimen.sliding_up_panel_playlist_height));
			slidingLayout.a(root.findViewById(R2.Id.playlist_bar_itm));
			Fragment queue = QueueFragment.newInstance();
			if (isPanelExpanded()) {
				getChildFragmentManager().beginTransaction()
						.replace(R2.Id.playlist_list, queue).commit();
			}
		} else {
			slidingLayout.b(0);
		}
		return root;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The play/pause buttons are updated from the transport state before the base class
		// handles the view; this happens only while the controller reports PLAYING.
		if (mCallback.getUpnpHost() != null
				&& mCallback.getUpnpHost().getAudioController()
						.getTransportState() == TransportState.PLAYING) {
			updatePlayPauseButtons(false);
		}
		super.onViewCreated(view, savedInstanceState);
	}

	public Fragment createFragment(int position) {
		return TextInfoFragment.newInstance(position);
	}

	@Override
	public void onQueueChanged(PlaybackQueueSnapshot queue) {
		// When mCallback is missing, it is recovered from the activity, provided the fragment is
		// still attached and the activity implements PlayerCallbacks.
		if (mCallback == null) {
			if (isDetached())
				return;
			if (!(getActivity() instanceof PlayerCallbacks))
				return;
			mCallback = (PlayerCallbacks) getActivity();
			android.util.Log.e("app.FragmentNowPlaying", "mCallback null");
		}
		if (mCallback != null) {
			// Each missing layer of host and controller is logged separately, and the counter is
			// left untouched. The queue below is still applied as long as mCallback exists.
			if (mCallback.getUpnpHost() == null) {
				android.util.Log.e("app.FragmentNowPlaying",
						"mCallback.getManager() null");
			} else if (mCallback.getUpnpHost().getAudioController() == null) {
				android.util.Log
						.e("app.FragmentNowPlaying",
								"mCallback.getManager().getMediaController() null");
			} else {
				int playlistPosition = mCallback.getUpnpHost().getAudioController()
						.getPlaylistPosition();
				int trackCount = mCallback.getUpnpHost().getAudioController()
						.getTrackCount();
				playlistBar.setCounts(playlistPosition + 1, trackCount);
			}
			if (queue != null) {
				LinkedList<Long> queueItems = queue.getTrackIds();
				queueAdapter.setQueue(queueItems);
				scrollToPosition(queue.getPosition());
			}

		}
	}

	@Override
	public String getCoverPathAt(int position) {
		// Positions past the last cover slot yield null, and all other positions are passed to the
		// adapter.
		if (position >= queueAdapter.getContentCount()) {
			Log.d("app.FragmentNowPlaying", position + "url null");
			return null;
		} else {
			Log.d("app.FragmentNowPlaying", position + " url: "
					+ queueAdapter.getCoverPathAt(position));
			return queueAdapter.getCoverPathAt(position);
		}
	}

	@Override
	public void registerFragment(Refreshable fragment) {
		// LinkedList allows duplicates, so registering a fragment twice makes it refresh twice;
		// unregisterFragment removes one entry.
		listeners.add(fragment);
	}

	@Override
	public void unregisterFragment(Refreshable fragment) {
		listeners.remove(fragment);
	}

	public void notifyListeners() {
		for (Refreshable l : listeners) {
			l.refresh();
		}
	}

	@Override
	public TrackInfo getTrackAt(final int position) {
		// Bounds are checked against the track count, so out-of-range positions return null
		// without reaching the repository.
		if (position >= 0 && position < queueAdapter.getItemCount()) {
			Long trackId = queueAdapter.getTrackIdAt(position);
			return TrackRepository.getInstance().getItem(trackId);
		}
		return null;
	}

	@Override
	public void onItemChanged(Long trackId, int position) {
		if (mCallback == null || mCallback.getUpnpHost() == null) {
			Log.e("app.FragmentNowPlaying",
					"Activity detatched or manager is null. Saved instance state: "
							+ savedState);
			return;
		}
		// The pager is scrolled only when its position differs, so a change that matches the
		// current page causes no extra scroll.
		if (pager.getPosition() != position) {
			scrollToPosition(position);
		}
		int playlistPosition = mCallback.getUpnpHost().getAudioController()
				.getPlaylistPosition();
		int trackCount = mCallback.getUpnpHost().getAudioController().getTrackCount();
		playlistBar.setCounts(playlistPosition + 1, trackCount);
		updateShuffleButton();
		updateRepeatButton();
	}

	public void scrollToPosition(int index) {
		Log.d("app.FragmentNowPlaying", "current position changed" + index);

		pager.setPositionDelayed(index, false);
	}

	@Override
	public void reset() {
		super.reset();
		// The base reset runs first, and then the pager returns to the first page.
		pager.setPosition(0);
	}

	public int updateShuffleButton() {
		// Returns 0 when no host is available. An unrecognised controller mode is still returned
		// but leaves the button as it is.
		int mode = 0;
		if (mCallback == null || mCallback.getUpnpHost() == null)
			return mode;
		mode = mCallback.getUpnpHost().getAudioController().getShuffle();

		switch (mode) {
		case 0:
			shuffleButton.selectIndex(0);
			return mode;
		case 1:
			shuffleButton.selectIndex(1);
			break;
		}

		return mode;
	}

	public int updateRepeatButton() {
		// Same contract as updateShuffleButton, with repeat modes 0 to 2 mapped to the button
		// indices of the same number.
		int mode = 0;
		if (mCallback == null || mCallback.getUpnpHost() == null)
			return mode;
		mode = mCallback.getUpnpHost().getAudioController().getRepeat();
		switch (mode) {
		case 0:
			repeatButton.selectIndex(0);
			break;
		case 1:
			repeatButton.selectIndex(1);
			break;
		case 2:
			repeatButton.selectIndex(2);
			break;
		}
		return mode;
	}

}
