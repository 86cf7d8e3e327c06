/*
 * Displays a full-screen, swipeable pager of images that are identified by Long ids passed in the
 * launching Intent, and hands the selected id to the UpnpManager audio controller's showImageById.
 * onCreate reads the ids and the start index, starts NServiceUpnp, and wires up the period dialog
 * and the play/pause button. onReady builds the pager adapter once and jumps to the start image. A
 * SlideshowController is created on play and released on pause; it moves the pager through its
 * listener, and the pager's page listener passes user swipes back to it. The adapter resolves each
 * id through TrackRepository to an image path for ImageFragment.
 */
package com.belmenix.simpleupnpplayer.simpleplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belmenix.simpleupnpplayer.R;
import com.belmenix.simpleupnpplayer.service.NServiceUpnp;
import com.belmenix.upnp.mediaserver.mediastore.NImageItem;
import com.belmenix.upnpcomp.player.FragmentNowPlaying;
import com.lanrario.TrackRepository;
import com.lanrario.TrackInfo;
import com.lanrario.ImagePageTransformer;
import com.lanrario.ImageFragment;
import com.lanrario.UpnpManager;
import com.lanrario.SlideshowController;
import com.lanrario.PlayerCallbacks;

import java.util.ArrayList;
import java.util.LinkedList;

@SuppressLint("NewApi")
public class ActivityImageViewer extends FragmentActivity implements UpnpManager.ConnectionCallback,PlayerCallbacks{

