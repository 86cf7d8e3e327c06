/*
 * Shows a volume panel as a CustomToast with three sliders, each paired with a toggle icon. The
 * channels are remote (0, musicSeek), local (1, localMusicSeek) and system (2, ringSeek). User
 * drags report volume fractions to the VolumeListener through updateIcons, throttled while the
 * slider moves and sent once more on release. Toggling an icon reports a mute and zeroes that
 * slider. setVolume and adjustVolume apply outside values without reaching the listener, because
 * their setProgress calls are not user changes. The panel opens collapsed, the more button reveals
 * the extra rows, and touches or progress changes keep it visible.
 */
package com.lanrario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belmenix.upnp.commons.ui.SuperToggleButton;

public class VolumePopup extends CustomToast {
    SeekBar ringSeek;
    SeekBar musicSeek;
    SeekBar localMusicSeek;

    /**
     * Both rows are hidden whenever the panel is shown and revealed by the more button. The local
     * row is revealed only outside remote mode.
     */
    RelativeLayout localDeviceControl;
    RelativeLayout systemControl;

    VolumeListener listener;

    SuperToggleButton remoteVolumeIcon;
    SuperToggleButton systemVolumeIcon;
    SuperToggleButton localVolumeIcon;
    TextView deviceNameView;
    /**
     * Set only by showExpanded. While it is true, the more button leaves the local device row
     * hidden.
     */
    private boolean remoteMode = false;
    /**
     * showExpanded works only while this is true and then clears it, so each setPinned(true)
     * allows one showExpanded.
     */
    private boolean pinned = false;
    ImageButton moreButton;
    SuperToggleButton.OnToggleListener volumeChangeListener;

    public VolumePopup(Context context) {
        super(context);

        // The container supplies layout parameters without attaching. setToastView places the
        // view.
        LinearLayout toast = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.toast_volume, getContainer(), false);
        setToastView(toast);

        localDeviceControl = (RelativeLayout) toast.findViewById(R.id.local_device_control);
        systemControl = (RelativeLayout) toast.findViewById(R.id.system_control);

