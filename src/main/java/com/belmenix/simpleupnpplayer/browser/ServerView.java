/*
 * Shows the devices reported through onDlnaListChanged as a non-scrolling list inside a container
 * sized to fit its rows. Each delivery replaces the adapter's contents, resizes the container and
 * then calls the ListChangedListener. Tapping a row passes its DeviceInfo to the
 * SelectionListener. Each row shows the name and manufacturer, and its icon and text colour depend
 * on the device type and on whether ProductCatalog reports the pro version. When it does not,
 * remote device icons are drawn through desaturate.
 */
package com.belmenix.simpleupnpplayer.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmenix.common.AutoImageView;
import com.belmenix.simpleupnpplayer.R;
import com.belmenix.simpleupnpplayer.launcher.HelpAdapter;
import com.belmenix.upnp.BaseApplication;
import com.belmenix.upnp.UpnpUtilities;
import com.belmenix.upnp.service.ServiceUpnp;
import com.lanrario.DeviceListFragment2;
import com.lanrario.ProductCatalog;
import com.lanrario.DeviceInfo;

import java.util.LinkedList;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Panel listing DeviceInfo entries pushed by the UPnP service. The container's height is set to
 * fit every row, so the list does not need to scroll.
 */
public class ServerView extends FrameLayout implements ServiceUpnp.DlnaListListener {

    /**
     * Field initializers run after the FrameLayout constructor, so getContext is usable here.
     * listView is looked up inside this inflated container.
     */
    View listContainer = LayoutInflater.from(getContext()).inflate(R.layout.fragment_server_list, null);
    private ListView listView = (ListView) listContainer.findViewById(R.id.listview);
    SelectionListener selectionListener;
    ListChangedListener listChangedListener;
    private DeviceAdapter deviceAdapter;
    
    public interface SelectionListener{
        public void onItemSelected(DeviceInfo item);
    }
    
    public interface ListChangedListener{
        public void onListChanged();
    }
    
