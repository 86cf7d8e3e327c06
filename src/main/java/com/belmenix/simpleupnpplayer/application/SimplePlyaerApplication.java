/*
 * At process start, after the base application setup, binds the music queue manager's service with
 * the application context and gives the track repository a new ItemRegistry as its library
 * interface.
 */
package com.belmenix.simpleupnpplayer.application;

import com.belmenix.upnp.BaseApplication;
import com.lanrario.TrackRepository;
import com.lanrario.MusicQueueManager;
import com.lanrario.ItemRegistry;

public class SimplePlyaerApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        MusicQueueManager.getInstance().bindService(getApplicationContext());
        TrackRepository.getInstance().setLibraryInterface(new ItemRegistry());
    }
}
