/*
 * Steps through a list of image ids on a Timer, showing each one through the UpnpManager's audio
 * controller and reporting the new index to a Listener on the Handler's thread. setItems loads the
 * ids and a start index, start schedules a SlideTask every periodMs (10 s by default), pause
 * cancels the timer, and setPosition jumps at once. Selecting a device through the UpnpManager
 * calls release, which stops the timer and destroys that manager.
 */
package com.lanrario;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.belmenix.upnp.BaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SlideshowController {
	private ArrayList<Long> itemIds = new ArrayList<Long>();
    private String logTag = "n7.SlideshowController";
    private Listener listener;
    private int periodMs = 10000;
    private Timer timer;
    private UpnpManager upnpManager;
    private int currentIndex = 0;
    private boolean running = false;
    private Handler handler = new Handler();

    public interface Listener {
        void onStopped();
        void onPositionChanged(int currentIndex);
    }

    public SlideshowController(UpnpManager root, Context context) {
        upnpManager = new UpnpManager(context, root, new UpnpManager.ConnectionCallback() {
            @Override
            public void onReady() {
            	Log.d(logTag, "UpnpManager connected");
            	upnpManager.getListeners().addDeviceSelectionListener(new UpnpManager.DeviceSelectionListener() {
					@Override
					public void onDeviceSelected(UpnpManager upm, DeviceInfo info) {
						release();
					}
				});
            }
        });
        // This first timer has no task; start cancels it and creates its own.
        timer = new Timer();
    }

    public void release() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        running = false;
        if (listener != null) {
            listener.onStopped();
        }
        upnpManager.destroy(BaseApplication.getAppContext());
    }


    public void setPeriod(int period) {
        periodMs = period;
        Log.d(logTag, "Change period time " + period);
        // Cancelling the task and clearing running first makes pause skip its own cancel; start
        // then builds a new timer and task with the new period.
        if (task != null) {
            task.cancel();
            running = false;
        }
        pause();
        start();
    }

    public boolean isRunning() {

        return running;
    }

    public void start() {
        if (!running) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            timer = new Timer();
            task = new SlideTask();
            // The first slide is shown one full period after start, not at once.
            timer.schedule(task, periodMs, periodMs);
            running = true;

        }
    }

    public void pause() {
        if (running && timer != null) {
            timer.cancel();
            timer.purge();
            running = false;
        }
    }

    /**
     * Copies the ids, so later changes to the caller's list do not affect the slideshow.
     */
    public synchronized void setItems(List<Long> ids, int startPosition) {
    	currentIndex = startPosition;
        itemIds.clear();
        for (Long id : ids) {
            itemIds.add(id);
        }
    }

    public void notifyIndexChanged(final int index) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPositionChanged(index);
                }
            });
        }


    }

    private SlideTask task = null;

    class SlideTask extends TimerTask {
        private boolean skipNext = false;
        @Override
        public void run() {
            synchronized (SlideshowController.this) {
            if (skipNext) {
                skipNext = false;
                currentIndex++;
                if (currentIndex >= itemIds.size()) {
                    currentIndex = 0;
                }
                return;
            }
            if (itemIds.isEmpty()) {
                return;
            }
            // The index can lie past the end after setItems or setPosition with a larger value, or
            // after the last slide; in that case it wraps to 0.
            if (currentIndex >= itemIds.size()) {
                currentIndex = 0;
            }
            upnpManager.getAudioController().showImageById(itemIds.get(currentIndex));
            notifyIndexChanged(currentIndex);
            // currentIndex is below size here, so it always increments: with 3 items, showing
            // index 2 sets it to 3, and the next run wraps that to 0.
            if (currentIndex < itemIds.size()) {
                currentIndex++;
            } else {
                currentIndex = 0;
            }
            }
        }
        /**
         * Not synchronized itself; setPosition calls it while holding the controller's monitor.
         * With an empty item list, itemIds.get(0) throws IndexOutOfBoundsException.
         */
        public void jumpTo(int index) {
        	currentIndex = index;
            if (currentIndex >= itemIds.size()) {
                currentIndex = 0;
            }
            upnpManager.getAudioController().showImageById(itemIds.get(currentIndex));
            notifyIndexChanged(currentIndex);
        }
    }

    public synchronized void setPosition(int position) {
        Log.d(logTag, "Position changed");
        this.currentIndex = position;
        // If no task exists because start was never called, only the index is stored, and the
        // first run shows that slide.
        if (task != null) {
        	task.jumpTo(position);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
