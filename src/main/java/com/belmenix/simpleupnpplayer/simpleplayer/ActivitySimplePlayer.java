/*
 * Runs a full-screen player that plays local or shared media on a chosen UPnP renderer. onCreate
 * starts NServiceUpnp and builds an UpnpManager. When that manager connects, onReady loads
 * SimpleNowPlayingFragment and then either asks for a renderer through a device dialog or plays
 * what the launching intent carries through playIntent. onPause destroys the manager, and onResume
 * or getUpnpHost builds a new one with upnpListener, so upnpManager is null in between. Volume
 * keys drive the renderer and a VolumePopup that also sets the phone's music and ring streams.
 * instanceStateSaved decides when the device dialog may be shown.
 */
package com.belmenix.simpleupnpplayer.simpleplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.belmenix.simpleupnpplayer.R;
import com.belmenix.simpleupnpplayer.service.NServiceUpnp;
import com.belmenix.upnp.service.ItemFactory;
import com.belmenix.upnp.service.ServiceUreachableException;
import com.belmenix.upnpcomp.player.FragmentNowPlaying;
import com.belmenix.upnpsample.prefs.ActivityPreferencesMain;
import com.lanrario.Analytics;
import com.lanrario.AnalyticsTracker;
import com.lanrario.AppEvents;
import com.lanrario.DeviceListFragment2;
import com.lanrario.DeviceInfo;
import com.lanrario.DeviceListFragment;
import com.lanrario.BillingClient;
import com.lanrario.LogSender;
import com.lanrario.MediaContentDirectory;
import com.lanrario.MetadataDownloader;
import com.lanrario.PlayerCallbacks;
import com.lanrario.PurchaseHelper;
import com.lanrario.SimpleNowPlayingFragment;
import com.lanrario.UpnpManager;
import com.lanrario.ValueCallback;
import com.lanrario.VolumePopup;

import java.util.ArrayList;
import java.util.LinkedList;

import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;

@SuppressWarnings("ConstantConditions")
public class ActivitySimplePlayer extends SherlockFragmentActivity implements DeviceListFragment.DeviceListCallback, UpnpManager.ConnectionCallback, PlayerCallbacks {

    private static String logTag = "n7." + ActivitySimplePlayer.class.getSimpleName();
    /**
     * When true, onCreate shows the app version in debug_text, and a tap on that text sends logs
     * through LogSender.
     */
    private static boolean debugMode = false;

    private UpnpManager upnpManager;
    private AudioManager audioManager;

    /**
     * Registered in onCreate for the ACTION_REQUEST_CLOSE broadcast and unregistered in onDestroy;
     * each such broadcast finishes the activity.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "Request to close activity");
            finish();
        }
    };

    /**
     * Connection callback for managers rebuilt in onResume and getUpnpHost. Unlike the activity's
     * own onReady, it neither loads the now-playing fragment nor plays the intent. It only asks
     * for a renderer when none is selected and no dialog is pending.
     */
    UpnpManager.ConnectionCallback upnpListener = new UpnpManager.ConnectionCallback() {

        @Override
        public void onReady() {
            Log.d(logTag, "UpnpManager recreating");
            
            // The manager may have been destroyed by onPause before this callback arrives, so a
            // destroyed one is skipped.
            if (upnpManager != null && !upnpManager.isDestroyed()) {
                Log.d(logTag, "UpnpManager recreated");
                upnpManager.setServiceClass(ActivitySimplePlayer.class);
                if (upnpManager.getListeners().getCurrentDevice() == null) {
                    if (deviceDialog == null) {
                        showDeviceDialog();
                    }
                }
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }


        setContentView(R.layout.activity_simple_player);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (debugMode) {
            TextView debugText = (TextView) findViewById(R.id.debug_text);
            debugText.setVisibility(View.VISIBLE);
            try {
                PackageManager manager = this.getPackageManager();
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                debugText.setText("version: " + info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            debugText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogSender.getInstance().sendLogs(ActivitySimplePlayer.this, false);
                }
            });
        }

        // The first manager reports to the activity itself, so its onReady loads the fragment and
        // plays the intent; managers rebuilt later report to upnpListener instead.
        upnpManager = new UpnpManager(this, NServiceUpnp.class, this);
        upnpManager.getListeners().addDeviceSelectionListener(rendererListener);

        Log.d(logTag, "Start upnp service");
        Intent upnpServiceIntent = new Intent(getApplicationContext(), NServiceUpnp.class);
        startService(upnpServiceIntent);

        IntentFilter f = new IntentFilter();
        f.addAction("com.belmenix.upnpplayer.ACTION_REQUEST_CLOSE");
        registerReceiver(closeReceiver, f);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // A new start means state is no longer saved, so showDeviceDialog may show fragments
        // again.
        instanceStateSaved = false;
        super.onStart();
        Analytics.activityStart(this, AppEvents.trackingId);
        AnalyticsTracker.trackScreenView(this);
    }

