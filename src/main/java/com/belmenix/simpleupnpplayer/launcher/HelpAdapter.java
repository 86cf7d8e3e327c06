/*
 * Builds the rows of a help and start screen inside a SwipeListView: a welcome header, a Pro
 * upsell, a media-server switch, music, video and photo shortcuts, and a store-map entry,
 * separated by spacer rows. `buildItems` picks the rows from a saved preference and the catalog's
 * Pro state, and the overridden `notifyDataSetChanged` rebuilds that list before every refresh, so
 * it always follows the current Pro state. `getView` sends each row kind to its own builder. Photo
 * and video thumbnails are fetched on a worker thread into lock-guarded maps, and prices arrive
 * from an asynchronous catalog query. Each result triggers a refresh on the adapter's handler. The
 * host reaches gallery, purchase and server-switch actions through `HelpAdapterInterface`, which
 * must be set with `setCallback`; `setListView` must be called before `updatePlusOne`.
 */
package com.belmenix.simpleupnpplayer.launcher;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.AnimatorSet.Builder;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.android.gms.plus.PlusOneButton;
import com.belmenix.simpleupnpplayer.R;
import com.belmenix.simpleupnpplayer.application.SimplePlyaerApplication;
import com.belmenix.simpleupnpplayer.browser.ServerView;
import com.belmenix.simpleupnpplayer.common.ThumbView;
import com.belmenix.simpleupnpplayer.launcher.HelpActivity.MediaItem;
import com.belmenix.simpleupnpplayer.launcher.HelpAdapter.HelpAdapterInterface.GaleryType;
import com.belmenix.simpleupnpplayer.simpleplayer.ActivitySimplePlayer;
import com.belmenix.upnp.BaseApplication;
import com.lanrario.Analytics;
import com.lanrario.ExceptionHandlingThread;
import com.lanrario.AppEvents;
import com.lanrario.AnalyticsTracker;
import com.lanrario.BillingClient;
import com.lanrario.BillingResult;
import com.lanrario.Purchase;
import com.lanrario.UpnpCallbackFragment;
import com.lanrario.MarketUrls;
import com.lanrario.StoreMapFragment;
import com.lanrario.ProductCatalog;

