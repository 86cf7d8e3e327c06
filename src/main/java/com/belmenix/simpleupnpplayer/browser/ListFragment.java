/*
 * Browses one container on a UPnP media server page by page and shows what it finds as a track
 * list, album grid, photo grid, video grid or mixed list. onCreateView inflates the layout and
 * waits for the dispatcher to be ready, then load reads the arguments and browse starts a
 * background thread. That thread calls fetchPage, whose callback posts each page to the handler;
 * showPage appends the page to the shared containers, items and selectedIds lists, picks a
 * ViewType from the first non-empty page, and either builds the adapter (offset 0) or pushes the
 * grown lists into it. A page that comes back full triggers the next request, so loading continues
 * until a short or empty page arrives. Checking rows in a SelectableAdapter reports to
 * selectionListener, which opens or closes the contextual action bar, and that bar sends the
 * checked objects to the PlayerHost to play or enqueue.
 */
package com.belmenix.simpleupnpplayer.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.belmenix.common.AutoImageView;
import com.belmenix.simpleupnpplayer.R;
import com.belmenix.upnp.UpnpUtilities;
import com.belmenix.upnp.mediaserver.mediastore.NImageItem;
import com.belmenix.upnp.mediaserver.mediastore.NVideoItem;
import com.belmenix.upnp.service.BrowseError;
import com.belmenix.upnpsample.ui.text.FontTextView;
import com.lanrario.AlbumHeaderView;
import com.lanrario.BaseFragment2;
import com.lanrario.MediaContentDirectory.MediaPage;
import com.lanrario.DidlUtils;
import com.lanrario.ExtendedCallback;
import com.lanrario.MenuPresenter;
import com.lanrario.PlayerHost;
import com.lanrario.UpnpManager;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.container.MusicAlbum;
import org.teleal.cling.support.model.container.StorageFolder;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.VideoItem;