    public ServerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        listView.setEmptyView(listContainer.findViewById(R.id.empty_view));
        deviceAdapter = new DeviceAdapter(getContext(), 1);
        listView.setAdapter(deviceAdapter);
        // Returning true for moves consumes them before the ListView can scroll. Down and up still
        // reach it, so item clicks keep working. The same listener is set in every constructor.
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceInfo item =deviceAdapter.getItem(position);
                notifyItemSelected(item);
            }
        });
        
        // WRAP_CONTENT is only the starting height. Once these params exist,
        // DeviceAdapter.notifyDataSetChanged replaces params.height.
        addView(listContainer,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }
    
    public void setListChangedListener(ListChangedListener listener){
        this.listChangedListener = listener;
    }
    
    public ServerView(Context context, AttributeSet attrs) {
        super(context,attrs);
        listView.setEmptyView(listContainer.findViewById(R.id.empty_view));
        deviceAdapter = new DeviceAdapter(getContext(), 1);
        listView.setAdapter(deviceAdapter);

        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	DeviceInfo item = deviceAdapter.getItem(position);
                notifyItemSelected(item);
            }
        });
        addView(listContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }
    
    public ServerView(Context context) {
        super(context);
        listView.setEmptyView(listContainer.findViewById(R.id.empty_view));
        deviceAdapter  = new DeviceAdapter(getContext(), 1);
        listView.setAdapter(deviceAdapter);

        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceInfo item = deviceAdapter.getItem(position);
                notifyItemSelected(item);
            }
        });
        addView(listContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }
    
    @Override
    public void onDlnaListChanged(LinkedList<DeviceInfo> detailsList) {
        // The entries are copied into the adapter's own list, so later changes to detailsList do
        // not appear until the next call. ArrayAdapter's clear and add also call
        // notifyDataSetChanged while notify-on-change is on, so the resize may run per item, and
        // the explicit call below settles the final count.
        deviceAdapter.clear();
        for (DeviceInfo deviceInfo : detailsList) {
            deviceAdapter.add(deviceInfo);
        }
        deviceAdapter.notifyDataSetChanged();
        if (listChangedListener!=null){
            listChangedListener.onListChanged();
        }
    }
    
    /**
     * Does nothing when no SelectionListener has been set.
     */
    public void notifyItemSelected(DeviceInfo item){
        if (selectionListener!=null){
            selectionListener.onItemSelected(item);
        }
    }
    
    public void setSelectionListener(SelectionListener listener){
        this.selectionListener = listener;
    }
    
    public class DeviceAdapter extends ArrayAdapter<DeviceInfo>
    {
        public DeviceAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A given convertView is reused together with its ViewHolder tag. New rows are
            // inflated without a parent.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.renderer_device_item_external, null);
                DeviceListFragment2.ViewHolder holder = new DeviceListFragment2.ViewHolder();
                holder.iconView = (AutoImageView) v.findViewById(R.id.device_ico);
                holder.nameText = (TextView) v.findViewById(R.id.device_text);
                v.setTag(holder);
            }
         
            DeviceInfo item = getItem(position);
            DeviceListFragment2.ViewHolder holder = (DeviceListFragment2.ViewHolder) v.getTag();
            holder.nameText.setText(item.getName()+" "+item.getManufacturer());
            holder.iconView.setImageUrl("");
            // The icon is reset to the default drawable before anything else, since a recycled row
            // may still show the previous device's icon.
            holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_upnp));
            // When ProductCatalog does not report pro, the name is drawn in disable_gray;
            // otherwise it is drawn in gray.
            if(!ProductCatalog.getInstance().isPro()){
                holder.nameText.setTextColor(getResources().getColor(R.color.disable_gray));
            } else {
                holder.nameText.setTextColor(getResources().getColor(R.color.gray));
            }
            if(item.getTag() instanceof Device) {
                Device device = (Device)item.getTag();

                if (device instanceof RemoteDevice) {
                    String url = UpnpUtilities.getDeviceIconUrl((RemoteDevice)device);
                    // The transform returns a greyscale copy of the loaded bitmap when not pro.
                    // getUrl returns one of two fixed strings chosen by the same check.
                    holder.iconView.loadImage(url, new AutoImageView.ImageRequest() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            if (!ProductCatalog.getInstance().isPro()){
                                return desaturate(source);
                            }
                            return source;
                        }
                        
                        @Override
                        public String getUrl() {
                            if (!ProductCatalog.getInstance().isPro()){
                                return "szyszka";
                            }
                            return "winogrono";
                        }
                    });
                } else {
                    // A Device that is not a RemoteDevice gets the launcher icon. An entry whose
                    // tag is not a Device gets the media-route icon in the else branch below.
                    holder.iconView.setImageUrl("");
                    holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
                }
            }
            else {
                holder.iconView.setImageUrl("");
                holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.mr_ic_media_route_off_holo_dark));
            }
            return v;
        }
        
        @Override
        public void notifyDataSetChanged() {
            // Height is the row count times 48dp, with an empty list counted as one row so the
            // empty view keeps its space. For example, if 48dp converts to 96 pixels, 3 devices
            // give 288 pixels and 0 devices give 96. Resizing is skipped until listContainer has
            // layout params, which it gets from addView in the constructors.
            super.notifyDataSetChanged();
            if (listContainer.getLayoutParams() != null) {
                ViewGroup.LayoutParams params = listContainer.getLayoutParams();
                int items = getCount();
                items = items == 0 ? 1 : items;
                float itemheight = HelpAdapter.dpToPx(BaseApplication.getAppContext(), 48);
                int height = (int) ((items) * itemheight);
                params.height = height;
                listContainer.setLayoutParams(params);
            }
        }
    }    
    /**
     * Draws the source into a new ARGB_8888 bitmap of the same size through a colour matrix with
     * saturation 0. The result is a greyscale copy, and the source bitmap is not modified.
     */
    public Bitmap desaturate(Bitmap bmp)
    {
        int w = bmp.getWidth(), h = bmp.getHeight();
        Bitmap newBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
         
        Canvas c = new Canvas(newBmp);
        Paint p = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
        p.setColorFilter(cf);
        c.drawBitmap(bmp, 0, 0, p);
        return newBmp;
    }
}