    @Override
    protected void onStop() {
        Analytics.activityStop(this);
        super.onStop();
    }

    @Override
    protected void onPause() {
        try {
            // The dialog is dismissed only when attached, and any exception from dismiss is logged
            // and ignored. Since it is nulled here, onResume shows only a dialog created after
            // this pause.
            if (deviceDialog != null && !deviceDialog.isDetached()) {
                deviceDialog.dismiss();
                deviceDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d(logTag, "On Pause");
        if (upnpManager != null) {
            // The manager is torn down on every pause, and upnpManager stays null until onResume
            // or getUpnpHost creates a new one.
            upnpManager.destroy(this);
        }
        upnpManager = null;
        super.onPause();
    }

    @Override
    protected void onResume() {
        instanceStateSaved = false;
        Log.d(logTag, "On Resume");
        // Rebuilt with upnpListener, which checks for a selected renderer but does not replay the
        // intent.
        if (upnpManager == null || upnpManager.isDestroyed()) {
            upnpManager = new UpnpManager(this, NServiceUpnp.class, upnpListener);
            upnpManager.getListeners().addDeviceSelectionListener(rendererListener);
        }
        super.onResume();
        // Shows a dialog that showDeviceDialog created while state was saved and could not show
        // then.
        if (deviceDialog != null && !deviceDialog.isAdded()) {
            try {
                deviceDialog.show(getSupportFragmentManager(), "DeviceChoose");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_player_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Settings opens ActivityPreferencesMain; every other item falls through to super.
            case R.id.action_settings:
                Intent showPrefs = new Intent(this, ActivityPreferencesMain.class);
                startActivity(showPrefs);
                return true;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called when the first manager, built in onCreate, connects to the service.
     */
    @Override
    public void onReady() {
        Log.d(logTag, "Cervice connected");
        Log.d(logTag, "Device list show");

        upnpManager.setServiceClass(ActivitySimplePlayer.class);
        // replace, not add, so a repeated onReady leaves a single now-playing fragment in
        // fragment_frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, SimpleNowPlayingFragment.newInstance()).commit();
        // Without a renderer the intent waits, and onDeviceSelected plays it once the user picks
        // one.
        if (upnpManager.getListeners().getCurrentDevice() == null) {
            if (deviceDialog == null) {
                showDeviceDialog();
            }
        } else {
            playIntent(getIntent());
        }
    }

    /**
     * Intent action that playIntent handles by playing local music at random.
     */
    public static final String ACTION_PLAY_ALL_MUSIC = "com.belmenix.upnpplayer.ACTION_PLAY_ALL_MUSIC";

    /**
     * Replaces the queue with ids and starts at position.
     */
    public static void playItems(Activity activity, int position, LinkedList<Long> ids) {
        startPlayer(activity, position, ids, true);
    }

    /**
     * With play false the ids are added to the queue instead of replacing it.
     */
    public static void startPlayer(Activity activity, int position, LinkedList<Long> ids, boolean play) {
        // Passes no containers and a null device id, so only the ids are played or queued.
        playWithContainers(activity, position, ids, new LinkedList<String>(), null, play);
    }

    /**
     * The containers' items follow the ids, browsed page by page on the device named by deviceId.
     */
    public static void playWithContainers(Activity activity, int position, LinkedList<Long> ids, LinkedList<String> containers, String deviceId, boolean play) {
        // playIntent reads these extra keys back; arg_play decides whether the queue is replaced.
        Intent intent = new Intent(activity, ActivitySimplePlayer.class);
        intent.putExtra("arg_ids", ids);
        intent.putExtra("arg_position", position);
        intent.putExtra("arg_containers", containers);
        intent.putExtra("arg_device", deviceId);
        intent.putExtra("arg_play", play);
        activity.startActivity(intent);
    }

    public static void showImages(Activity activity, int position, LinkedList<Long> ids) {
        // The images open in ActivityImageViewer instead of this player, with the ids copied into
        // an ArrayList.
        ActivityImageViewer.launch(activity, position, new ArrayList<Long>(ids));
    }

    /**
     * Shared by playIntent and every MetadataDownloader listener. It stays true only until the
     * first batch reaches the queue, so later pages and other containers are enqueued.
     */
    private boolean replaceQueue;

    /**
     * Plays, once a renderer is chosen, what the intent carries: all local music shuffled, a picked
     * file or a web link (an image is shown, other media is played), or the ids and containers the statics above
     * put in. The intent is then spent, so a later change of renderer does not play it again.
     */
    @SuppressWarnings("unchecked")
    private void playIntent(Intent intent) {
        final UpnpManager.AudioController audio = upnpManager.getAudioController();
        // The request is read from the intent parameter, which still holds the old action and
        // extras after this reset.
        setIntent(new Intent());
        if (ACTION_PLAY_ALL_MUSIC.equals(intent.getAction())) {
            audio.playLocalRandom(true);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            // The item is built asynchronously. An ImageItem is shown on the renderer, any other
            // item is added, and a null result is ignored.
            ItemFactory.createMediaItem(intent.getData(), upnpManager, new ValueCallback<Item>() {
                @Override
                public void onValue(Item item) {
                    if (item instanceof ImageItem) {
                        audio.showImage((ImageItem) item);
                    } else if (item != null) {
                        LinkedList<Item> items = new LinkedList<Item>();
                        items.add(item);
                        audio.addItems(items);
                    }
                }
            });
        } else if (intent.hasExtra("arg_ids")) {
            LinkedList<Long> ids = (LinkedList<Long>) intent.getSerializableExtra("arg_ids");
            // To play, the ids, or without ids the first page of the containers, replace the queue.
            replaceQueue = intent.getBooleanExtra("arg_play", true);
            // With empty ids, replaceQueue keeps the arg_play value. For example, with play true,
            // no ids and two containers, the first page to arrive from either container goes
            // through addItems, and every later page is enqueued.
            if (!ids.isEmpty()) {
                if (replaceQueue) {
                    audio.playIds(ids, intent.getIntExtra("arg_position", 0));
                } else {
                    audio.enqueueIds(ids);
                }
                replaceQueue = false;
            }
            // One MetadataDownloader per container id, all on the device named by arg_device;
            // pages arrive through onPartReady.
            for (String id : (LinkedList<String>) intent.getSerializableExtra("arg_containers")) {
                new MetadataDownloader(upnpManager, id, intent.getStringExtra("arg_device"), new MetadataDownloader.DownloadListener() {
                    @Override
                    public void onPartReady(MediaContentDirectory.MediaPage<?> content, UpnpManager upnpService) {
                        // Only the first page across all downloaders takes this branch, because
                        // the flag is a single field they share.
                        if (replaceQueue) {
                            replaceQueue = false;
                            upnpService.getAudioController().addItems(content.getItems());
                        } else {
                            upnpService.getAudioController().enqueueItems(content.getItems());
                        }
                    }

                    // Nothing is done at completion, since each page was already handed to the
                    // audio controller in onPartReady.
                    @Override
                    public void onDownloadComplete(MediaContentDirectory.MediaPage<?> content, UpnpManager upnpService) {
                    }
                });
            }
        }
    }

    /**
     * Set by registerFragment and cleared by unregisterFragment; onKeyDown uses it to collapse an
     * expanded player on BACK.
     */
    private FragmentNowPlaying nowPlayingFragment;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When no fragment is registered or it does not collapse, BACK goes to super.
            if (nowPlayingFragment != null) {
                handled = nowPlayingFragment.collapseIfExpanded();
            }
            if (!handled) {
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            // Other keys go to handleKeyEvent; if the service cannot be reached, the key gets the
            // default handling from super instead.
            try {
                handled = handleKeyEvent(keyCode, event);
            } catch (ServiceUreachableException e) {
                handled = super.onKeyDown(keyCode, event);
                e.printStackTrace();
            }
        }
        return handled;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) throws ServiceUreachableException {
        boolean handled = true;
        // BACK is consumed here, although onKeyDown handles BACK itself and never passes it in.
        // Without a manager, as between onPause and onResume, the key is reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (upnpManager == null) {
            return false;
        }

        // favorite is whether the manager's service is active; it only picks how showExpanded
        // opens the popup.
        boolean favorite = upnpManager.isServiceActive();
        int action = event.getAction();
        switch (keyCode) {
            //region Volume down
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // A held key sends repeated ACTION_DOWN events, so holding it keeps stepping the
                // volume.
                if (action == KeyEvent.ACTION_DOWN) {
                    handled = true;
                    initVolumeController();

                    Log.d(logTag, "Volume down");
                    showVolumeOverlay(favorite);
                    // The renderer moves by 0.05 of its volume range, while the popup moves by one
                    // of its own steps.
                    upnpManager.getAudioController().changeVolume(-0.05f);
                    volumeController.adjustVolume(-1);
                    volumeController.setActive(true);
                }
                break;
            //endregion
            //region Volume up
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    initVolumeController();
                    handled = true;
                    showVolumeOverlay(favorite);
                    upnpManager.getAudioController().changeVolume(+0.05f);
                    volumeController.adjustVolume(+1);
                    volumeController.setActive(true);
                }
                break;
            //endregion
            default:
                // Keys other than the two volume keys get the Activity's default handling.
                handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Created lazily by initVolumeController and reused afterwards; showVolumeOverlay needs it to
     * be created first.
     */
    VolumePopup volumeController;

    /**
     * Builds the popup once and routes its slider and mute changes to the renderer or to the
     * phone's audio streams.
     */
    public void initVolumeController() {
        if (volumeController == null) {
            volumeController = new VolumePopup(this);
            volumeController.setListener(new VolumePopup.VolumeListener() {

                @Override
                public void onVolumeChanged(int volumeType, float progress) {
                    // volumeType 0 is the renderer, 1 the music stream and 2 the ring stream, and
                    // progress is a fraction of each range. For example, with a music maximum of
                    // 15 and progress 0.5, the stream is set to (int) 7.5 = 7.
                    switch (volumeType) {
                        case 0:
                            ActivitySimplePlayer.this.upnpManager.getAudioController().setVolume(progress);
                            break;
                        case 1:

                            int maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            // Flags 0 change the stream without showing the system volume UI.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxMusicVolume * progress), 0);

                            break;
                        case 2:
                            int maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                            audioManager.setStreamVolume(AudioManager.STREAM_RING, (int) (maxRingVolume * progress), 0);

                            break;
                    }
                }

                @Override
                public void onMuteChanged(int volumeType, boolean mute) {
                    switch (volumeType) {
                        case 0:
                            // After unmuting, the renderer's current level is read back so the
                            // slider matches it.
                            ActivitySimplePlayer.this.upnpManager.getAudioController().setMute(mute);
                            if (!mute) {
                                ActivitySimplePlayer.this.upnpManager.getAudioController().requestVolume(new ValueCallback() {

                                    @Override
                                    public void onValue(Object data) {
                                        onVolume((Integer) data);
                                    }

                                    public void onVolume(Integer data) {
                                        // The integer level is divided by getMaxVolume to give the
                                        // slider fraction, so a level of 30 out of 100 gives 0.3.
                                        ActivitySimplePlayer.this.volumeController.setVolume(0, (float) data * 1f / (float) (ActivitySimplePlayer.this.upnpManager.getAudioController().getMaxVolume()));
                                    }
                                });
                            }

                            break;
                        case 1:
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
                            if (!mute) {
                                ActivitySimplePlayer.this.volumeController.setVolume(1, (float) (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) * 1f / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                            }

                            break;
                        case 2:
                            // The ring type mutes through the ringer mode rather than by muting
                            // the stream: silent for mute, normal otherwise.
                            if (mute) {
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            } else {
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                ActivitySimplePlayer.this.volumeController.setVolume(2, (float) (audioManager.getStreamVolume(AudioManager.STREAM_RING)) * 1f / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
                            }

                            break;
                    }

                }

            });
        }
    }

    /**
     * Fills and expands the popup only when it is neither showing nor pinned. Pinning before the
     * asynchronous volume request makes further key presses skip this until the popup is showing
     * or unpinned.
     */
    public void showVolumeOverlay(final boolean favorite) {
        if (!volumeController.isShowing() && !volumeController.isPinned()) {
            volumeController.setPinned(true);
            upnpManager.getAudioController().requestVolume(new ValueCallback() {
                @Override
                public void onValue(Object data) {
                    onVolume((Integer) data);
                }

                public void onVolume(Integer data) {
                    // With no current device, getName throws; the exception is logged and the
                    // levels below are still set.
                    try {
                        volumeController.setDeviceName(upnpManager.getListeners().getCurrentDevice().getName());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Each level becomes a fraction of its own maximum; slot 0 is the renderer, 2
                    // the ring stream and 1 the music stream.
                    volumeController.setVolume(0, (float) data * 1f / (float) (upnpManager.getAudioController().getMaxVolume()));
                    volumeController.setVolume(2, (float) (audioManager.getStreamVolume(AudioManager.STREAM_RING)) * 1f / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
                    volumeController.setVolume(1, (float) (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) * 1f / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    volumeController.showExpanded(favorite);

                }
            });

        }
    }

    /**
     * Non-null while a renderer choice is pending. onDeviceSelected and onPause set it back to
     * null, and the null checks keep a second dialog from being created.
     */
    DialogFragment deviceDialog;

    public void showDeviceDialog() {
        if (deviceDialog == null) {
            deviceDialog = (DialogFragment) DeviceListFragment2.newInstanceWithTitle(getString(R.string.device_dialog_title_lost));

            // Showing a fragment after onSaveInstanceState would throw. The dialog is still kept
            // in that case, and onResume shows it.
            if (!instanceStateSaved) {
                try {
                    deviceDialog.show(getSupportFragmentManager(), "DeviceChoose");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * True from onSaveInstanceState until the next onStart, onResume or onRestoreInstanceState.
     */
    boolean instanceStateSaved = false;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        instanceStateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        instanceStateSaved = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared PurchaseHelper, fetched with the same string that onActivityResult
        // and onDeviceStatus pass.
        PurchaseHelper.getInstance("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAr0hh6tjLGoqgStnXufZIslQiaUMGcZCXNAxc1lBNdwrZrHZ+ZH4NinbR9CNPgDKHb/MKXDfbBBCsZv41ma0aH99Wky1Q0QjvD+OHR1+2DjKBye41FNxprogN4eQWAl4jO6i29IbQXpgTe+CL6qSM+cjj3LMTCycnLGRJurifk0vR1B5GOxK9dxS7m6aImth7VWK/8xS682VLksy2lNpp8bbxWuiUSVhbPAXcYNiEVN0IVUzhGt/BfRFd3yI1lHtNPpyLPRf6z5h7pZEuAvbNiw2GqQDZuS1QL5wmRJYCysDHomwBvUFNx8dphpGZ7hp1XSFM8DJNmKcmEM0t6bUrqQIDAQAB").dispose();
        unregisterReceiver(closeReceiver);
        // Any manager created since onPause, for example by getUpnpHost, is destroyed here.
        if (upnpManager != null) {
            upnpManager.destroy(this);
            upnpManager = null;
        }
    }


    @Override
    public UpnpManager getUpnpHost() {
        if (upnpManager == null) {
            upnpManager = new UpnpManager(this, NServiceUpnp.class, upnpListener);
            upnpManager.getListeners().addDeviceSelectionListener(rendererListener);
        }
        return upnpManager;
    }

    /**
     * A null selection means the renderer was lost, so the device dialog is created and shown
     * again.
     */
    private UpnpManager.DeviceSelectionListener rendererListener = new UpnpManager.DeviceSelectionListener() {

        @Override
        public void onDeviceSelected(UpnpManager serviceClientBase, DeviceInfo info) {
            if (info == null) {
                Log.d(logTag, "On renderer changed");
                showDeviceDialog();
            }
        }
    };

    @Override
    public void registerFragment(FragmentNowPlaying fragmentNowPlaying) {
        this.nowPlayingFragment = fragmentNowPlaying;
    }

    @Override
    public void unregisterFragment(FragmentNowPlaying fragmentNowPlaying) {
        // Only the registered fragment can clear itself, so a late unregister from an old fragment
        // does not drop a newer one.
        if (this.nowPlayingFragment == fragmentNowPlaying && fragmentNowPlaying != null) {
            this.nowPlayingFragment = null;
        }
    }

    @Override
    public void onDeviceSelected(DeviceInfo info) {
        // Closing the dialog without a device finishes the player; a chosen device is selected and
        // then the pending intent is played.
        if (info == null) {
            finish();
        } else {
            upnpManager.getListeners().selectDevice(info, false);
            playIntent(getIntent());
        }
        // Cleared in both cases so that a later loss of the renderer can create a new dialog.
        deviceDialog = null;
    }


    @Override
    public void onDeviceDeselected(DeviceInfo info) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to PurchaseHelper so it can finish a purchase flow that
        // this activity started.
        PurchaseHelper.getInstance("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAr0hh6tjLGoqgStnXufZIslQiaUMGcZCXNAxc1lBNdwrZrHZ+ZH4NinbR9CNPgDKHb/MKXDfbBBCsZv41ma0aH99Wky1Q0QjvD+OHR1+2DjKBye41FNxprogN4eQWAl4jO6i29IbQXpgTe+CL6qSM+cjj3LMTCycnLGRJurifk0vR1B5GOxK9dxS7m6aImth7VWK/8xS682VLksy2lNpp8bbxWuiUSVhbPAXcYNiEVN0IVUzhGt/BfRFd3yI1lHtNPpyLPRf6z5h7pZEuAvbNiw2GqQDZuS1QL5wmRJYCysDHomwBvUFNx8dphpGZ7hp1XSFM8DJNmKcmEM0t6bUrqQIDAQAB").handleActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDeviceStatus(String sku, BillingClient.OnPurchaseFinishedListener listener) {
        // Starts a purchase of sku from this activity, and the result is reported to listener.
        PurchaseHelper.getInstance("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAr0hh6tjLGoqgStnXufZIslQiaUMGcZCXNAxc1lBNdwrZrHZ+ZH4NinbR9CNPgDKHb/MKXDfbBBCsZv41ma0aH99Wky1Q0QjvD+OHR1+2DjKBye41FNxprogN4eQWAl4jO6i29IbQXpgTe+CL6qSM+cjj3LMTCycnLGRJurifk0vR1B5GOxK9dxS7m6aImth7VWK/8xS682VLksy2lNpp8bbxWuiUSVhbPAXcYNiEVN0IVUzhGt/BfRFd3yI1lHtNPpyLPRf6z5h7pZEuAvbNiw2GqQDZuS1QL5wmRJYCysDHomwBvUFNx8dphpGZ7hp1XSFM8DJNmKcmEM0t6bUrqQIDAQAB").purchase(this, sku, listener);
    }
}