        toast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keepAlive(true);
            }
        });
        // Any touch on the panel background extends its display, and the touch is consumed.
        toast.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                keepAlive(true);
                return true;
            }
        });
        moreButton = (ImageButton) toast.findViewById(R.id.more_button);

        // Hides itself and reveals the system row every time, and the local row only when not in
        // remote mode.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreButton.setVisibility(View.GONE);
                if (!remoteMode)
                localDeviceControl.setVisibility(View.VISIBLE);
                systemControl.setVisibility(View.VISIBLE);
                keepAlive(true);
            }
        });

        ringSeek = (SeekBar) toast.findViewById(R.id.ring_seek);
        musicSeek = (SeekBar) toast.findViewById(R.id.music_seek);
        localMusicSeek = (SeekBar) toast.findViewById(R.id.local_music_seek);

        remoteVolumeIcon = (SuperToggleButton) toast.findViewById(R.id.volume_icon_remote);
        systemVolumeIcon = (SuperToggleButton) toast.findViewById(R.id.volume_icon_system);
        localVolumeIcon = (SuperToggleButton) toast.findViewById(R.id.volume_icon_local);

        deviceNameView = (TextView) toast.findViewById(R.id.remote_device_name);

        // While dragging, a value is reported only after it has moved more than a tenth of the
        // range since the last report, and more than 700 ms have passed. With max 100 and a last
        // report at 40, 52 reports 0.52 but 48 does not. Programmatic changes report nothing but
        // still call keepAlive.
        localMusicSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int lastProgress;
            long lastUpdate = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
                long ts = System.currentTimeMillis();
                if (isTouch) {
                    double diff = Math.abs(lastProgress - progress)*1.0 / seekBar.getMax();
                    if (diff > 0.1 && (ts - lastUpdate) > 700) {
                        lastUpdate = ts;
                        lastProgress = progress;
                        updateIcons(1, progress*1.0f/seekBar.getMax());
                    }
                }
                keepAlive(true);
            }

            // Resets the throttle baseline to the value where the drag starts.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastProgress = seekBar.getProgress();
            }

            // Always reports the final value on release, even if throttling skipped it.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateIcons(1, seekBar.getProgress()*1.0f/seekBar.getMax());
            }
        });

        // Same throttling as the local slider, for the system channel 2.
        ringSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int lastProgress;
            long lastUpdate = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
                long ts = System.currentTimeMillis();
                if (isTouch) {
                    double diff = Math.abs(lastProgress - progress)*1.0 / seekBar.getMax();
                    if (diff > 0.1 && (ts - lastUpdate) > 700) {
                        lastUpdate = ts;
                        lastProgress = progress;
                        updateIcons(2, progress*1.0f/seekBar.getMax());
                    }
                }
                keepAlive(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateIcons(2, seekBar.getProgress()*1.0f/seekBar.getMax());
            }
        });

        // Same throttling, for the remote channel 0.
        musicSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int lastProgress;
            long lastUpdate = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {

                long ts = System.currentTimeMillis();
                if (isTouch) {
                    double diff = Math.abs(lastProgress - progress)*1.0 / seekBar.getMax();
                    if (diff > 0.1 && (ts - lastUpdate) > 700) {
                        lastUpdate = ts;
                        lastProgress = progress;
                        updateIcons(0, progress*1.0f/seekBar.getMax());
                    }

                }
                keepAlive(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateIcons(0, seekBar.getProgress()*1.0f/seekBar.getMax());
            }
        });

        // Toggle state 1 means muted and 0 unmuted; any other state counts as unmuted. On mute,
        // that slider drops to 0. Because this setProgress is not a user change, only the mute is
        // reported, not a volume.
        volumeChangeListener = new SuperToggleButton.OnToggleListener() {
            @Override
            public void onToggle(SuperToggleButton toggle, int state) {
                boolean muted = false;
                if (state == 1) {
                    muted = true;
                } else if (state == 0)
                    muted = false;
                if (toggle == remoteVolumeIcon) {
                    notifyVolumeChanged(0,muted);
                   if (muted) {
                       musicSeek.setProgress(0);
                   }
                } else if (toggle == systemVolumeIcon) {
                    notifyVolumeChanged(2,muted);
                    if (muted) {
                        ringSeek.setProgress(0);
                    }
                } else if (toggle == localVolumeIcon) {
                    notifyVolumeChanged(1,muted);
                    if (muted) {
                        localMusicSeek.setProgress(0);
                    }
                }
            }
        };

        remoteVolumeIcon.setOnToggleListener(volumeChangeListener);
        systemVolumeIcon.setOnToggleListener(volumeChangeListener);
        localVolumeIcon.setOnToggleListener(volumeChangeListener);
    }

    /**
     * Always opens collapsed: more button shown, extra rows hidden. The duration is set to 100
     * before showing.
     */
    @Override
    public void showToast() {

        moreButton.setVisibility(View.VISIBLE);
        localDeviceControl.setVisibility(View.GONE);
        systemControl.setVisibility(View.GONE);
        setDuration(100);
        super.showToast();
    }

    /**
     * Acts only while pinned and consumes the pin. It opens the same collapsed layout as showToast
     * but leaves the duration unchanged. In remote mode it replaces the device name with the
     * my_device string.
     */
    public void showExpanded(boolean remote) {
        if (isPinned()) {
            this.remoteMode = remote;
            if (remote) {
                deviceNameView.setText(deviceNameView.getContext().getString(R.string.my_device));
            }
            moreButton.setVisibility(View.VISIBLE);
            localDeviceControl.setVisibility(View.GONE);
            systemControl.setVisibility(View.GONE);
            super.showToast();
            setPinned(false);
        }
    }

    /**
     * Reports the fraction to the listener, then sets the channel's icon to 0 above zero and to 1
     * at zero. Any channel other than 0, 1 or 2 is still reported but changes no icon.
     */
    private void updateIcons(int i, float v) {
        if (listener != null)
            listener.onVolumeChanged(i, v);
        switch (i) {
            case 0:
                if (v > 0)
                    remoteVolumeIcon.setState(0, false);
                else
                    remoteVolumeIcon.setState(1, false);
                break;
            case 1:
                if (v > 0)
                    localVolumeIcon.setState(0, false);
                else
                    localVolumeIcon.setState(1, false);
                break;
            case 2:
                if (v > 0)
                    systemVolumeIcon.setState(0, false);
                else
                    systemVolumeIcon.setState(1, false);
                break;
            default:
                break;
        }
    }

    private void notifyVolumeChanged(int what, boolean muted) {
        if (listener != null)
            listener.onMuteChanged(what, muted);
    }

    public void setListener(VolumeListener listener) {
        this.listener = listener;
    }

    /**
     * Channels are 0 remote, 1 local and 2 system. Volume values are fractions of the slider's
     * maximum, from 0 to 1.
     */
    public interface VolumeListener {
        void onMuteChanged(int i, boolean muted);
        void onVolumeChanged(int what, float val);
    }


    /**
     * Moves the remote slider by val raw progress steps and does not notify the listener. The icon
     * follows the unclamped sum: from 3 with val -5, the sum is -2, the slider clamps to 0 and the
     * icon becomes state 1.
     */
    public void adjustVolume(int val) {
        int progress = musicSeek.getProgress();
        musicSeek.setProgress(progress+val);
        if (progress+val > 0)
            remoteVolumeIcon.setState(0, false);
        else remoteVolumeIcon.setState(1, false);
    }

    /**
     * The slider gets the fraction times its maximum, truncated. With max 15 and val 0.5, progress
     * becomes 7. No listener call results.
     */
    public void setVolume(int what, float val) {
        switch (what) {
            case 0:
                int max = musicSeek.getMax();
                musicSeek.setProgress((int) (max*val));
                if (val > 0)
                    remoteVolumeIcon.setState(0, false);
                else
                    remoteVolumeIcon.setState(1,false);
                break;
            case 1:
                max = localMusicSeek.getMax();
                localMusicSeek.setProgress((int) (max * val));
                if (val > 0)
                    localVolumeIcon.setState(0, false);
                else
                    localVolumeIcon.setState(1, false);
                break;
            case 2:
                max = ringSeek.getMax();
                ringSeek.setProgress((int) (max * val));
                if (val > 0)
                    systemVolumeIcon.setState(0, false);
                else
                    systemVolumeIcon.setState(1, false);
                break;
            default:
                break;
        }
    }

    public void setDeviceName(String name) {
        deviceNameView.setText(name);
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean b) {
        pinned = b;
    }
}