import de.ankri.views.Switch;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays") public class HelpAdapter extends BaseAdapter{
	/**
	 * Whether the WELCOME row is listed. It is loaded from the default shared preferences in the
	 * constructor and written back by `setDisplayHeader`.
	 */
	private boolean displayHeader = true;
	private final String displayHeaderKey = "DISPLAY_HEADER";
	
	/**
	 * Row kinds, in no particular order. `getItemViewType` returns the ordinal, so adding a
	 * constant raises the highest type value that `getViewTypeCount` must cover.
	 */
	public enum LIST_ITEM {
		WELCOME,
		GO_PRO,
		SERVER,
		IMAGES,
		VIDEOS,
		MUSIC,
		MARGIN,
		LOCATIONS
	}
	
	/**
	 * Inflated once by `createHeaderView` and returned for every WELCOME row. A non-null value
	 * also tells `updatePlusOne` that a header exists.
	 */
	private View headerView = null;
	/**
	 * Last server row built by `createServerView`. It is reused while the Pro state matches
	 * `serverConnected`, and its ServerView is unregistered from the dispatcher before it is
	 * replaced.
	 */
	private View serverView = null;
	
	private LinkedList<LIST_ITEM> items;
    private LayoutInflater inflater;
    private HelpActivity activity;
    
    private List<MediaItem> videos, photos;
    private Map<String, String> prices;
    private HashMap<Integer, Bitmap> photoThumbs, videoThumbs;
    
    /**
     * Thumbnails per row. The photo and video sections show two rows, so at most `photoColumns *
     * 2` items, which is 6 with the default of 3. `updateColumnCount` overrides the value from a
     * resource.
     */
    int photoColumns = 3;
    private HelpAdapterInterface callback;
    
    /**
     * When the server list changes, the adapter's rows are rebuilt and the cached server row is
     * redrawn.
     */
    private ServerView.ListChangedListener serverListener = new ServerView.ListChangedListener() {
		
		@Override
		public void onListChanged() {
			notifyDataSetChanged();
			serverView.invalidate();
		}
		
	};
  
    /**
     * Pro state the cached server row was built for. A mismatch with the catalog's current
     * `isPro()` forces `createServerView` to rebuild the row.
     */
    private boolean serverConnected = false;
	/**
	 * Bound to the thread that constructs the adapter. Worker-thread results and delayed UI steps
	 * are posted through it.
	 */
	private Handler handler;
    
    /**
     * Needs a HelpActivity, because the cast below throws ClassCastException for any other
     * Activity. Rows are listed right away; prices are filled in later when the inventory query
     * completes.
     */
    public HelpAdapter(Activity activity) {
    	// Local handler on the constructing thread. The price callback posts its refresh here
    	// whichever thread `onComplete` arrives on.
    	final Handler pricesHandler = new Handler();
    	
    	SharedPreferences shpf = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
		displayHeader = shpf.getBoolean(displayHeaderKey, true);
    	
    	inflater = (LayoutInflater)  activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	this.activity = (HelpActivity) activity;
    	
    	handler = new Handler();
    	photoThumbs = new HashMap<Integer, Bitmap>();
    	videoThumbs = new HashMap<Integer, Bitmap>();
    	
    	buildItems();
    	Log.d("HelpAdapter", "Refresh inapps and query prices map" );
    	
    	// The price map may be null. `createGoProView` then shows fixed fallback prices, while a
    	// loaded map with missing keys yields empty price text.
    	ProductCatalog.getInstance().queryInventory(new ProductCatalog.OnQueryListener() {
    		
			@Override
			public void onComplete() {
				HashMap<String, String> pricemap = ProductCatalog.getInstance().loadPrices();
				if (pricemap != null){
					Log.d("HelpAdapter", "pricesmap in HelpAdapter " + pricemap.toString() );
				}else {
					Log.e("HelpAdapter", "pricesmap in HelpAdapter is null");
				}
				prices = pricemap;
				pricesHandler.post(new Runnable() {					
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
				
			}
		});
	}

	/**
	 * Always lists the two MARGIN rows plus SERVER, MUSIC, VIDEOS, IMAGES and LOCATIONS, so the
	 * list holds seven to nine rows. WELCOME and GO_PRO are added only when the header is enabled
	 * and the user is not Pro.
	 */
	private void buildItems() {
		items = new LinkedList<HelpAdapter.LIST_ITEM>();
		boolean isPro = ProductCatalog.getInstance().isPro();
		boolean hasWelcome = displayHeader;
		
    	items.add(LIST_ITEM.MARGIN);
    	if (hasWelcome) items.add(LIST_ITEM.WELCOME);
    	if (!isPro) items.add(LIST_ITEM.GO_PRO);
    	items.add(LIST_ITEM.SERVER);
    	items.add(LIST_ITEM.MUSIC);
    	items.add(LIST_ITEM.VIDEOS);
    	items.add(LIST_ITEM.IMAGES);
    	items.add(LIST_ITEM.LOCATIONS);
    	items.add(LIST_ITEM.MARGIN);
	}
	
	/**
	 * Rebuilding first keeps `getCount` and `getView` in step with the current header flag and Pro
	 * state on every refresh, including refreshes triggered by price, thumbnail or server-list
	 * updates.
	 */
	@Override
	public void notifyDataSetChanged() {
		buildItems();
		super.notifyDataSetChanged();
	}
	
	/**
	 * Persists the flag and rebuilds `items`, but does not notify the list. The visible rows
	 * change only on the next `notifyDataSetChanged`.
	 */
	public void setDisplayHeader(boolean displayHeader) {
		this.displayHeader = displayHeader;
		SharedPreferences shpf = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
		shpf.edit().putBoolean(displayHeaderKey, displayHeader).commit();
		buildItems();
	}
	
	public boolean getDisplayHeader() {
		return displayHeader;
	}
	
	/**
	 * Stores the lists for the row builders, then fetches thumbnails for the first 12 photos and
	 * first 12 videos on a worker thread. Once all fetches finish, a single refresh is posted to
	 * the adapter's handler, so a slow fetch delays every thumbnail.
	 */
	public void loadThumbnails(List<MediaItem> videos2, List<MediaItem> photos2, final Context context) {
		this.videos = videos2;
		this.photos = photos2;
		new ExceptionHandlingThread(new Runnable() {
			
			@Override
			public void run() {
				int i = 0;
				for (MediaItem item : photos) {
					// The break at `i > 11` caps each list at indices 0 to 11. That covers the
					// `photoColumns * 2` items shown for up to 6 columns.
					if (i > 11) break;
					cachePhotoThumbnail(item.id, context);
					i++;
				}
				i = 0;
				for (MediaItem item : videos) {
					if (i > 11) break;
					cacheVideoThumbnail(item.id, context);
					i++;
				}
				
				// The refresh must run on the handler's thread, because the adapter and its views
				// belong to it, not to the worker.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						notifyDataSetChanged();
						notifyDataSetInvalidated();
					}
				});
			}
		}, "Extract Photos Thread").start();
		
		
	}
	
	/**
	 * Checks the cache under the lock but queries MediaStore outside it, so a slow query does not
	 * block UI threads reading the map. Two overlapping loads may both fetch an id, and the later
	 * put simply overwrites the earlier one.
	 */
	private void cachePhotoThumbnail(int item, Context context) {
		boolean cached;
		synchronized (photoThumbs) {
			cached = photoThumbs.containsKey(item);
		}
		if (!cached) {
			Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), item, MediaStore.Images.Thumbnails.MICRO_KIND, null);
			synchronized (photoThumbs) {
				// A null result from MediaStore is stored as well, so a missing thumbnail counts
				// as cached and is not fetched again.
				photoThumbs.put(item, b);
			}
		}			
	}

	/**
	 * Same check, fetch and store steps as `cachePhotoThumbnail`, using the video thumbnail table
	 * and its own lock.
	 */
	private void cacheVideoThumbnail(int item, Context context) {
		boolean cached;
		synchronized (videoThumbs) {
			cached = videoThumbs.containsKey(item);
		}
		if (!cached) {
			Bitmap b = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), item, MediaStore.Video.Thumbnails.MICRO_KIND, null);
			synchronized (videoThumbs) {
				videoThumbs.put(item, b);
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Unlike the other row kinds, IMAGES and MARGIN ignore `convertView` and build a new view on
	 * every call. VIDEOS receives `convertView` but also inflates a fresh layout.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LIST_ITEM item = items.get(position);
		
		switch (item) {
		case WELCOME:
			return createHeaderView(convertView);
		case GO_PRO:
			return createGoProView(convertView);
		case SERVER:			
			return createServerView(convertView);
		case IMAGES:
			return createPhotosView();			
		case VIDEOS:
			 return createVideosView(convertView);								
		case MUSIC:
			return createMusicView(convertView);				
		case LOCATIONS:
			return createLocationView(convertView);
		case MARGIN:
			// Blank spacer, one standard padding high and not clickable. It frames the list at the
			// top and bottom.
			View view = new View(activity);
			Resources resources = activity.getResources();
			view.setMinimumHeight(resources.getDimensionPixelSize(R.dimen.standard_padding_size));
			view.setClickable(false);
			return view;
		default:
			throw new IllegalArgumentException("Not implemented- is your code ok?");
		}
	}

   /**
    * Launches the named package with an `upnp_help` extra, or opens its market page instead. The
    * version gate below checks the player package's installed version, whatever name is passed.
    */
   private void openPackage(String PackageName) {
		try {
			int versionCode = getNPlayerVersionCode();
			// Not installed gives -1 and throws "No application found"; an installed version of
			// 106 or lower throws "Old version". Both throws land in the catch below, so either
			// way the market page opens. A missing launch intent also ends there.
			boolean supported = versionCode > 106;
			if (!supported) {
				if (versionCode < 0) {
					throw new IllegalArgumentException("No application found");
				}else {
					throw new IllegalArgumentException("Old version");
				}
			} 
			Intent n7player = SimplePlyaerApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(PackageName);	
			n7player.putExtra("upnp_help", true);
			SimplePlyaerApplication.getAppContext().startActivity(n7player);
			
		} catch (Exception e) {
			// NEW_TASK is set because the activity is started from the application context, not
			// from an Activity.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			   intent.addFlags(
			      Intent.FLAG_ACTIVITY_NEW_TASK);
			   intent.setData(Uri.parse(MarketUrls.marketUrl(PackageName)));
			   intent.putExtra("upnp_help", true);
			   SimplePlyaerApplication.getAppContext().startActivity(intent);
		}
	}

	/**
	 * Inflates a fresh photo section each call. Only cached thumbnails get an image; the others
	 * show an empty ThumbView until `loadThumbnails` posts its refresh.
	 */
	private View createPhotosView() {
    	final View view = inflater.inflate(R.layout.view_help_photos, null);
		final LinearLayout container1 = (LinearLayout) view.findViewById(R.id.photos_container1);
		final LinearLayout container2 = (LinearLayout) view.findViewById(R.id.photos_container2);
		
		final LinkedList<ThumbView> thumbs = new LinkedList<ThumbView>();
		
		if (photos != null) {
			// Fills the first row with indices below `photoColumns` and the second row with the
			// rest. With 3 columns and 4 photos, row one gets indices 0 to 2 and row two gets
			// index 3.
			for (int i = 0; (i < photoColumns * 2) && (i < photos.size()); i++) {
				ThumbView thumb = new ThumbView(view.getContext());
				synchronized (photoThumbs) {
					if (photoThumbs.containsKey(photos.get(i).id)) {
						thumb.setThumbnail(photoThumbs.get(photos.get(i).id));
					}
				}
				
				thumbs.add(thumb);
				
				if (i < photoColumns) {
					container1.addView(thumb);
				}else {					
					container2.addView(thumb);
				}
				
				// Below API 18 there is no ViewGroupOverlay, so a tap just opens the gallery. From
				// API 18 on, the tiles first zoom into a full-width grid.
				if (Build.VERSION.SDK_INT < 18) {
					thumb.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							  callback.openGallery(GaleryType.Pictures);
								
						}						
					});
				}else {					
					thumb.setOnClickListener(new OnClickListener() {
						
						@SuppressLint("NewApi") @Override
						public void onClick(View v) {
							// Fixing the rows' current heights keeps them from collapsing, because
							// adding a tile to the overlay below removes it from its row.
							container1.setMinimumHeight(container1.getHeight());
							container2.setMinimumHeight(container2.getHeight());
							
							Display display = activity.getWindowManager().getDefaultDisplay();
							Point size = new Point();
							display.getSize(size);
							
							int screenW = size.x;
							int screenH = size.y;
							
							
							// Width of one tile in the zoomed grid: the screen width minus the 3dp
							// gaps, split across the columns. At 1080px wide and density 3 (3dp =
							// 9px) with 3 columns, this gives (1080 - 18) / 3 = 354px.
							float unit = (screenW - ((photoColumns - 1) * dpToPx(activity, 3))) / photoColumns;
							final View background = activity.findViewById(R.id.back_view);
							if (background != null) {
								background.setVisibility(View.VISIBLE);
								background.setPivotX(0);
								background.setPivotY(0);
							}
							// ancestor whose overlay hosts the thumbnails while they zoom out
							final ViewGroup root = (ViewGroup)thumbs.get(0).getParent().getParent().getParent().getParent().getParent().getParent();					
							
							int targetY = -1;
							AnimatorSet set = new AnimatorSet();
							Builder play = null;
							int i = 0;
							
							for (ThumbView thumb : thumbs) {
								// Hosting the tile in an overlay lets it animate across the whole
								// screen, outside the clipping bounds of its row.
								root.getOverlay().add(thumb);
								float scaleW = (1f * unit) / thumb.getWidth();
								float scaleH = (1f * unit) / thumb.getHeight();
	
								// The first row's target is set once, from the first tile's screen
								// Y. Moving every tile in that row up by that amount puts the row
								// at the top.
								if (i < photoColumns && targetY == -1) {
									int[] location = new int[2];
									thumb.getLocationOnScreen(location);
									targetY = location[1];
								}else if (i >= photoColumns) {
									int[] location = new int[2];
									thumb.getLocationOnScreen(location);
									// A second-row tile moves up by its own screen Y minus one
									// scaled tile height and the 3dp gap, so it ends just below
									// the first row.
									targetY =  (int)(location[1] - (thumbs.get(0).getHeight() * scaleH) - (int) dpToPx(activity, 3));
								}
								
								ObjectAnimator translateX1 = null;
								// Left column: the pivot is at the top-left corner, and the tile
								// slides by its negative screen X so it meets the left edge.
								if (((i) % photoColumns) == 0) {
									int[] location = new int[2];
									thumb.getLocationOnScreen(location);
									thumb.setPivotX(0);
									thumb.setPivotY(0);
									translateX1 = ObjectAnimator.ofFloat(thumb, "translationX", 0, -location[0]);
									translateX1.setDuration(200);									
									translateX1.setInterpolator(new AccelerateDecelerateInterpolator());
								}else if (((i) % photoColumns) == (photoColumns - 1)){
									thumb.setPivotX(thumb.getWidth());
									thumb.setPivotY(0);
									int[] location = new int[2];
									thumb.getLocationOnScreen(location);
									translateX1 = ObjectAnimator.ofFloat(thumb, "translationX", 0, screenW - (location[0] + thumb.getWidth()));
									translateX1.setDuration(200);									
									translateX1.setInterpolator(new AccelerateDecelerateInterpolator());
								}else {
									thumb.setPivotX(0);
									thumb.setPivotY(0);
									int[] location = new int[2];
									thumb.getLocationOnScreen(location);
									// Middle columns move to column × (unit + gap). With the
									// 354px/9px example, column 1 targets X = 363, so the
									// translation is 363 minus the tile's screen X.
									translateX1 = ObjectAnimator.ofFloat(thumb, "translationX", 0, -(location[0] - ((i) % photoColumns) * (dpToPx(activity, 3) + unit)));
									translateX1.setDuration(200);									
									translateX1.setInterpolator(new AccelerateDecelerateInterpolator());									
								}								
								i++;
								ObjectAnimator translateY1 = ObjectAnimator.ofFloat(thumb, "translationY", 0, -targetY);
								translateY1.setDuration(200);
								translateY1.setInterpolator(new AccelerateDecelerateInterpolator());
								
								ObjectAnimator scaleX1 =  ObjectAnimator.ofFloat(thumb, "scaleX", 1, scaleW);
								scaleX1.setDuration(200);
								scaleX1.setInterpolator(new AccelerateDecelerateInterpolator());

								ObjectAnimator scaleY1 =  ObjectAnimator.ofFloat(thumb, "scaleY", 1, scaleH);
								scaleY1.setDuration(200);
								scaleY1.setInterpolator(new AccelerateDecelerateInterpolator());
								
								// Only the first tile's pass adds the background animators. The
								// animator named `scaleX` drives `scaleY` up to the screen height,
								// and `scaleY` drives `scaleX` up to the screen width, both in 1ms
								// from the 0,0 pivot. The background then fades in over 200ms.
								if (play == null) {
									ObjectAnimator scaleX =  ObjectAnimator.ofFloat(background, "scaleY", 1, screenH);									
									scaleX.setDuration(1);
									ObjectAnimator scaleY =  ObjectAnimator.ofFloat(background, "scaleX", 1, screenW);									
									scaleY.setDuration(1);
									ObjectAnimator alpha = ObjectAnimator.ofFloat(background, "alpha", 0, 1);									
									alpha.setDuration(200);
									// Every animator is joined with `with` to the first one, so
									// all tiles and the background animate together for 200ms.
									play = set.play(scaleX).with(scaleY).with(alpha).with(translateY1);
									if (translateX1 != null) play.with(translateX1);
									play.with(scaleX1).with(scaleY1);	
								}else {
									play.with(translateY1);
									if (translateX1 != null) play.with(translateX1);
									play.with(scaleX1).with(scaleY1);
								}
								
								
							}
																
							set.addListener(new AnimatorListener() {								
								@Override
								public void onAnimationStart(Animator animation) {
									
								}
								
								@Override
								public void onAnimationRepeat(Animator animation) {
																		
								}
								
								@Override
								public void onAnimationEnd(Animator animation) {
									// The gallery opens once the zoom finishes. After a further
									// 400ms, the overlay tiles fade out over 700ms.
									callback.openGallery(GaleryType.Pictures);
									
									handler.postDelayed(new Runnable() {										
										@Override
										public void run() {
											AnimatorSet set = new AnimatorSet();
											Builder play = null;
											for (ThumbView thumb : thumbs) {
												ObjectAnimator alpha = ObjectAnimator.ofFloat(thumb, "alpha", 1, 0);										
												alpha.setDuration(700);
												alpha.setInterpolator(new AccelerateDecelerateInterpolator());
												if (play == null) {
													play = set.play(alpha);
												}else {													
													play.with(alpha);
												}																							
											}
											set.addListener(new AnimatorListener() {
												
												@Override
												public void onAnimationStart(Animator animation) {
													
												}
												
												@Override
												public void onAnimationRepeat(Animator animation) {
													
												}
												
												@Override
												public void onAnimationEnd(Animator animation) {
													// Cleanup after the fade: the tiles are dropped from
													// the overlay, the background is hidden, and a
													// refresh rebuilds the photo row, whose tiles were
													// taken away when they moved into the overlay.
													for (ThumbView thumb : thumbs) {
														root.getOverlay().remove(thumb);
													}
													background.setVisibility(View.GONE);
													notifyDataSetChanged();	
												}
												
												@Override
												public void onAnimationCancel(Animator animation) {
													
												}
											});
											set.start();				
										}
									}, 400);							
								}
								
								@Override
								public void onAnimationCancel(Animator animation) {
									
								}
							});							
							set.start();							
						}
					});	
				}
				  															
			}
			
		}
		
		
	
		// Tries ACTION_PICK first, then ACTION_GET_CONTENT if that throws (for example, when no
		// activity handles it). If both fail, the host's gallery opens instead. The result reaches
		// the activity under `REQUEST_PICK_MEDIA`.
		Button selectPhotoButton = (Button) view.findViewById(R.id.btn_pick_photos);
		selectPhotoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					activity.startActivityForResult(intent, HelpActivity.REQUEST_PICK_MEDIA);	
					Analytics.logEvent(AppEvents.imagePickerEvent);
				}catch (Exception e) {
					e.printStackTrace();
					try {
						Intent intent =new Intent(Intent.ACTION_GET_CONTENT);																
						intent.setType("image/*");
						 activity.startActivityForResult(intent, HelpActivity.REQUEST_PICK_MEDIA);
						 Analytics.logEvent(AppEvents.imagePickerEvent);
					} catch (Exception e2) {
						e2.printStackTrace();
						 callback.openGallery(GaleryType.Pictures);
					}
					
				}
				
				
			}

		});
		
		return view;
	}

	/**
	 * Same layout and zoom behaviour as `createPhotosView`, using the video list and video
	 * thumbnail cache. Here both rows are hidden when there are no videos.
	 */
	private View createVideosView(View convertView) {
    	final View view = inflater.inflate(R.layout.view_help_videos, null);
    	final LinearLayout container1 = (LinearLayout) view.findViewById(R.id.videos_container1);
		final LinearLayout container2 = (LinearLayout) view.findViewById(R.id.videos_container2);
    	final LinkedList<ThumbView> thumbs = new LinkedList<ThumbView>();
    	
    	view.getContext();
    	
		if (videos == null || videos.size() == 0) {
			container1.setVisibility(View.GONE);
			container2.setVisibility(View.GONE);
		}
		
		if (videos != null) {
			for (int i = 0; (i < photoColumns * 2) && (i < videos.size()); i++) {
				ThumbView thumb = new ThumbView(view.getContext());
				synchronized (videoThumbs) {
					if (videoThumbs.containsKey(videos.get(i).id)) {
						thumb.setThumbnail(videoThumbs.get(videos.get(i).id));
					}
				}
				
				thumbs.add(thumb);
				
				if (i < photoColumns) {
					container1.addView(thumb);
				}else {
					container2.addView(thumb);
				}
				
				// Below API 18 a tap opens the video gallery directly. Otherwise the zoom runs
				// first, as in the photo section.
				if (Build.VERSION.SDK_INT < 18) {
					thumb.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							 callback.openGallery(GaleryType.Video);
								
						}
						
					});
				}else {
					
					thumb.setOnClickListener(new OnClickListener() {
						
						@SuppressLint("NewApi") @Override
						public void onClick(View v) {
							container1.setMinimumHeight(container1.getHeight());
							container2.setMinimumHeight(container2.getHeight());
							
							final View background = activity.findViewById(R.id.back_view);
							background.setVisibility(View.VISIBLE);
							background.setPivotX(0);
							background.setPivotY(0);
							
							Display display = activity.getWindowManager().getDefaultDisplay();
							Point size = new Point();
							display.getSize(size);
							
							int screenW = size.x;
							int screenH = size.y;
							
							
							float unit = (screenW - ((photoColumns - 1) * dpToPx(activity, 3))) / photoColumns;
							
							// ancestor whose overlay hosts the thumbnails while they zoom out
							final ViewGroup root = (ViewGroup)thumbs.get(0).getParent().getParent().getParent().getParent().getParent().getParent();					
							
							float targetY = -1;
							AnimatorSet set = new AnimatorSet();
							Builder play = null;
							int i = 0;
							for (ThumbView thumb : thumbs) {
								root.getOverlay().add(thumb);
								float scaleW = (1f * unit) / thumb.getWidth();
								float scaleH = (1f * unit) / thumb.getHeight();
		
								if (i < photoColumns && targetY == -1) {
									int[] location = new int[2];
									thumb.getLocationOnScreen(location);
									targetY = location[1];
								}else if (i >= photoColumns) {
									int[] location = new int[2];
									thumb.getLocationOnScreen(location);
									
									targetY =  location[1] - (thumbs.get(0).getHeight() * scaleH) - dpToPx(activity, 3);
								}
								
								ObjectAnimator translateX1 = null;
	
								if (((i) % photoColumns) == 0) {
									int[] location = new int[2];
									thumb.getLocationOnScreen(location);
									thumb.setPivotX(0);
									thumb.setPivotY(0);
									translateX1 = ObjectAnimator.ofFloat(thumb, "translationX", 0, -location[0]);
									translateX1.setDuration(200);									
									translateX1.setInterpolator(new AccelerateDecelerateInterpolator());
								}else if (((i) % photoColumns) == (photoColumns - 1)){
									thumb.setPivotX(thumb.getWidth());
									thumb.setPivotY(0);
									int[] location = new int[2];
									thumb.getLocationOnScreen(location);
									translateX1 = ObjectAnimator.ofFloat(thumb, "translationX", 0, screenW - (location[0] + thumb.getWidth()));
									translateX1.setDuration(200);									
									translateX1.setInterpolator(new AccelerateDecelerateInterpolator());
								}else {									
									thumb.setPivotX(0);
									thumb.setPivotY(0);
									int[] location = new int[2];
									thumb.getLocationOnScreen(location);
									translateX1 = ObjectAnimator.ofFloat(thumb, "translationX", 0, -(location[0] - ((i) % photoColumns) * (dpToPx(activity, 3) + unit)));
									translateX1.setDuration(200);									
									translateX1.setInterpolator(new AccelerateDecelerateInterpolator());									
								}								
								i++;
								ObjectAnimator translateY1 = ObjectAnimator.ofFloat(thumb, "translationY", 0, -targetY);
								translateY1.setDuration(200);
								translateY1.setInterpolator(new AccelerateDecelerateInterpolator());
								
								ObjectAnimator scaleX1 =  ObjectAnimator.ofFloat(thumb, "scaleX", 1, scaleW);
								scaleX1.setDuration(200);
								scaleX1.setInterpolator(new AccelerateDecelerateInterpolator());
	
								ObjectAnimator scaleY1 =  ObjectAnimator.ofFloat(thumb, "scaleY", 1, scaleH);
								scaleY1.setDuration(200);
								scaleY1.setInterpolator(new AccelerateDecelerateInterpolator());
								
								if (play == null) {
									ObjectAnimator scaleX =  ObjectAnimator.ofFloat(background, "scaleY", 1, screenH);									
									scaleX.setDuration(1);
									ObjectAnimator scaleY =  ObjectAnimator.ofFloat(background, "scaleX", 1, screenW);									
									scaleY.setDuration(1);
									ObjectAnimator alpha = ObjectAnimator.ofFloat(background, "alpha", 0, 1);									
									alpha.setDuration(200);
									play = set.play(scaleX).with(scaleY).with(alpha).with(translateY1);
									if (translateX1 != null) play.with(translateX1);
									play.with(scaleX1).with(scaleY1);	
								}else {
									play.with(translateY1);
									if (translateX1 != null) play.with(translateX1);
									play.with(scaleX1).with(scaleY1);
								}
								
							}
																	
							set.addListener(new AnimatorListener() {
								
								@Override
								public void onAnimationStart(Animator animation) {
									
								}
								
								@Override
								public void onAnimationRepeat(Animator animation) {
																		
								}
								
								@Override
								public void onAnimationEnd(Animator animation) {
									
									 callback.openGallery(GaleryType.Video);
									
									handler.postDelayed(new Runnable() {										
										@Override
										public void run() {
											AnimatorSet set = new AnimatorSet();
											Builder play = null;
											for (ThumbView thumb : thumbs) {
												ObjectAnimator alpha = ObjectAnimator.ofFloat(thumb, "alpha", 1, 0);										
												alpha.setDuration(700);
												alpha.setInterpolator(new AccelerateDecelerateInterpolator());
												if (play == null) {
													play = set.play(alpha);
												}else {													
													play.with(alpha);
												}																							
											}
											set.addListener(new AnimatorListener() {
												
												@Override
												public void onAnimationStart(Animator animation) {
													
												}
												
												@Override
												public void onAnimationRepeat(Animator animation) {
													
												}
												
												@Override
												public void onAnimationEnd(Animator animation) {
													for (ThumbView thumb : thumbs) {
														root.getOverlay().remove(thumb);
													}
													background.setVisibility(View.GONE);
													notifyDataSetChanged();	
												}
												
												@Override
												public void onAnimationCancel(Animator animation) {
													
												}
											});
											set.start();				
										}
									}, 400);							
								}
								
								@Override
								public void onAnimationCancel(Animator animation) {
									
								}
							});							
							set.start();							
						}
					});
				}
				  															
			}
			
		}
	
		// Same ACTION_PICK, then ACTION_GET_CONTENT, then gallery fallback as the photo picker.
		// Results reach the activity with request code 402, and no analytics event is logged here.
		Button selectVideo = (Button) view.findViewById(R.id.btn_pick_videos);
		selectVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("video/*");
					activity.startActivityForResult(intent, 402);
				}catch (Exception e) {
					e.printStackTrace();
					try {
						Intent intent =new Intent(Intent.ACTION_GET_CONTENT);																
						intent.setType("video/*");
						activity.startActivityForResult(intent, 402);
					} catch (Exception e2) {
						e2.printStackTrace();
						 callback.openGallery(GaleryType.Video);
					}
					
				}				
			}
		});
		return view;
	}

	/**
	 * Converts density-independent pixels to pixels for the current display. At density 3, 3dp
	 * becomes 9px.
	 */
	public static float dpToPx(Context context, float valueInDp) {
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
	}
    
	/**
	 * Treats WELCOME's index in `items` as a child index of the list view. If WELCOME is absent,
	 * the index ends at `items.size()`, `getChildAt` returns null, and the method returns. It
	 * returns quietly as well when that child has no plus-one button.
	 */
	public void updatePlusOne() {
		if (headerView != null) {
      	  int i = 0;
      	  for (LIST_ITEM item : items) {
      		  if (item == LIST_ITEM.WELCOME) break;
      		  i++;
      	  }
      	  
      	  View targetView = listView.getChildAt(i);
      	  if (targetView == null) return;
      	  PlusOneButton plusButton = (PlusOneButton) targetView.findViewById(R.id.plus_one_button);
      	  if (plusButton == null) return;
      	  plusButton.initialize("https://market.android.com/details?id=com.belmenix.simpleupnpplayer", 0);
        }
	}
	
	/**
	 * `convertView` is never used, and the same header instance is returned every time. If
	 * inflating or initialising the plus-one button throws, the layout without that button is
	 * cached instead.
	 */
	private View createHeaderView(View convertView) {
		if (headerView == null) {
			try {
	    		headerView = inflater.inflate(R.layout.view_help_header, null);
	    		PlusOneButton plusOneButton = (PlusOneButton) headerView.findViewById(R.id.plus_one_button);
	            plusOneButton.initialize("https://market.android.com/details?id=com.belmenix.simpleupnpplayer", 0);
	    	}catch (Exception e){
	    		e.printStackTrace();
	    		headerView = inflater.inflate(R.layout.view_help_header_no_gplus, null);
	    	}			
		}
		return headerView;
	}	
	
	/**
	 * Reuses `convertView` when given, then rebinds all three click listeners on every call.
	 */
	private View createMusicView(View convertView) {
		if (convertView == null)  convertView = inflater.inflate(R.layout.view_help_music, null);
				
		final Context viewContext = convertView.getContext();
		
		Button getN7Player = (Button) convertView.findViewById(R.id.btn_use_n7_player);
		Button musicPicker = (Button) convertView.findViewById(R.id.btn_music_picker);
		Button playAll = (Button) convertView.findViewById(R.id.btn_play_all);
		
		getN7Player.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes through `openPackage`, so an old or missing player leads to its market
				// page.
				openPackage("com.belmenix.nplayer");	
				Analytics.logEvent(AppEvents.useSupportedPlayersEvent);
			}
		});
		
		musicPicker.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);							
				intent.setType("audio/*");
				Intent createChooser = Intent.createChooser(intent, "Choose a file");
			    activity.startActivityForResult(createChooser, 403);
			    Analytics.logEvent(AppEvents.selectMusicEvent);
			}
		});
		
		playAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An explicit intent to ActivitySimplePlayer with a custom action, started from
				// the row's own context.
				Intent intent = new Intent(viewContext, ActivitySimplePlayer.class);		
				
				intent.setAction("com.belmenix.upnpplayer.ACTION_PLAY_ALL_MUSIC");
				viewContext.startActivity(intent);	
				Analytics.logEvent(AppEvents.shuffleAllEvent);
			}
		});
		
		return convertView;
	}

	/**
	 * The button does nothing unless `checkLocationEnabled` returns true.
	 */
	private View createLocationView(View convertView) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_help_location, null);
		}
		convertView.getContext();
		
		Button button = (Button) convertView.findViewById(R.id.location);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Replaces the content of R.id.root with a new map fragment. Adding it to the back
				// stack lets Back return to this list.
				if (StoreMapFragment.checkLocationEnabled(activity)) {
					FragmentManager fragmentManager = activity.getSupportFragmentManager();

					FragmentTransaction beginTransaction = fragmentManager
							.beginTransaction();
					StoreMapFragment storeMap = new StoreMapFragment();
					beginTransaction.replace(R.id.root, storeMap).addToBackStack(null).commit();
				}
			}
		});		
		return convertView;		
	}	
	
	/**
	 * Returns -1 when the player package is not installed. Otherwise it returns the installed
	 * version code.
	 */
	private int getNPlayerVersionCode() {
		int versionCode = -1;	    
	    try {
	        PackageInfo pInfo = BaseApplication.getAppContext().getPackageManager().getPackageInfo("com.belmenix.nplayer", PackageManager.GET_META_DATA);	        
	        versionCode = pInfo.versionCode;
        } catch(PackageManager.NameNotFoundException e) {
        	Log.e("n7player" + getClass().getSimpleName(), "Name not found");
        }   
        return versionCode;	    
	}
	
	/**
	 * Does nothing until `setCallback` has been called. On a successful result the listener
	 * records the purchase and tracks it. On failure it does nothing.
	 */
	public void purchasePro() {
		if (callback != null) {
			BillingClient.OnPurchaseFinishedListener listener = new BillingClient.OnPurchaseFinishedListener() {
				
				@Override
				public void onPurchaseFinished(BillingResult result, Purchase purchase) {					
					if (result.isSuccess()) {
						ProductCatalog.getInstance().recordPurchase(purchase);
						AnalyticsTracker.trackItemPurchase(purchase, "ActivityHelp");
					} 					
				}
			};
			
			// The catalog's support check picks the discounted product over the normal one. The
			// rows are rebuilt as soon as the request is handed off; the listener itself never
			// refreshes the list.
			if (ProductCatalog.getInstance().isNPlayerVersionSupported()) {
				callback.purchase("tosster_pro_with_discount", listener);
				notifyDataSetChanged();
			} else {
				callback.purchase("tosster_pro_normal", listener);
				notifyDataSetChanged();
			}
		}		
	}	
	
	/**
	 * Returns a new ARGB_8888 bitmap the size of the input and leaves the input untouched.
	 */
	public static Bitmap tintBitmap(Bitmap inBitmap, int tintColor) {
	    Bitmap outBitmap = Bitmap.createBitmap(inBitmap.getWidth(), inBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(outBitmap);
	    Paint paint = new Paint();
	    // SRC_ATOP keeps the source alpha and replaces its colour, so opaque pixels take the tint
	    // and transparent pixels stay transparent.
	    paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP));
	    canvas.drawBitmap(inBitmap, 0, 0, paint);
	    return outBitmap;
	}

	/**
	 * Reuses the cached row only while the Pro state is unchanged. Otherwise it rebuilds the
	 * switch, refresh, badge and greyed-out state for the new Pro value.
	 */
	private View createServerView(View convertView) {	
		if (serverView != null && serverConnected == ProductCatalog.getInstance().isPro()) {	
			ServerView sv = (ServerView) serverView.findViewById(R.id.server_view);
			if(activity!=null){
				UpnpCallbackFragment.UpnpCallback upnpCallback = activity;
				// The `hasDevicesListener` check keeps repeated calls from registering the same
				// ServerView twice.
				if(upnpCallback!=null && upnpCallback.provideDispatcher()!=null)
					if(!upnpCallback.provideDispatcher().getListeners().hasDevicesListener(sv))
						upnpCallback.provideDispatcher().getListeners().addDevicesListener(sv);				
			}
			return serverView;
		} else {
			// A recycled `convertView` may already hold listeners from an earlier bind. Each one
			// set below replaces the old one.
			if (convertView == null) convertView = inflater.inflate(R.layout.view_help_server_switch, null);
			
			final View refresh = convertView.findViewById(R.id.refresh);
			final View progressBar = convertView.findViewById(R.id.progressBar1);
			
			// Asks the dispatcher to refresh, then shows the progress bar for a fixed 6000ms. The
			// timer does not follow when the refresh actually ends.
			refresh.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UpnpCallbackFragment.UpnpCallback upnpCallback = activity;
					if(upnpCallback!=null && upnpCallback.provideDispatcher()!=null)
						upnpCallback.provideDispatcher().refresh();
					refresh.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							refresh.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.INVISIBLE);							
						}
					}, 6000);					
				}
			});
			
			// Unregistering the old ServerView before the cached row is replaced stops the
			// dispatcher from keeping and updating a row that is no longer shown.
			if (serverView != null && activity != null && activity.provideDispatcher() != null)
				activity.provideDispatcher().getListeners().removeDevicesListener((ServerView) serverView.findViewById(R.id.server_view));
			serverView = convertView;
			Switch switch1 = (Switch) convertView.findViewById(R.id.server_switch);
			final View clickable = convertView.findViewById(R.id.clickable);
			ImageView badge = (ImageView) convertView.findViewById(R.id.go_pro_badge_grey);
			ServerView sv = (ServerView) convertView.findViewById(R.id.server_view);
			sv.setSelectionListener(activity);			
			
			sv.setListChangedListener(serverListener);
			
			if(activity!=null){
				UpnpCallbackFragment.UpnpCallback upnpCallback = activity;
				if(upnpCallback!=null && upnpCallback.provideDispatcher()!=null)
					upnpCallback.provideDispatcher().getListeners().addDevicesListener(sv);
			}
			// Records which Pro state this row was built for, so the next call can tell whether
			// the cached row still fits.
			serverConnected = ProductCatalog.getInstance().isPro();			
			// For a non-Pro user, the switch is disabled, any tap on the row's clickable layer
			// starts a purchase, and the texts and icon are drawn in the disabled grey.
			if (!serverConnected) {
				switch1.setEnabled(false);
				
				clickable.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						purchasePro(); 
					}
				});
				
				TextView title = (TextView) convertView.findViewById(R.id.title);
				TextView desc = (TextView) convertView.findViewById(R.id.description);
				title.setTextColor(activity.getResources().getColor(R.color.disable_gray));
				desc.setTextColor(activity.getResources().getColor(R.color.disable_gray));
				TextView remoteServer = (TextView) convertView.findViewById(R.id.remote_server);
				remoteServer.setTextColor(activity.getResources().getColor(R.color.disable_gray));
				
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
				icon.setImageBitmap(tintBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_help_photos), activity.getResources().getColor(R.color.disable_gray)));
			} else {
				switch1.setEnabled(true);
				clickable.setVisibility(View.GONE);
				badge.setVisibility(View.INVISIBLE);										
			} 
			
			// The initial state is set before this listener is attached, so restoring it does not
			// fire the new listener.
			if (callback != null) {
				switch1.setChecked(callback.isServerSwitchOn());
			} else {
				Log.d("HelpAdapter","Help adapter is not registered");
			}
			
			switch1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
					
					// Turning the switch on without Wi-Fi shows the dialog and sets the switch
					// back to off. That change runs this listener again with `isChecked` false,
					// which passes the check and reports off to the callback.
					if (!isWifiConnected() && isChecked) {
						showWifiErrorDialog();
						buttonView.setChecked(false);
						return;
					}
					
					if (callback != null) {
						callback.onServerSwitchChanged(isChecked);
						if(isChecked)
							Analytics.logEvent(AppEvents.serverOnEvent);
						else
							Analytics.logEvent(AppEvents.serverOffEvent);
					}else {
						if(callback != null) callback.onServerSwitchChanged(isChecked);
					}							
				}
			});
			
			return convertView;
		}		
	}

	/**
	 * Player version 105 or higher picks the discounted layout (1). Any lower value, including -1
	 * for not installed, picks layout 0.
	 */
	private View createGoProView(View convertView) {
		int versionCode = getNPlayerVersionCode();
		boolean supported = versionCode >= 105;
		
		int layout = 0;
		if (!supported) {
			layout = 0;
		}else {
			layout = 1;
		}
		
		if (convertView == null)  convertView = inflater.inflate(R.layout.view_help_go_pro, null);
		Button upgradeToPro = (Button) convertView.findViewById(R.id.btn_upgrade_tosster);
		Button downloadNPlayer = (Button) convertView.findViewById(R.id.btn_download_n7p);	
		TextView goProText = (TextView) convertView.findViewById(R.id.goProText);
		ImageView proBadge = (ImageView) convertView.findViewById(R.id.pro_badge);

		String with_discount = "";
		String normal = "";
		
		// With a loaded map, a missing product key shows an empty price. Before the query
		// completes, fixed fallback strings are shown until the constructor's refresh rebuilds the
		// row.
		if (prices != null) {
			normal = prices.get("tosster_pro_normal" );
			with_discount = prices.get("tosster_pro_with_discount");
						
			if (normal == null) {
				normal = "";
			} 

			if (with_discount == null) {
				with_discount = "";
			}
		} else {
			normal = "2$";
			with_discount = "1$";
		}
		
		// Layout 0 shows a download button with the discounted price and puts the normal price on
		// the upgrade button.
		if (layout == 0) {
			goProText.setText((SimplePlyaerApplication.getAppContext().getString(R.string.go_pro_no_n7player)));
	    	downloadNPlayer.setText((SimplePlyaerApplication.getAppContext().getString(R.string.get_n7player_and_save_1_)) + " " + with_discount);
	    	upgradeToPro.setText((SimplePlyaerApplication.getAppContext().getString(R.string.upgrade_button_with_n7player) + " " + normal));
	    	downloadNPlayer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					   intent.addFlags(
					      Intent.FLAG_ACTIVITY_NEW_TASK);
					   intent.setData(Uri.parse(MarketUrls.marketUrl("com.belmenix.nplayer")));
					   intent.putExtra("upnp_help", true);
					   SimplePlyaerApplication.getAppContext().startActivity(intent);
				}
			});
		} else {
			// Layout 1 hides the download button and shows the discounted price on the upgrade
			// button.
			downloadNPlayer.setVisibility(View.GONE);
			upgradeToPro.setText((SimplePlyaerApplication.getAppContext().getString(R.string.upgrade_button_with_n7player) + " " + with_discount));
			goProText.setText(SimplePlyaerApplication.getAppContext().getString(R.string.go_pro_with_n7player));
		}
		
		// The upgrade button and the Pro badge both lead to `purchasePro`.
		upgradeToPro.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   purchasePro();			   
			}
		});		
		
		proBadge.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				purchasePro();				
			}
		});
		
		return convertView;
	}	

	/**
	 * The dialog cannot be dismissed by Back or an outside tap, so the user must choose Cancel or
	 * the button that opens the Wi-Fi settings.
	 */
	public void showWifiErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.wifi_error_title));
		builder.setMessage(activity.getString(R.string.wifi_error_message));
		builder
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		builder.setPositiveButton(
				activity.getString(R.string.wifi_error_positive),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent inte = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
						activity.startActivity(inte);
						dialog.dismiss();
					}
				});
		builder.setCancelable(false);

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
			}

		});
		AlertDialog alert11 = builder.create();
		alert11.show();
	}
	
	/**
	 * Host-side actions the adapter cannot perform itself: opening a gallery, starting a purchase,
	 * and reading and writing the server switch state.
	 */
	public interface HelpAdapterInterface {
		void openGallery(GaleryType t);
		void purchase(String product, BillingClient.OnPurchaseFinishedListener listener);
		void onServerSwitchChanged(boolean enabled);
		boolean isServerSwitchOn();
		
		public enum GaleryType {
			Pictures, Video
		}
	}	
	
	public void setCallback(HelpAdapterInterface callback) {
		this.callback = callback;
	}

	/**
	 * Checks only the Wi-Fi network type. Returns false when the system has no Wi-Fi network info.
	 */
	public boolean isWifiConnected() {
		ConnectivityManager connMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	/**
	 * Used only by `updatePlusOne`.
	 */
	private SwipeListView listView;

	/**
	 * The ordinal of the row kind, which ranges from 0 to 7.
	 */
	@Override
	public int getItemViewType(int position) {
		return items.get(position).ordinal();
	}
	
	
	/**
	 * `items` always holds at least seven rows, so this returns at least 8 and every ordinal from
	 * 0 to 7 stays below it.
	 */
	@Override
	public int getViewTypeCount() {
		return items.size() + 1;
	}

	public void setListView(SwipeListView listView) {
		this.listView = listView;
	}
	
	/**
	 * Reads the column count from a resource, then rebuilds the rows so the photo and video grids
	 * use it.
	 */
	public void updateColumnCount() {
		photoColumns = activity.getResources().getInteger(R.integer.photo_grid_column_number);
		notifyDataSetChanged();
	}	
}
