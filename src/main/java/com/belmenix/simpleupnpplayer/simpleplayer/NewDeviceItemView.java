/*
 * Inflates album_item into a frame and fills it from a DeviceInfo. Both constructors inflate the
 * same views and hide the select handle; the DeviceInfo constructor then binds at once through
 * bindDevice, which sets both text lines and picks a cover image.
 */
package com.belmenix.simpleupnpplayer.simpleplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belmenix.common.AutoImageView;
import com.belmenix.simpleupnpplayer.R;
import com.lanrario.DeviceInfo;

import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Row that shows a DeviceInfo in the album_item layout. getName goes to the album line,
 * getManufacturer goes to the artist line, and the select handle is hidden.
 */
public class NewDeviceItemView extends FrameLayout {

    private AutoImageView coverImage;
    private TextView artistView;
    private TextView albumView;
    private String artistName;
    private String albumName;
    private View selectHandle;

    public NewDeviceItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflated with a null parent, so the root's layout attributes are dropped and addView
        // gives it default frame params.
        View content = LayoutInflater.from(getContext()).inflate(R.layout.album_item, null);
        selectHandle = content.findViewById(R.id.select_handle);
        selectHandle.setVisibility(GONE);
        coverImage = (AutoImageView) content.findViewById(R.id.aiv_cover);
        artistView = (TextView) content.findViewById(R.id.tv_artist_name);
        albumView = (TextView) content.findViewById(R.id.tv_album_name);
        addView(content);
    }

    public NewDeviceItemView(Context context, DeviceInfo album) {
        super(context);
        View content = LayoutInflater.from(getContext()).inflate(R.layout.album_item, null);
        selectHandle = content.findViewById(R.id.select_handle);
        selectHandle.setVisibility(GONE);
        coverImage = (AutoImageView) content.findViewById(R.id.aiv_cover);
        artistView = (TextView) content.findViewById(R.id.tv_artist_name);
        albumView = (TextView) content.findViewById(R.id.tv_album_name);
        addView(content);
        bindDevice(album);
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
        this.artistView.setText(artistName);
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
        this.albumView.setText(albumName);
    }

    /**
     * info must not be null, because its getters are called directly.
     */
    public void bindDevice(DeviceInfo info) {
        setAlbumName(info.getName());
        setArtistName(info.getManufacturer());
        String icon = null;
        Object tag = info.getTag();
        // Only a RemoteDevice tag supplies icons; its first icon URI is resolved against the
        // device with normalizeURI.
        if (tag instanceof RemoteDevice) {
            RemoteDevice device = (RemoteDevice) tag;
            if (device.getIcons().length > 0) {
                icon = device.normalizeURI(device.getIcons()[0].getUri()).toString();
            }
        }
        if (icon != null) {
            coverImage.setImageUrl(icon);
        } else {
            // A device with no icons, or whose tag is not a RemoteDevice, gets a fixed drawable.
            coverImage.setImageResource(R.drawable.abs__ab_solid_dark_holo);
        }
    }
}
