/*
 * Holds the binder of a bound audio service. The ServiceConnection casts the binder to
 * AudioBinderMaster on connect and clears it on disconnect, notifying an optional callback each
 * time. Listener registration is passed to the binder and silently skipped while no service is
 * connected.
 */
package com.lanrario;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class AudioCommunicator {

    public interface ConnectionCallback {
        void onConnected();
        void onDisconnected();
    }

    public AudioBinderMaster player = null;
    private ConnectionCallback callback;

    public ServiceConnection connection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    Logger2.debug("@ AudioCommunicator", "Service connected to activity back-end");
                    if (binder == null) {
                        Logger2.error("@ AudioCommunicator", "Service connection interrupted!");
                    } else {
                        // The cast throws ClassCastException if the service returns a binder of
                        // another type.
                        player = (AudioBinderMaster) binder;
                        if(callback != null) callback.onConnected();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Logger2.debug("@ AudioCommunicator", "Service disconnected from activity back-end");
                    player = null;
                    if(callback != null) callback.onDisconnected();
                }
            };

    public void addListener(AudioStateListener listener) {
        // A listener added before the service connects is not kept and must be added again after
        // onConnected.
        if (player != null) {
            player.addListener(listener);
        }
    }

    public void removeListener(AudioStateListener listener) {
        if (player != null) {
            player.removeListener(listener);
        }
    }

    /**
     * Set this before binding to receive the first onConnected.
     */
    public void setCallback(ConnectionCallback callback) {
        this.callback = callback;
    }
}