    private static String logTag = "n7.ActivitySimplePlayer";
    private UpnpManager upnpConnection;
    private ViewPager pager;
    ImagePagerAdapter pagerAdapter;
    /**
     * Each entry is a repository id, and a pager page index equals its index in this list, so the
     * adapter, onPageSelected and the slideshow all share this one ordering.
     */
    private ArrayList<Long> imageUris = new ArrayList<Long>();
    private ImageButton playButton;
    private View timeLayout;
    /**
     * Slideshow period in seconds; it is multiplied by 1000 wherever it is handed to the
     * controller, so the default 10 becomes 10000.
     */
    private int slideshowPeriod = 10;
    private TextView timeValue;
    /**
     * Page to show first; it is only applied inside the delayed runnable in onReady.
     */
    private int startIndex = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	Log.d(logTag + "#time_image", "Time start : " + System.currentTimeMillis());
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_image_viewer);

        ArrayList<Long> uriss = (ArrayList<Long>) getIntent().getSerializableExtra("arg_uris");
        if (getIntent().getExtras() != null) {
            // Bundle.getInt returns 0 when the key is absent, so a missing start index opens the
            // first image.
            startIndex = getIntent().getExtras().getInt("arg_start_element");
        }
        if (uriss != null) {
            imageUris.addAll(uriss);
        }

        pager = (ViewPager) findViewById(R.id.pager);
        playButton = (ImageButton) findViewById(R.id.play_image);
        timeLayout = findViewById(R.id.time_layout);
        timeValue = (TextView) findViewById(R.id.time_val);

        Log.d(logTag, "Start upnp service");
        Intent intent = new Intent(getApplicationContext(), NServiceUpnp.class);
        startService(intent);

        // The activity is passed as the ConnectionCallback, so onReady below is this manager's
        // hook into the activity.
        upnpConnection = new UpnpManager(this, NServiceUpnp.class, this);
        
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        // Sizes the window to the full display; onConfigurationChanged repeats this so the window
        // keeps filling the screen after a rotation.
        this.getWindow().setLayout(display.getWidth(), display.getHeight());

        timeLayout.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // NumberPicker only exists from Honeycomb on, so older devices get a plain
                // EditText dialog that asks for the same value in seconds.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityImageViewer.this);
                    // Get the layout inflater
                    NumberPicker picker = new NumberPicker(ActivityImageViewer.this);
                    LayoutInflater inflater = LayoutInflater.from(ActivityImageViewer.this);
                    View inflate = inflater.inflate(R.layout.time_picker, null);
                    final NumberPicker picker2 = (NumberPicker) inflate.findViewById(R.id.numberPicker1);
                    // The picker is limited to 5 to 120 seconds, and the formatter appends the
                    // localized unit, for example 30 followed by seconds_text.
                    picker2.setMinValue(5);
                    // Blocking descendant focus keeps the picker's inner text field from taking
                    // focus, so the value is changed by scrolling.
                    picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    picker2.setMaxValue(120);
                    picker2.setFormatter(new NumberPicker.Formatter() {

                        @Override
                        public String format(int value) {
                            return value + getString(R.string.seconds_text);
                        }
                    });
                    builder.setView(inflate);
                    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // A running slideshow takes the new period at once, for example 45
                            // becomes setPeriod(45000); with no slideshow, the value waits for the
                            // next play tap.
                            slideshowPeriod = picker2.getValue();
                            if (slideshow != null) {
                                slideshow.setPeriod(slideshowPeriod * 1000);
                            }
                            timeValue.setText(slideshowPeriod + "s");
                        }
                    });
                    builder.setNegativeButton(getString(android.R.string.cancel), null);
                    AlertDialog create = builder.create();
                    create.show();
                    picker2.clearFocus();
                    picker2.requestFocus();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityImageViewer.this);
                    // Get the layout inflater
                    NumberPicker picker = new NumberPicker(ActivityImageViewer.this);
                    LayoutInflater inflater = LayoutInflater.from(ActivityImageViewer.this);
                    View inflate = inflater.inflate(R.layout.slideshow_time, null);
                    final EditText picker2 = (EditText) inflate.findViewById(R.id.period_time);
                    builder.setView(inflate);
                    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Input such as "15" gives 15 seconds (15000 ms), while "0" or
                                // "-3" returns early, leaving both the period and the label
                                // unchanged.
                                int period = Integer.parseInt(picker2.getText().toString());
                                if (period <= 0) {
                                    return;
                                }
                                slideshowPeriod = period;
                            } catch (NumberFormatException e) {
                                // keep the previous period on empty or non-numeric input
                                return;
                            }
                            if (slideshow != null) {
                                slideshow.setPeriod(slideshowPeriod * 1000);
                            }
                            timeValue.setText(slideshowPeriod + "s");
                        }
                    });
                    builder.setNegativeButton(getString(android.R.string.cancel), null);
                    AlertDialog create = builder.create();
                    create.show();
                }
            }
        });
        
        pager.setPageTransformer(true, new ImagePageTransformer());
        
        // Play toggles on whether slideshow is null: null means nothing is playing, so a new
        // controller is built, and otherwise the current one is torn down.
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (slideshow == null) {
                    slideshow = upnpConnection.newBrowser();
                    slideshow.setItems(imageUris, pager.getCurrentItem());
                    // The position is one past the page on screen, for example 4 when page 3 is
                    // shown.
                    slideshow.setPosition(pager.getCurrentItem() + 1);
                    slideshow.setPeriod(slideshowPeriod * 1000);
                    slideshow.start();
                    playButton.setImageResource(R.drawable.slideshow_pause);
                    // onPositionChanged drives the pager with a smooth scroll; the untouched flag
                    // in onPageSelected keeps these programmatic page changes from being fed back
                    // into the controller.
                    slideshow.setListener(new SlideshowController.Listener() {

                        @Override
                        public void onStopped() {
                        }

                        @Override
                        public void onPositionChanged(int pos) {
                            if (pager != null) {
                                pager.setCurrentItem(pos, true);
                            }
                        }
                    });
                } else {
                    playButton.setImageResource(R.drawable.slideshow_play);
                    // The controller is paused and released before the field is cleared, so the
                    // next tap always starts a fresh controller from the current page.
                    slideshow.pause();
                    slideshow.release();
                    slideshow = null;
                }
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        this.getWindow().setLayout(display.getWidth(), display.getHeight());

        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onReady() {
		Log.d(logTag + "#time_image", "Time connected : " + System.currentTimeMillis());
        // A finishing activity skips all setup, and the pagerAdapter null check makes the adapter,
        // the listeners and the jump to startIndex happen only on the first onReady.
        if (!isFinishing()) {
            if (pagerAdapter == null && pager != null) {
                pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
                pager.setAdapter(pagerAdapter);
                pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    // lastPosition and touched live in this anonymous listener, and its
                    // initializer installs the pager touch listener that sets touched.
                    int lastPosition = 0;
                    boolean touched = false;

                    {
                        pager.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                touched = true;
                                // Returning false leaves the touch event to the ViewPager, so
                                // swiping still works while the touch is recorded.
                                return false;
                            }
                        });
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        Log.d(logTag, "page selected");
                        // With no slideshow, or a paused one, every page selection goes to the
                        // renderer. While a slideshow runs, only a page change after a user touch
                        // re-seats the controller, and lastPosition stops a touch that ends on the
                        // same page from resending it.
                        if ((slideshow == null) || !slideshow.isRunning()) {
                            upnpConnection.getAudioController().showImageById(imageUris.get(position));
                        } else if (touched) {
                            if (lastPosition != position) {
                                slideshow.setPosition(position);
                                Log.d(logTag, "Position change");
                            }
                        }
                        // The flag is cleared after every selection, so only the selection that
                        // follows a touch counts as user-driven.
                        touched = false;
                        lastPosition = position;
                    }
                });
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // ViewPager does not report onPageSelected when the item is already
                        // current, so a startIndex of 0 produces no callback; the explicit
                        // showImageById makes sure the first image is sent in every case.
                        pager.setCurrentItem(startIndex);
                        upnpConnection.getAudioController().showImageById(imageUris.get(startIndex));
                    }
                }
				, 100); ;
            }
            upnpConnection.getAudioController().stopAndRefresh();
            upnpConnection.setAudioEnabled(true);
        	Log.d(logTag + "#time_image", "Time end connected : " + System.currentTimeMillis());
        }
    }

    /**
     * A new manager is built only when the field is null, which is the state onDestroy leaves it
     * in.
     */
    @Override
    protected void onResume() {
        if (upnpConnection == null) {
            upnpConnection = new UpnpManager(this, NServiceUpnp.class, this);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pausing stops the slideshow from moving the pager or the renderer once the activity goes
        // away.
        if (slideshow != null) {
            slideshow.pause();
        }
        upnpConnection.getListeners().clearServiceListeners();
        upnpConnection.setAudioEnabled(false);
        if (upnpConnection != null) {
            // The manager's listeners are cleared and audio is disabled before destroy, and the
            // field is then nulled so onResume would build a new connection.
            upnpConnection.destroy(this);
        }
        upnpConnection = null;
        super.onDestroy();
    }

    /**
     * Null whenever no slideshow is playing; the play button, the period dialog, onPageSelected
     * and onDestroy all branch on this.
     */
    SlideshowController slideshow;

    @Override
    public UpnpManager getUpnpHost() {
        return upnpConnection;
    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen fragments and call getItem again later, so
     * each page is rebuilt from its id alone.
     */
    class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            TrackInfo item = TrackRepository.getInstance().getItem(imageUris.get(position));
            if (item == null) {
                // An id with no repository item still gets a page, an empty Fragment, so page
                // indices stay aligned with imageUris.
                return new Fragment();
            }
            String path = null;
            // The path is chosen in order: an NImageItem's local thumbnail, otherwise any other
            // item's cover path, and if that choice is null, the item's own path.
            if (item instanceof NImageItem) {
                path = ((NImageItem) item).getThumbnailLocalPath();
            } else {
                path = item.getCoverPath();
            }
            String photo = null;
            if (path == null) {
                photo = item.getPath();
            } else {
                photo = path;
            }

            return ImageFragment.newInstance(photo);
        }

        @Override
        public int getCount() {
            // The page count follows imageUris, which is only filled in onCreate.
            return imageUris.size();
        }
    }

    public static void launch(Activity activity, int startPosition, LinkedList<Long> listExtra) {
        Intent intent = new Intent(activity, com.belmenix.simpleupnpplayer.simpleplayer.ActivityImageViewer.class);
        // Both launch overloads store the id list under arg_uris and the index under
        // arg_start_element, the keys onCreate reads back.
        intent.putExtra("arg_uris", listExtra);
        intent.putExtra("arg_start_element", startPosition);
        activity.startActivity(intent);
        // overridePendingTransition has to follow startActivity to apply the fade to this
        // transition.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void launch(Activity activity, int startPosition, ArrayList<Long> idsToShow) {
        Intent intent = new Intent(activity, com.belmenix.simpleupnpplayer.simpleplayer.ActivityImageViewer.class);
        intent.putExtra("arg_uris", idsToShow);
        intent.putExtra("arg_start_element", startPosition);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

	/**
	 * PlayerCallbacks is implemented, but this activity does not track now-playing fragments, so
	 * registration and unregistration do nothing.
	 */
	@Override
	public void registerFragment(FragmentNowPlaying fragment) {
	}

	@Override
	public void unregisterFragment(FragmentNowPlaying fragment) {
	}
}