/**
 * Adapters are held as a raw BaseAdapter and cast to the generic Selectable and Updatable
 * interfaces, which needs both suppressions.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ListFragment extends BaseFragment2 {
	// The first browse asks for this many entries. If that page comes back full, the next request
	// is for LOAD_MORE_SIZE instead; for example offset 0 count 20 returning 20 entries leads to
	// offset 20 count 50.
	private static int PAGE_SIZE = 20;
	// Batch size for every request after the first, both in showPage and in the grid adapters'
	// loadMore.
	private static int LOAD_MORE_SIZE = 50;
	private RelativeLayout contentLayout;
	// Read from the arguments in load. A null deviceId makes setupView pick the video grid rather
	// than the mixed list for VideoViews.
	private String containerId;
	private String deviceId;
	// When true, the photo and video grid adapters put columnCount blank spacer cells before the
	// first item, so their positions run columnCount ahead of item indexes. The image click
	// handler subtracts this shift.
	private boolean offsetEnabled = false;
	private boolean debugMetadata = false;
	private GridView gridView;
	private ListView listView;
	// Grid column count taken from resources: the album value in onCreateView, the photo value in
	// the video and image grid setups and in onConfigurationChanged. It also sets how many spacer
	// cells and padded first-row cells there are.
	private int columnCount = 1;
	private int itemPadding = 0;
	// Scroll states saved in onPause. The setup methods restore them only on the path that reuses
	// an existing adapter.
	private Parcelable gridState, listState;
	// Created once by the first setupView. Later pages reach it through refreshAdapter, and the
	// setup methods reuse it when the view is rebuilt.
	private BaseAdapter adapter;
	// Contextual action bar. It opens when the first row is checked and is finished when the
	// checked count drops to zero, on a plain item click, and in onDetach.
	private ActionMode actionMode;
	// Null until the content has been classified. load treats null as "nothing loaded yet" and
	// starts browsing; the refresh button sets it back to null to force a new browse.
	private ViewType fragmentType = null;
	private AlbumHeaderView headerView;
	// Album metadata from the arguments. When present it forces TrackAlbumView and the album
	// header above the track list.
	private MusicAlbum album;
	private TextView selectionText;
	// Bound to the looper of the thread that constructs the fragment. Browse results and errors
	// are posted through it, so view changes run on that thread and not on the browse threads.
	private Handler handler = new Handler();
	private RelativeLayout progressLayout;
	private PlayerHost host;
	private ImageButton refreshButton;
	private TextView infoText;
	private ProgressBar progressBar;
	// Containers from every page received so far. It stays null until the first non-empty page,
	// whose list becomes this accumulator.
	List<Container> containers;
	// Items from every page received so far, in load order; null until the first non-empty page.
	List<Item> items;
	// Holds the ids delivered with each page, appended in load order. The image click handler
	// passes a copy of this list to host.showImages together with the tapped index.
	LinkedList<Long> selectedIds = new LinkedList<Long>();
	// Held while the image click handler adjusts the position and copies selectedIds.
	Object clickLock = new Object();
	// Serializes the calls into upnpManager.browse made by browse threads. It covers only issuing
	// the request, not the callback that delivers the page.
	private Object browseLock = new Object();
	// Contextual action bar for checked rows; its menu comes from music_track_action_mode_menu.
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Nothing is changed when the bar is prepared, so false is returned.
			return false;
		}

		// Runs however the bar is dismissed, so the checked flags and row visuals are always reset
		// with it.
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Unselect items in list
			if (adapter instanceof Selectable) {
				((Selectable) adapter).clearSelection();
			}
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			// Returns false when the fragment has no activity, so no bar is started then.
			boolean handled = false;
			if (getActivity() != null) {
				SelectableAdapter selectableAdapter;
				if (adapter instanceof SelectableAdapter) {
					selectableAdapter = (SelectableAdapter) adapter;
				} else {
					selectableAdapter = null;
				}
				// A custom title view that shows the selection count; updateSelectionCount later
				// rewrites this text as rows are checked and unchecked.
				selectionText = new FontTextView(getActivity(), null,
						R.style.LightHeader2);
				selectionText.setText(getString(R.string.actionbar_numbers_of_selection) + " " + selectableAdapter.getSelectedItems().size());
				mode.setCustomView(selectionText);
				((SherlockFragmentActivity) getActivity()).getSupportMenuInflater().inflate(
						R.menu.music_track_action_mode_menu, menu);
				handled = true;
			}

			return handled;
		}

		// Both known actions hand the checked objects to the host starting at index 0, then clear
		// the checks and close the bar. Any other id only closes the bar and returns false.
		@Override
		public boolean onActionItemClicked(ActionMode mode, com.actionbarsherlock.view.MenuItem item) {
			boolean handled = false;

			Selectable selectable = null;
			if (adapter instanceof Selectable) {
				selectable = (Selectable) adapter;
			}

			LinkedList<DIDLObject> items;
			switch (item.getItemId()) {
			case R.id.play_item:
				items = selectable.getSelectedItems();
				host.playAll(items, 0, deviceId);
				selectable.clearSelection();
				mode.finish(); // Action picked, so close the CAB
				handled = true;
				break;
			case R.id.add_to_queue:
				items = selectable.getSelectedItems();
				host.enqueue(items, false, 0, deviceId);
				selectable.clearSelection();
				mode.finish(); // Action picked, so close the CAB
				handled = true;
				break;
			default:
				mode.finish();
				break;
			}

			return handled;
		}
	};

	// Drives the action bar from the adapter's checked count.
	private SelectionListener selectionListener = new SelectionListener() {

		@Override
		public void onSelectionModeChanged(boolean enabled) {
			// Redraws every row so each one picks up the new selection mode, for example whether
			// the more button is visible.
			listView.invalidateViews();
		}

		@Override
		public void onItemSelected(Selectable<?> selectable, int position,
				boolean checked) {
			// Hide or show actionbar on demand

			if (selectable.getCheckedCount() == 0) {
				// The last checked row was just cleared: leave selection mode and close both the
				// action bar and the header's action mode.
				selectable.setSelectionMode(false);

				if (actionMode != null) {
					actionMode.finish();
				}
				if (headerView != null) {
					headerView.hideActionMode(getActivity());
				}
			}
			// Only the first check opens the bar. For example, checking row 3 then row 5 starts
			// the bar on row 3 (count 1), while row 5 (count 2) only updates the count text.
			if (selectable.getCheckedCount() == 1 && checked) {
				selectable.setSelectionMode(true);
				if (getActivity() != null
						&& getActivity() instanceof SherlockFragmentActivity) {
					SherlockFragmentActivity activity = (SherlockFragmentActivity) getActivity();

					if (headerView != null) {
						headerView.showActionMode(getActivity());
					}
					actionMode = activity
							.startActionMode(actionModeCallback);
				}
			}
			// Runs for every change, so the title and header always show the current count.
			updateSelectionCount(selectable.getCheckedCount());
		}
	};

	// Click handler for the grids and for list adapters that are reused after the view is rebuilt.
	// Any selection and action mode are cleared before the tapped object is handled.
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Hide actionMode
			if (adapter instanceof Selectable) {
				((Selectable) adapter).clearSelection();
			}
			if (actionMode != null) {
				actionMode.finish();
				actionMode = null;
			}
			if (headerView != null) {
				headerView.hideActionMode(getActivity());
			}

			// ListView counts header views in getItemAtPosition. In a grid, a spacer cell returns
			// null, which matches neither branch and does nothing.
			DIDLObject object = (DIDLObject) parent.getItemAtPosition(position);
			if (object instanceof Container) {
				host.openContainer((Container) object, deviceId);
			} else if (object instanceof Item) {
				// Images in a photo grid open the image viewer with the ids of all loaded items
				// rather than a single item. Every other item is played directly.
				if (object instanceof ImageItem
						&& adapter instanceof Updatable) {
					synchronized (clickLock) {
						if (offsetEnabled) {
							// Removes the spacer cells. For example, with columnCount 3 and
							// offsetEnabled, tapping grid position 7 opens image index 4.
							position -= columnCount;
						}
						if (selectedIds == null) {
							selectedIds = new LinkedList<Long>();
						}
						// The viewer gets its own copy, so pages appended later do not change the
						// list it was given.
						host.showImages((LinkedList) selectedIds.clone(), position,
								deviceId);
					}
				} else {
					host.playItem((Item) object, deviceId);
				}
			}
		}
	};
	// Set in onSaveInstanceState and cleared in onResume and onCreateView. While it is set,
	// setupView leaves the views alone.
	private boolean stateSaved = false;
	// Counts requested entries, not received ones: showPage adds the requested count, and the grid
	// loadMore adds LOAD_MORE_SIZE as soon as it schedules a request.
	int loadedCount = 0;
	private View.OnClickListener playAllListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Plays the whole container by id, not just the rows loaded so far.
			playContainer(true, containerId);
		}
	};
	private View.OnClickListener queueAllListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Enqueues whatever the adapter currently holds.
			addAllToQueue(false);

		}
	};

	// Stores the container id, or "0" when no container is given. A MusicAlbum is also stored
	// whole so load can build the album header. deviceId is stored only when non-null, so load
	// reads null otherwise.
	public static Fragment newInstance(Container container, String deviceId,
			boolean offsetEnabled, FragmentTheme theme) {

		Bundle args = new Bundle();
		args.putBoolean("arg_offset", offsetEnabled);
		args.putSerializable("arg_theme", theme);

		if (container != null) {
			args.putString("arg_container", container.getId());
			if (container instanceof MusicAlbum) {
				args.putSerializable("arg_album_meta", container);
			}

		} else {
			args.putString("arg_container", "0");
		}

		if (deviceId != null) {
			args.putString("arg_device", deviceId);
		}

		Fragment f = new ListFragment();
		f.setArguments(args);
		return f;
	}

	// Same arguments as the Container overload but with no album metadata, so no album header or
	// TrackAlbumView can come from this path.
	public static Fragment newInstance(String containerId, String deviceId,
			boolean offsetEnabled, FragmentTheme theme) {

		Bundle args = new Bundle();
		args.putBoolean("arg_offset", offsetEnabled);
		args.putSerializable("arg_theme", theme);

		if (containerId != null) {
			args.putString("arg_container", containerId);
		} else {
			args.putString("arg_container", "0");
		}

		if (deviceId != null) {
			args.putString("arg_device", deviceId);
		}

		Fragment f = new ListFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * Fragment types
	 * */
	enum ViewType {
		/**
		 * Chosen once per load, either up front from the album argument or from the first
		 * non-empty page. setupView and refreshAdapter branch on it.
		 */
		TracksView, TrackAlbumView, AlbumsView, AlbumArtistView, CatalogsView, MixedView, VideoViews, ImageViews
	}

	public enum FragmentTheme {
		/**
		 * onCreateView inflates fragment_list for light or when no theme was given, and
		 * fragment_list_dark for any other value.
		 */
		dark, light
	}

	@Override
	public void onDestroy() {
		// Only logs; the image viewer gets its ids with each launch, so there is nothing to
		// release here.
		Log.d("n7.ListFragment", "Fragment destroy!");
		// The image viewer gets its ids with each launch (PlayerHost.showImages), so no shared
		// image list is left to clear here.
		super.onDestroy();
	}

	public ViewType getFragmentType() {
		return (fragmentType != null) ? fragmentType : null;
	}

	// Setting null makes the next load read the arguments again and browse from offset 0.
	private void setFragmentType(ViewType type) {
		fragmentType = type;
		if (type != null) {
			Log.d("n7.ListFragment", "Fragment type set to : " + type.name());
		}
	}

	// Works in two modes. With no type yet it reads the arguments and starts browsing at offset 0
	// with PAGE_SIZE. Once a type is known it only rebuilds the views from data already loaded,
	// for example after the view is recreated.
	public void load() {
		ViewType viewType = getFragmentType();
		if (viewType == null) {
			// Parse arguments
			Bundle args = getArguments();
			containerId = args.getString("arg_container");
			deviceId = args.getString("arg_device");
			// The album comes either as a MusicAlbum (from newInstance) or as an XML string, which
			// onSaveInstanceState puts in its place.
			if (args.containsKey("arg_album_meta")) {
				Serializable albumArg = args.getSerializable("arg_album_meta");
				if (albumArg instanceof MusicAlbum) {
					album = (MusicAlbum) albumArg;
				} else if (albumArg instanceof String) {
					album = (MusicAlbum) DidlUtils
							.parseContainer((String) albumArg);
				}
				// Last attempt: read the argument as a string and parse it as DIDL.
				if (album == null) {
					album = (MusicAlbum) DidlUtils.parseContainer(args
							.getString("arg_album_meta"));
				}
			}

			if (args.containsKey("arg_offset")) {
				offsetEnabled = args.getBoolean("arg_offset");
			}

			// Determine type
			if (album != null) {
				// Decided before any data arrives, so content-based detection in showPage is
				// skipped for albums.
				setFragmentType(ViewType.TrackAlbumView);
			}
			// Browse host
			browse(containerId, deviceId, 0, PAGE_SIZE);
		} else {
			setupView();
		}
	}

	// Returns without doing anything when detached (no host) or when no dispatcher is available.
	// Otherwise each call runs on its own new thread.
	public void browse(final String containerId, final String deviceId,
			final int offset, final long count) {
		Log.d("n7.ListFragment", "offset: " + offset);

		if (host == null) {
			return;
		}
		final UpnpManager upnpManager = host.provideDispatcher();
		if (upnpManager == null) {
			return;
		}
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (browseLock) {
					fetchPage(containerId, deviceId, offset, count,
							upnpManager);
				}
			}
		});
		t.start();

	}

	private void fetchPage(final String containerId, final String deviceId,
			final int offset, final long count, final UpnpManager upnpManager) {
		// Used only to log how long the browse took.
		final long startTime = System.currentTimeMillis();
		upnpManager.browse(containerId, offset, count, new ExtendedCallback() {

			@Override
			public void onValue(Object v) {

				// The callback may run on any thread; showPage moves the work onto the handler.
				MediaPage page = (MediaPage) v;
				showPage(page);
			}

			public void showPage(final MediaPage<?> page) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Log.d("n7.ListFragment#time",
								"Browse time: "
										+ (System.currentTimeMillis() - startTime));
						// Only a non-null page with at least one container or item is processed.
						// An empty page neither builds a view nor requests another page.
						if (page != null
								&& (page.getContainers() != null || page
										.getItems() != null)
								&& (!page.getContainers().isEmpty() || !page
										.getItems().isEmpty())) {
							// Get content
							if (containers == null) {
								// The first page's lists become the accumulators, and later pages
								// are appended to them.
								containers = page.getContainers();
							} else {
								containers.addAll(page.getContainers());
							}
							if (items == null) {
								items = page.getItems();
								// The ids are replaced together with the first item list and
								// appended for each later page, so they stay in the same order as
								// items.
								selectedIds = page.getIds();
							} else {
								items.addAll(page.getItems());
								if (selectedIds == null) {
									selectedIds = new LinkedList<Long>();
								}
								selectedIds.addAll(page.getIds());
							}
							// Album art URIs and full DIDL XML are logged only when debugMetadata
							// is set.
							if (debugMetadata && page != null) {
								for (Container c : page.getContainers()) {
									if (c instanceof MusicAlbum) {
										Log.d("n7.albumart",
												"album : "
														+ c.getTitle()
														+ " url: "
														+ UpnpUtilities
																.getBestImageUri(c));
									}
								}
							}
							if (debugMetadata) {
								// Log
								for (Container c : page.getContainers()) {
									Log.d("n7.ListFragment.metadata",
											DidlUtils.containerToXml(c));
								}
								for (Item it : page.getItems()) {
									Log.d("n7.ListFragment.metadata",
											DidlUtils.itemToXml(it));
								}
							}
							// Determine type if not set
							ViewType type = getFragmentType();
							// Classification happens only while no type is set, which in practice
							// means on the first non-empty page.
							if (type == null) {
								// Check if content is mixed
								if (!containers.isEmpty() && !items.isEmpty()) {
									// Both containers and items present gives MixedView.
									setFragmentType(ViewType.MixedView);
								} else if (!containers.isEmpty()) {
									// Check if only containers are present
									if (containers.size() > 0) {
										// check type of item at position 0
										Container c = containers.get(0);
										// Only containers: the first container decides. A
										// MusicAlbum there gives the album grid; anything else
										// gives the catalog list.
										if (c instanceof MusicAlbum) {
											setFragmentType(ViewType.AlbumsView);
										} else {
											setFragmentType(ViewType.CatalogsView);
										}
									}
								} else if (!items.isEmpty()) {
									// Determine type of view
									HashSet<ViewType> typesFound = new HashSet<ViewType>();

									// Each item adds one type to the set. More than one distinct
									// type gives MixedView and exactly one gives that type; for
									// example all VideoItems give VideoViews, while videos plus
									// images give MixedView. If no item matches any branch, the
									// type stays null.
									for (Item i : items) {
										if (album != null) {
											typesFound
													.add(ViewType.TrackAlbumView);
										} else if (i instanceof VideoItem) {
											typesFound.add(ViewType.VideoViews);
										} else if (i instanceof ImageItem) {
											typesFound.add(ViewType.ImageViews);
										} else if (i instanceof AudioItem) {
											typesFound.add(ViewType.TracksView);
										} else if (i instanceof AudioItem) {
											typesFound.add(ViewType.MixedView);
										}
									}
									if (typesFound.size() > 1) {
										setFragmentType(ViewType.MixedView);
									} else if (typesFound.size() == 1) {
										// The set holds a single element here, so the loop just
										// takes it.
										for (ViewType dtp : typesFound) {
											setFragmentType(dtp);
										}
									}
								}
							}
							// Create grid
							if (offset == 0) {
								setupView();
							} else {
								refreshAdapter();
							}
							int containersCount = 0;
							int itemsCount = 0;

							if (page != null) {
								containersCount = (page.getContainers() != null) ? page
										.getContainers().size() : 0;
								itemsCount = (page.getItems() != null) ? page
										.getItems().size() : 0;
							}
							// Adds the requested count, not the number received.
							loadedCount += count;
							long fetchSize = count;
							if (count == PAGE_SIZE) {
								// Only the first batch uses PAGE_SIZE; every follow-up asks for
								// LOAD_MORE_SIZE.
								fetchSize = LOAD_MORE_SIZE;
							}
							// A page that filled the request may have more behind it, so the next
							// request starts right after it. For example, offset 20 count 50
							// returning 50 entries leads to offset 70; returning 12 ends the
							// chain.
							if ((count == (containersCount + itemsCount))) {
								// try to get remainings
								browse(containerId, deviceId,
										(int) (count + offset), fetchSize);
							}

						}
					}
				});
			}

			// The error is shown from the handler's thread rather than the browse callback's
			// thread.
			public void onError(final BrowseError error) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showError(error);
							}
						});
					}
				});
			}

			@Override
			public void onExtra(Object v) {
				// Extra values from the dispatcher are treated as browse errors.
				onError((BrowseError) v);
			}
		}, deviceId);
	}

	// Does nothing once the fragment is detached or its state has been saved, so views are not
	// changed after onSaveInstanceState. When a view is built, the progress overlay is faded out
	// afterwards. A null type builds no adapter but still hides the progress overlay.
	private void setupView() {
		if (!isDetached() && !stateSaved) {
			if (getActivity() != null) {

				if (getFragmentType() != null) {
					Log.d("n7.ListFragment",
							"Create fragment of type: "
									+ getFragmentType().name());
				}
				if (getFragmentType() == ViewType.TrackAlbumView) {
					setupListAdapter();
				} else if (getFragmentType() == ViewType.CatalogsView) {
					setupListAdapter();
				} else if (getFragmentType() == ViewType.AlbumsView) {
					setupGridAdapter();
				} else if (getFragmentType() == ViewType.TracksView) {
					setupListAdapter();
				} else if (getFragmentType() == ViewType.MixedView) {
					setupMixedView();
				} else if (getFragmentType() == ViewType.VideoViews) {
					// Check if category or specific list is passed
					if (deviceId == null) {
						setupVideoGrid();
					} else {
						setupMixedView();
					}
				} else if (getFragmentType() == ViewType.ImageViews) {
					setupImageGrid();
				}

				showProgress(false);
			}
		}
	}

	// Each adapter class in this file implements Updatable, so the cast holds for all of them.
	// Each branch passes whole accumulated lists, not just the latest page.
	private void refreshAdapter() {
		if (adapter != null) {
			Updatable updatable = (Updatable) adapter;
			if (getFragmentType() == ViewType.TrackAlbumView) {
				updatable.setItems(items);
			} else if (getFragmentType() == ViewType.CatalogsView) {
				updatable.setItems(containers);
			} else if (getFragmentType() == ViewType.AlbumsView) {
				updatable.setItems(containers);
			} else if (getFragmentType() == ViewType.TracksView) {
				updatable.setItems(items);
			} else if (getFragmentType() == ViewType.MixedView) {
				// MixedAdapter.setItems sorts by the first element's class, so items refill its
				// item list and containers refill its container list; an empty collection is
				// ignored.
				updatable.setItems(items);
				updatable.setItems(containers);
			} else if (getFragmentType() == ViewType.ImageViews) {
				updatable.setItems(items);
			} else if (getFragmentType() == ViewType.VideoViews) {
				updatable.setItems(items);
			}
		}
	}

	// Copies every entry the adapter returns, in adapter order, into the host queue, then clears
	// any selection.
	private void addAllToQueue(boolean asPlaylist) {
		LinkedList<DIDLObject> playOrder = new LinkedList<DIDLObject>();

		// Put all containers and items
		for (int i = 0; i < adapter.getCount(); i++) {
			playOrder.add((DIDLObject) adapter.getItem(i));
		}

		host.enqueue(playOrder, false, 0, deviceId);

		// Hide actionMode
		if (adapter instanceof Selectable) {
			((Selectable) adapter).clearSelection();
		}
	}

	private void playContainer(boolean asPlaylist, String containerId) {
		LinkedList<DIDLObject> playOrder = new LinkedList<DIDLObject>();

		// The host receives a Container carrying only this id, not the loaded rows.
		Container c = new Container();
		c.setId(containerId);
		playOrder.add(c);
		host.playAll(playOrder, 0, deviceId);
	}

	// Two paths. If an adapter already exists (the view was rebuilt), only the header, adapter,
	// click listener and scroll state are restored. Otherwise a ListItemAdapter is built over
	// items, or over containers when there are no items. In both paths the header views are added
	// before setAdapter, which ListView required before API 19.
	private void setupListAdapter() {
		if (adapter != null) {
			if (album != null) {
				// Add header
				if (getActivity() != null) {
					headerView = new AlbumHeaderView(getActivity(), album);
					headerView.setEnqueueListener(queueAllListener);
					headerView.setPlayAllListener(playAllListener);
					// With the album header, isSelectable is false, so tapping the header does not
					// count as a row click.
					listView.addHeaderView(headerView.getView(), null, false);
				}
			} else {
				// Add header spacing
				if (getActivity() != null) {
					if (getFragmentType() == ViewType.TracksView) {
						headerView = AlbumHeaderView.create(getActivity());
						headerView.setEnqueueListener(queueAllListener);
						headerView.setPlayAllListener(playAllListener);
						// Tracks without album metadata get the generic header with the play-all
						// and enqueue buttons.
						listView.addHeaderView(headerView.getView());
					} else {
						// Other list types get a blank spacer as tall as navigation_bar_height,
						// which pushes the first row down by that height.
						View space = new View(getActivity());
						space.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.FILL_PARENT,
								getResources().getDimensionPixelSize(
										R.dimen.navigation_bar_height)));
						listView.addHeaderView(space);
					}
				}
			}
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);
			if (listState != null) {
				listView.onRestoreInstanceState(listState);
			}
		} else {
			if (getActivity() != null) {
				// A list view holds only one kind of object, because mixed content goes to
				// MixedView.
				if (!items.isEmpty()) {
					adapter = new ListItemAdapter<Item>(getActivity(),
							R.layout.list_item, items);
				} else {
					adapter = new ListItemAdapter<Container>(getActivity()
							.getApplicationContext(), R.layout.list_item,
							containers);
				}

				if (adapter instanceof ListItemAdapter) {
					ListItemAdapter listAdapter = (ListItemAdapter) adapter;
					listAdapter.addSelectionListener(selectionListener);
				}
				// Unlike itemClickListener, this listener neither finishes the action bar nor
				// opens the image viewer; it only clears checks and opens or plays the object.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Hide actionMode
						if (adapter instanceof Selectable) {
							((Selectable) adapter).clearSelection();
						}

						DIDLObject o = (DIDLObject) parent
								.getItemAtPosition(position);
						if (o instanceof Container) {
							host.openContainer((Container) o, deviceId);
						} else if (o instanceof Item) {
							host.playItem((Item) o, deviceId);
						}
					}
				});
				if (getFragmentType() == ViewType.TrackAlbumView) {

					if (getActivity() != null) {
						headerView = new AlbumHeaderView(getActivity(), album);
						headerView.setEnqueueListener(queueAllListener);
						headerView.setPlayAllListener(playAllListener);
						listView.addHeaderView(headerView.getView(), null,
								false);
					}

				} else {
					// Add header spacing
					if (getActivity() != null) {
						if (getFragmentType() == ViewType.TracksView) {
							headerView = AlbumHeaderView
									.create(getActivity());
							headerView.setEnqueueListener(queueAllListener);
							headerView.setPlayAllListener(playAllListener);
							listView.addHeaderView(headerView.getView());
						} else {
							View space = new View(getActivity());
							space
									.setLayoutParams(new AbsListView.LayoutParams(
											AbsListView.LayoutParams.FILL_PARENT,
											getResources()
													.getDimensionPixelSize(
															R.dimen.navigation_bar_height)));
							listView.addHeaderView(space);
						}
					}
				}
				listView.setAdapter(adapter);
				// Makes sure the checked array matches the final row count.
				adapter.notifyDataSetChanged();
			}
		}
	}

	// Album grid; the list view is hidden and the grid shown whichever path runs.
	private void setupGridAdapter() {
		if (adapter != null) {
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(itemClickListener);
			if (gridState != null) {
				gridView.onRestoreInstanceState(gridState);
			}
		} else {
			if (getActivity() != null) {
				adapter = new AlbumGridAdapter(getActivity()
						.getApplicationContext(), R.layout.list_item, containers);
				gridView.setOnItemClickListener(itemClickListener);
				gridView.setAdapter(adapter);

				if (adapter instanceof SelectableAdapter) {
					((SelectableAdapter) adapter)
							.addSelectionListener(selectionListener);
				}
			}
		}
		listView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
	}

	private void setupVideoGrid() {
		// adjust based on orientation
		{
			// The photo column count replaces the album count set in onCreateView. The spacer row
			// and click offset also use this value.
			columnCount = getResources().getInteger(
					R.integer.photo_grid_column_number);
			gridView.setNumColumns(columnCount);
		}

		if (adapter != null) {
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(itemClickListener);
			if (gridState != null) {
				gridView.onRestoreInstanceState(gridState);
			}
		} else {
			if (getActivity() != null) {
				adapter = new VideoGridAdapter(getActivity()
						.getApplicationContext(), R.layout.list_item,
						(List) items);
				gridView.setOnItemClickListener(itemClickListener);
				gridView.setAdapter(adapter);

				if (adapter instanceof SelectableAdapter) {
					((SelectableAdapter) adapter)
							.addSelectionListener(selectionListener);
				}
			}
		}
		listView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
	}

	// Same structure as setupVideoGrid but with PhotoGridAdapter, which itemClickListener
	// recognises as Updatable when it opens images.
	private void setupImageGrid() {
		// adjust based on orientation
		{
			columnCount = getResources().getInteger(
					R.integer.photo_grid_column_number);
			gridView.setNumColumns(columnCount);
		}

		if (adapter != null) {
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(itemClickListener);
			if (gridState != null) {
				gridView.onRestoreInstanceState(gridState);
			}
		} else {
			if (getActivity() != null) {
				adapter = new PhotoGridAdapter(getActivity()
						.getApplicationContext(), R.layout.list_item,
						(List) items);
				gridView.setOnItemClickListener(itemClickListener);
				gridView.setAdapter(adapter);

				if (adapter instanceof SelectableAdapter) {
					((SelectableAdapter) adapter)
							.addSelectionListener(selectionListener);
				}
			}
		}
		listView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
	}

	// Mixed list: items come first, then containers, topped by the generic play-all header. The
	// reuse path adds a fresh header before setting the adapter again.
	public void setupMixedView() {
		// Update if exists
		if (adapter != null) {
			if (getActivity() != null) {
				headerView = AlbumHeaderView.create(getActivity());
				headerView.setEnqueueListener(queueAllListener);
				headerView.setPlayAllListener(playAllListener);
				listView.addHeaderView(headerView.getView());
			}
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);
			if (listState != null) {
				listView.onRestoreInstanceState(listState);
			}
		} else {
			if (getActivity() != null) {
				if (!items.isEmpty()) {
					// Both branches build the same MixedAdapter. Only the generic type argument
					// and the context passed differ, chosen by whether items are present.
					adapter = new MixedAdapter<DIDLObject>(getActivity(),
							R.layout.list_item, ListFragment.this.containers,
							items);
				} else {
					adapter = new MixedAdapter<Container>(getActivity()
							.getApplicationContext(), R.layout.list_item,
							ListFragment.this.containers, items);
				}

				if (adapter instanceof MixedAdapter) {
					MixedAdapter mixedAdapter = (MixedAdapter) adapter;
					mixedAdapter.addSelectionListener(selectionListener);
				}
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Hide actionMode
						if (adapter instanceof Selectable) {
							((Selectable) adapter).clearSelection();
						}

						DIDLObject o = (DIDLObject) parent
								.getItemAtPosition(position);
						if (o instanceof Container) {
							host.openContainer((Container) o, deviceId);
						} else if (o instanceof Item) {
							host.playItem((Item) o, deviceId);
						}
					}
				});
				if (getActivity() != null) {
					headerView = AlbumHeaderView.create(getActivity());
					headerView.setEnqueueListener(queueAllListener);
					headerView.setPlayAllListener(playAllListener);
					listView.addHeaderView(headerView.getView());
				}
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			}

		}
	}

	// Video grid that copies its items. With offsetEnabled it puts columnCount spacer cells first.
	// The first six positions show bitmaps decoded from local thumbnails and cached; other cells
	// load images by URL.
	public class VideoGridAdapter<T extends VideoItem> extends BaseAdapter
			implements Updatable {
		private LinkedList<VideoItem> items = new LinkedList<VideoItem>();
		/**
		 * Cache for the decoded local thumbnails of the first six positions.
		 */
		Bitmap[] locals = new Bitmap[6];

		public VideoGridAdapter(Context context, int layoutResourceId,
				List<VideoItem> items) {
			this.items.clear();
			this.items.addAll(items);
		}

		@Override
		public int getCount() {
			// Spacer cells count as positions. For example, 10 items with columnCount 3 and
			// offsetEnabled gives 13.
			return offsetEnabled ? items.size() + columnCount : items.size();
		}

		@Override
		public Object getItem(int position) {
			// With offsetEnabled, positions below columnCount are spacers and return null. For
			// example, with columnCount 3, position 3 maps to items[0].
			return offsetEnabled ? (position < columnCount) ? null : items
					.get(position - columnCount) : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {

			// Type 2 is a spacer and type 1 a cached-thumbnail cell; all other cells are type 0.
			// With columnCount 3 and offsetEnabled, positions 0 to 2 are type 2, 3 to 8 type 1,
			// and 9 onward type 0. Without the offset, positions 0 to 5 are type 1.
			if (offsetEnabled && position < columnCount) {
				return 2;
			} else if ((offsetEnabled && position < (columnCount + 6))
					|| position < 6) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SuperImageView imageView;
			View view = convertView;
			// A spacer is built once with a minimum height; a recycled spacer is returned
			// unchanged.
			if (position < columnCount && offsetEnabled) {
				if (convertView == null) {
					View space = new View(getActivity());
					space.setMinimumHeight(getResources()
							.getDimensionPixelSize(
									R.dimen.navigation_bar_height_noshadow));
					view = space;
				}
			} else {
				// Drawing the cell 50 positions before the end asks for more data. For example,
				// with a count of 120 this happens when position 70 is drawn.
				if (position == (getCount() - 50)) {
					loadMore();
				}
				if (convertView == null) { // if it's not recycled,
					// initialize some attributes
					imageView = new SuperImageView(parent.getContext());
					view = imageView;
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else if (convertView instanceof SuperImageView) {
					imageView = (SuperImageView) convertView;
					view = imageView;
				} else {
					imageView = null;
					view = null;
				}
				VideoItem item = (VideoItem) getItem(position);
				if (item instanceof NVideoItem) {
					String thumb = ((NVideoItem) item).getLocalThumbnail();
					if (position < 6) {

						// Each local thumbnail file is decoded only once and then reused from
						// locals.
						if (locals[position] == null) {
							locals[position] = BitmapFactory.decodeFile(thumb);
						}
						imageView.setImageBitmap(locals[position]);
					} else {
						// The tag keeps the last URL given to this view, so a recycled view that
						// already shows this thumbnail is not reloaded or blanked.
						Object tag = imageView.getTag();
						if (thumb == null || !((tag instanceof String))
								|| !thumb.equals(tag)) {
							imageView.setImageDrawable(null);
							imageView.setImageUrl(thumb);
							imageView.setTag(thumb);
						}
					}
				} else {
					// Items without a local thumbnail use the best image URI found in their
					// metadata.
					imageView.setImageUrl(UpnpUtilities.getBestImageUri(item));
				}
			}
			return view;
		}

		@Override
		public void setItems(Collection items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		/**
		 * Requests another LOAD_MORE_SIZE batch only while loadedCount is below the adapter's item
		 * count. loadedCount is advanced at once, so repeated draws do not request the same offset
		 * again; for example, loadedCount 20 with 70 items browses offset 20 and moves loadedCount
		 * to 70.
		 */
		public void loadMore() {
			if (loadedCount < items.size()) {
				// Load more data from UPnP host from the server
				browse(containerId, deviceId, loadedCount, LOAD_MORE_SIZE);
				loadedCount += LOAD_MORE_SIZE;
			}
		}
	}

	// Photo grid built like VideoGridAdapter. It caches decoded local thumbnails for the first six
	// real items, indexed after removing the spacer offset, and loads the rest by URL.
	public class PhotoGridAdapter<T extends DIDLObject> extends BaseAdapter
			implements Updatable {
		private LinkedList<ImageItem> items = new LinkedList<ImageItem>();
		Bitmap[] locals = new Bitmap[6];

		public PhotoGridAdapter(Context context, int layoutResourceId,
				List<ImageItem> items) {
			this.items.clear();
			this.items.addAll(items);
		}

		@Override
		public int getCount() {
			return offsetEnabled ? items.size() + columnCount : items.size();
		}

		@Override
		public Object getItem(int position) {
			return offsetEnabled ? (position < columnCount) ? null : items
					.get(position - columnCount) : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// With no spacers only types 0 and 1 occur, so two view types are enough.
			return offsetEnabled ? 3 : 2;
		}

		@Override
		public int getItemViewType(int position) {

			if (offsetEnabled && position < columnCount) {
				return 2;
			} else if ((offsetEnabled && position < (columnCount + 6))
					|| position < 6) {
				return 1;
			} else {
				return 0;
			}
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SuperImageView imageView;
			View view = convertView;
			if (position < columnCount && offsetEnabled) {
				if (convertView == null) {
					View space = new View(getActivity());
					space.setMinimumHeight(getResources()
							.getDimensionPixelSize(
									R.dimen.navigation_bar_height_noshadow));
					view = space;
				}
			} else {
				if (position == (getCount() - 50)) {
					loadMore();
				}
				if (convertView == null) { // if it's not recycled,
					// initialize some attributes
					imageView = new SuperImageView(parent.getContext());
					view = imageView;
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else if (convertView instanceof SuperImageView) {
					imageView = (SuperImageView) convertView;
					view = imageView;
				} else {
					imageView = null;
					view = null;
				}
				ImageItem item = (ImageItem) getItem(position);
				if (item instanceof NImageItem) {
					String thumb = ((NImageItem) item).getThumbnailLocalPath();
					// Type 1 cells use the cache. For example, with columnCount 3 and
					// offsetEnabled, position 4 uses locals[1].
					if (getItemViewType(position) == 1) {
						int offset = 0;
						if (offsetEnabled) {
							offset = columnCount;
						}
						if (locals[position - offset] == null) {
							locals[position - offset] = BitmapFactory
									.decodeFile(thumb);
						}
						imageView.setImageBitmap(locals[position - offset]);
					} else {
						// A view that already shows this thumbnail path keeps its image.
						Object tag = imageView.getTag();
						if (!((tag instanceof String))
								|| !thumb.equals(tag)) {
							imageView.setImageDrawable(null);
							imageView.setImageUrl(thumb);
							imageView.setTag(thumb);
						}
					}
				} else {
					String uri = UpnpUtilities.getBestImageUri(item);
					Object tag = imageView.getTag();
					// A null URI always blanks the view and clears the image; a known URI is
					// reloaded only when it differs from the tag.
					if ((uri == null)
							|| !((tag instanceof String)) || !uri.equals(tag)) {
						imageView.setImageDrawable(null);
						imageView.setImageUrl(uri);
						imageView.setTag(uri);
						Log.d("n7.ListFragment", "url: " + uri);
					}
				}
			}
			return view;
		}

		@Override
		public void setItems(Collection items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		/**
		 * Same as VideoGridAdapter.loadMore: a request is sent only while loadedCount is below the
		 * item count, and loadedCount moves forward by LOAD_MORE_SIZE at once.
		 */
		public void loadMore() {
			if (loadedCount < items.size()) {
				// Load more data from UPnP host from the server
				browse(containerId, deviceId, loadedCount, LOAD_MORE_SIZE);
				loadedCount += LOAD_MORE_SIZE;
			}
		}
	}

	// Album grid over containers; checked state comes from SelectableAdapter.
	public class AlbumGridAdapter<T extends Container> extends
			SelectableAdapter<T> {

		public AlbumGridAdapter(Context context, int layoutResourceId,
				List<T> items) {
			super(context, layoutResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumItemView cv;
			View v;
			if (convertView == null) { // if it's not recycled,
				// initialize some attributes
				cv = new AlbumItemView(getContext(), this);
				v = cv;
				// Cells created for the first row get top padding equal to navigation_bar_height.
				if (position < columnCount) {
					cv.setPadding(0, getResources().getDimensionPixelSize(
							R.dimen.navigation_bar_height), 0, 0);
				}
			} else if (convertView instanceof AlbumItemView) {
				cv = (AlbumItemView) convertView;
				v = cv;
			} else {
				// A convertView of another class is returned untouched, without binding.
				cv = null;
				v = convertView;
			}
			if (cv != null) {
				Container item = getItemAt(position);
				cv.setContainer(item);
				cv.setPosition(position);
				// Shows the adapter's checked flag for this position on the recycled view.
				cv.setCheckedQuietly(isChecked(position));
			}
			return v;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// The first row has its own view type, so its padded views are recycled only into
			// first-row positions.
			return (position < columnCount) ? 1 : 0;
		}

	}

	/**
	 * Base adapter for handling selections
	 * */
	public abstract class SelectableAdapter<T extends DIDLObject> extends
			ArrayAdapter implements Updatable<T>, Selectable<T> {

		/**
		 * Toggled through setSelectionMode; the row views read it to show or hide their more
		 * button.
		 */
		private boolean selectionMode = false;
		private LinkedList<SelectionListener> listeners = new LinkedList<SelectionListener>();
		/**
		 * The adapter's own copy of its rows. ArrayAdapter's internal list stays empty, so
		 * getCount and getItem are overridden to read this list.
		 */
		LinkedList<T> items = new LinkedList<T>();
		/**
		 * One flag per row, indexed like items. It is null until notifyDataSetChanged or the list
		 * constructor sizes it.
		 */
		private boolean[] checked;

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		/**
		 * Leaves checked null; MixedAdapter uses this constructor and calls notifyDataSetChanged
		 * itself to size the array.
		 */
		public SelectableAdapter(Context context, int resource) {
			super(context, resource);
		}

		public SelectableAdapter(Context context, int resource, List<T> items) {
			super(context, resource);
			this.items.addAll(items);
			// getCount reads the copied list, so the array starts with one false per row.
			checked = new boolean[getCount()];
		}

		/**
		 * Resizes the flags to the new count and keeps the old flags by index. For example,
		 * growing from 20 rows with 2 checked to 70 rows copies the first 20 flags and leaves the
		 * other 50 false.
		 */
		@Override
		public void notifyDataSetChanged() {
			boolean[] cpy = checked;
			checked = new boolean[getCount()];
			if (cpy != null) {
				for (int i = 0; i < cpy.length && i < checked.length; i++) {
					checked[i] = cpy[i];
				}
			}
			super.notifyDataSetChanged();
		}

		public boolean isSelectionMode() {
			return selectionMode;
		}

		@Override
		public void setChecked(int position, boolean checked) {
			// Positions beyond the array and calls that do not change the flag are ignored.
			// Listeners hear only real changes.
			if ((position < this.checked.length)
					&& (this.checked[position] != checked)) {
				this.checked[position] = checked;
				notifyItemSelected(this, position, checked);
			}
		}

		@Override
		public boolean isChecked(int position) {
			return (position < checked.length) ? checked[position] : false;
		}

		@Override
		public int getCheckedCount() {
			// Counts by scanning every flag, so the cost grows with the row count.
			int count = 0;
			for (boolean b : checked) {
				if (b) {
					count++;
				}
			}
			return count;
		}

		public void addSelectionListener(SelectionListener l) {
			listeners.add(l);
		}

		/**
		 * Each listener is called in the order it was added; here that is the fragment's
		 * selectionListener.
		 */
		protected void notifyItemSelected(Selectable<?> selectable,
				int position, boolean checked) {
			if (listeners != null) {
				for (SelectionListener l : listeners) {
					l.onItemSelected(selectable, position, checked);
				}
			}
		}

		protected void notifySelectionMode(boolean enabled) {
			for (SelectionListener l : listeners) {
				l.onSelectionModeChanged(enabled);
			}
		}

		@Override
		public void clearSelection() {
			// Unselect items in list
			for (int i = 0; i < checked.length; i++) {
				// Each call that clears a checked row fires onItemSelected, so clearing the last
				// one also closes the action bar through selectionListener.
				setChecked(i, false);
				listView.invalidateViews();
				gridView.invalidateViews();
			}
		}

		@Override
		public void setSelectionMode(boolean enabled) {
			// Listeners hear only real mode changes.
			if (selectionMode != enabled) {
				selectionMode = enabled;
				notifySelectionMode(enabled);
			}
		}

		@Override
		public LinkedList<T> getSelectedItems() {
			LinkedList<T> selected = new LinkedList<T>();
			for (int i = 0; i < checked.length; i++) {
				if (checked[i]) {
					selected.add(getItemAt(i));
				}
			}
			return selected;
		}

		public T getItemAt(int position) {
			return items.get(position);
		}

		public int getCount() {
			return items.size();
		}

		@Override
		public void setItems(Collection<T> items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

	}

	// Check-state contract the fragment relies on when clearing selections and reading checked
	// rows.
	public interface Selectable<T> {
		public void setChecked(int position, boolean checked);

		public boolean isChecked(int position);

		public int getCheckedCount();

		public void setSelectionMode(boolean enabled);

		public void clearSelection();

		public LinkedList<T> getSelectedItems();
	}

	// Lets refreshAdapter replace an adapter's rows with the accumulated lists.
	public interface Updatable<T> {
		public void setItems(Collection<T> items);
	}

	// Receives each real check change and selection mode switch from a SelectableAdapter.
	public interface SelectionListener {
		public void onSelectionModeChanged(boolean enabled);

		public void onItemSelected(Selectable<?> selectable, int position,
				boolean checked);
	}

	// List of either items or containers. Audio items use TrackItemView; every other object uses
	// list_item with a ViewHolder.
	public class ListItemAdapter<T extends DIDLObject> extends
			SelectableAdapter<T> {

		public ListItemAdapter(Context context, int resource, List<T> items) {
			super(context, resource, items);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Checked rows get their own view type, so recycled views stay with rows of the same
			// checked state.
			return isChecked(position) ? 0 : 1;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			String uri = null;

			final DIDLObject object = getItemAt(position);
			// A recycled view keeps the kind it was built with; the instanceof test below decides
			// how it is bound.
			if (convertView == null) {
				if (object instanceof AudioItem) {
					view = new TrackItemView(getContext());
				} else {
					view = LayoutInflater.from(getContext()).inflate(
							R.layout.list_item, null);

					ViewHolder h = new ViewHolder();
					h.icon = (AutoImageView) view.findViewById(R.id.ico);
					h.title = (TextView) view.findViewById(R.id.title);
					h.moreButton = view.findViewById(R.id.more_button);
					h.trackPosition = (TextView) view
							.findViewById(R.id.track_position);
					view.setTag(h);
					h.moreButton.setVisibility(View.GONE);
				}
			} else {
				view = convertView;
			}
			if (view instanceof TrackItemView) {
				TrackItemView trackView = (TrackItemView) view;
				trackView.setPosition(position);
				trackView.setTitle(object.getTitle());
				trackView.setSelectedNoAnimation(isChecked(position));
				trackView.setMoreButtonVisible(isSelectionMode());
				// Only AudioItems get a TrackItemView, so the cast to Item holds on this path.
				trackView.setTime(DidlUtils
						.getItemDuration((Item) object));
				// The per-row menu offers add to queue or play for this one object.
				trackView
						.setOnMoreClickListener(new TrackItemView.OnMoreClickListener() {

							@Override
							public void onMoreClick(View button) {
								if (getActivity() != null) {
									MenuPresenter mp = MenuPresenter
											.create(getActivity(), button);
									mp.inflate(R.menu.music_item_menu);
									mp.setCallback(new MenuPresenter.MenuItemCallback() {

										@Override
										public boolean onItemSelected(
												MenuItem item) {
											if (item.getItemId() == R.id.add_to_queue) {
												host.addToQueue(object, deviceId);
											} else if (item.getItemId() == R.id.play) {
												host.playItem((Item) object,
														deviceId);
											}
											return true;
										}
									});
									mp.show();
								}
							}
						});
			} else {
				ViewHolder h = (ViewHolder) view.getTag();
				h.title.setText(object.getTitle());
				// Containers never get an image URI; they fall through to the catalogue icon.
				if (!(object instanceof Container)
						&& !(object instanceof StorageFolder)) {
					uri = UpnpUtilities.getBestImageUri(object);
				}
				if (h.trackPosition != null && object instanceof AudioItem) {
					// Track numbers start at 1; position 0 shows "1. ".
					h.trackPosition.setText((position + 1) + ". ");
				}
				if (h.icon != null) {
					// Icon priority is the image URI, then the music icon for items, then the
					// catalogue icon for containers.
					if (uri != null) {
						h.icon.setImageUrl(uri);
					} else if (object instanceof Item) {
						h.icon.setImageDrawable(getContext().getResources()
								.getDrawable(R.drawable.ico_music));
					} else if (object instanceof Container
							|| object instanceof StorageFolder) {
						h.icon.setImageDrawable(getContext().getResources()
								.getDrawable(R.drawable.catalogue));
					}
				}
				h.position = position;
			}
			return view;
		}

	}

	// One list with every item first and every container after it, each in load order; setItems
	// refills one part at a time.
	public class MixedAdapter<T extends DIDLObject> extends
			SelectableAdapter {
		LinkedList<T> ct;
		LinkedList<T> it;
		/**
		 * Compared by identity in getView to choose the small header layout.
		 */
		public DIDLObject headerItem = new DIDLObject() {
			private static final long serialVersionUID = 1L;
		};

		/**
		 * The input lists are copied, and notifyDataSetChanged then sizes the checked array from
		 * their combined length.
		 */
		public MixedAdapter(Context context, int resource, List<Container> filteredObjects,
				List<Item> filteredObjects2) {
			super(context, resource);
			ct = new LinkedList<T>();
			ct.addAll((Collection) filteredObjects);
			it = new LinkedList<T>();
			it.addAll((Collection) filteredObjects2);
			notifyDataSetChanged();
		}

		@Override
		public void setItems(Collection items) {
			// An empty or null collection is ignored. Otherwise the class of the first element
			// decides which part is replaced.
			if ((items != null) && (items.iterator() != null)
					&& (items.iterator().hasNext())) {
				Object test = items.iterator().next();
				if (test instanceof Item) {
					it.clear();
					it.addAll(items);
				} else if (test instanceof Container) {
					ct.clear();
					ct.addAll(items);
				}
				notifyDataSetChanged();
			}
		}

		public T getItemAt(int position) {
			DIDLObject s = null;
			// For example, with 5 items and 3 containers, position 6 returns containers[1] and
			// position 8 returns null.
			int itSize = it.size();
			if (position < itSize) {
				s = it.get(position);
			} else if ((position - itSize) < ct.size()) {
				s = ct.get(position - itSize);
			}

			return (T) s;
		}

		public int getCount() {
			return ct.size() + it.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public int getItemViewType(int position) {
			// Item rows are type 0 and container rows type 1, so a container view is never
			// recycled into an item row.
			return (position < it.size()) ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			final DIDLObject object = getItemAt(position);
			if (convertView == null) {
				if (object instanceof AudioItem) {
					view = new TrackItemView(getContext());
				} else if (object == headerItem) {
					if (convertView == null) {
						// header
						view = LayoutInflater.from(getContext()).inflate(
								R.layout.list_view_small_header, null);

					} else {
						view = convertView;
					}
				} else {
					view = LayoutInflater.from(getContext()).inflate(
							R.layout.list_item, null);

					ViewHolder h = new ViewHolder();
					h.icon = (AutoImageView) view.findViewById(R.id.ico);
					h.title = (TextView) view.findViewById(R.id.title);
					h.moreButton = view.findViewById(R.id.more_button);
					h.trackPosition = (TextView) view
							.findViewById(R.id.track_position);
					view.setTag(h);
					h.moreButton.setVisibility(View.GONE);
				}
			} else {
				view = convertView;
			}
			if (view instanceof TrackItemView) {
				TrackItemView trackView = (TrackItemView) view;
				trackView.setPosition(position);
				trackView.setTitle(object.getTitle());
				trackView.setSelectedNoAnimation(isChecked(position));
				trackView.setMoreButtonVisible(isSelectionMode());
				// Tracks are numbered from 1 by adapter position.
				trackView.setDisplayIndex(position + 1);
				trackView.setTime(DidlUtils
						.getItemDuration((Item) object));
				trackView
						.setOnMoreClickListener(new TrackItemView.OnMoreClickListener() {

							@Override
							public void onMoreClick(View button) {
								if (getActivity() != null) {
									MenuPresenter mp = MenuPresenter.create(
											getActivity(), button);
									mp.inflate(R.menu.music_item_menu);
									mp.setCallback(new MenuPresenter.MenuItemCallback() {

										@Override
										public boolean onItemSelected(
												MenuItem item) {
											if (item.getItemId() == R.id.add_to_queue) {
												host.addToQueue(object, deviceId);
											} else if (item.getItemId() == R.id.play) {
												host.playItem((Item) object, deviceId);
											}
											return true;
										}
									});
									mp.show();
								}
							}
						});
			} else {
				if (object != headerItem) {
					ViewHolder h = (ViewHolder) view.getTag();
					h.title.setText(object.getTitle());
					String uri = null;
					if (!(object instanceof Container)
							&& !(object instanceof StorageFolder)) {
						uri = UpnpUtilities.getBestImageUri(object);
					}
					if (h.trackPosition != null && object instanceof AudioItem) {
						// Shows the position minus the fragment's container count. For example,
						// position 4 with 2 loaded containers shows "2. ".
						h.trackPosition.setText(((position - 1 - containers
								.size()) + 1)
								+ ". ");
					}
					if (h.icon != null) {
						if (uri != null) {
							h.icon.setImageUrl(uri);
						} else if (object instanceof Item) {
							h.icon.setImageDrawable(getContext()
									.getResources().getDrawable(
											R.drawable.ico_music));
						} else if (object instanceof Container
								|| object instanceof StorageFolder) {
							h.icon.setImageDrawable(getContext()
									.getResources().getDrawable(
											R.drawable.catalogue));
						}
					}
					h.position = position;
				}
			}
			return view;
		}
	}

	// Caches the child views of an inflated list_item so binding does not look them up again.
	public static class ViewHolder {
		public AutoImageView icon;
		public TextView title;
		public View moreButton;
		public TextView trackPosition;
		public int position;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Store metadata
		Bundle args = getArguments();
		// The album argument is swapped for its DIDL XML string, which load can parse back when
		// the fragment is recreated. stateSaved stops setupView until onResume.
		if (args.containsKey("arg_album_meta")) {
			Serializable albumArg = args.getSerializable("arg_album_meta");
			if (albumArg != null && (albumArg instanceof MusicAlbum)) {
				album = (MusicAlbum) albumArg;
				args.remove("arg_album_meta");
				args.putString("arg_album_meta",
						DidlUtils.containerToXml(album));
			}
		}
		stateSaved = true;
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		// Views may be changed again from here on.
		stateSaved = false;
		super.onResume();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// An activity that is not a PlayerHost leaves host null, and browse then returns
		// immediately.
		if (!(activity instanceof PlayerHost)) {
			this.host = null;
		} else {
			this.host = (PlayerHost) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// clear actionmodes
		if (adapter instanceof Selectable) {
			((Selectable) adapter).clearSelection();
		}
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
		if (headerView != null) {
			headerView.hideActionMode(getActivity());
		}

		this.host = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		stateSaved = false;
		Log.d("n7.ListFragment", "On create");
		// Album column count by default; the photo and video grids switch to the photo count when
		// they are set up.
		columnCount = getResources().getInteger(
				R.integer.album_grid_column_number);
		itemPadding = getResources().getDimensionPixelSize(
				R.dimen.standard_padding_size);

		// Inflate main layout
		if (getArguments().containsKey("arg_theme")) {
			FragmentTheme theme = (FragmentTheme) getArguments()
					.getSerializable("arg_theme");

			if (theme == FragmentTheme.light) {
				contentLayout = (RelativeLayout) inflater.inflate(
						R.layout.fragment_list, container, false);
			} else {
				contentLayout = (RelativeLayout) inflater.inflate(
						R.layout.fragment_list_dark, container, false);
			}
		} else {
			contentLayout = (RelativeLayout) inflater.inflate(
					R.layout.fragment_list, container, false);
		}

		progressLayout = (RelativeLayout) contentLayout
				.findViewById(R.id.progress_layout);
		refreshButton = (ImageButton) progressLayout
				.findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing the type makes load read the arguments again and browse from offset 0.
				setFragmentType(null);
				showLoading();

				// After the loading state is shown, the reload runs 800 ms later.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						load();
					}
				}, 800);
			}
		});
		infoText = (TextView) progressLayout.findViewById(R.id.tv_information);
		progressBar = (ProgressBar) progressLayout
				.findViewById(R.id.progressBar1);
		listView = (ListView) contentLayout.findViewById(R.id.list_view);
		gridView = (GridView) contentLayout.findViewById(R.id.grid_view);
		// Load items
		host.provideDispatcher().runWhenReady(new UpnpManager.ConnectionCallback() {

			@Override
			public void onReady() {
				// Loading starts only once the dispatcher reports it is ready.
				load();
			}
		});

		return contentLayout;
	}

	// Hiding fades the overlay out over 300 ms and removes it from layout when the animation ends.
	// Showing makes it visible at once.
	public void showProgress(final boolean loading) {
		if (!loading) {
			// Animate progress layout alpha
			AlphaAnimation fadeOut = new AlphaAnimation(1.00F, 0.0F);
			fadeOut.setDuration(300);
			fadeOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					progressLayout.setVisibility(View.GONE);
				}
			});
			progressLayout.startAnimation(fadeOut);
		} else {
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

	public void showError(final BrowseError status) {
		// Does nothing once the fragment is detached.
		if (isDetached() || getActivity() == null) {
			return;
		}
		// Check status
		if (((containers != null) && (containers.size() > 0))
				|| ((items != null) && (items.size() > 0))) {
			// Show what we have
			showProgress(false);
		} else {
			// With nothing loaded, the spinner is swapped for the refresh button. NoContent hides
			// the refresh button again; other statuses leave the message text as it was.
			progressBar.setVisibility(View.INVISIBLE);
			refreshButton.setVisibility(View.VISIBLE);
			switch (status.getStatus()) {
			case ConnectionError:
				infoText
						.setText(getString(R.string.browse_error_connection));
				break;
			case NoContent:
				infoText.setText(getString(R.string.browse_error_no_content));
				refreshButton.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	}

	// Resets the overlay to its loading look before a reload.
	public void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.INVISIBLE);
		infoText.setText(getString(R.string.browse_loading_content));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	// Column counts come from resources, so they can differ by orientation. Photo and video grids
	// use the photo count and all others the album count.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Photo or video grid
		if (getFragmentType() == ViewType.ImageViews
				|| getFragmentType() == ViewType.VideoViews) {
			columnCount = getResources().getInteger(
					R.integer.photo_grid_column_number);
		} else {
			columnCount = getResources().getInteger(
					R.integer.album_grid_column_number);
		}
		gridView.setNumColumns(columnCount);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);

	}

	@Override
	public void onPause() {
		// These states are restored only when a setup method reuses an existing adapter.
		listState = listView.onSaveInstanceState();
		gridState = gridView.onSaveInstanceState();
		super.onPause();
	}

	public void updateSelectionCount(int checkedItemCount) {
		// selectionText exists only once an action bar has been created, so nothing is updated
		// before then.
		if (selectionText != null) {
			selectionText.setText(getString(R.string.actionbar_numbers_of_selection)
					+ " " + checkedItemCount);
			if (headerView != null) {
				headerView.setSelectedCount(checkedItemCount);
			}
		}
	}

}
