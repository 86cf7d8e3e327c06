/*
 * Shows open source license notices in a list. onCreate sets the action bar logo when a bar
 * exists, inflates the layout, fills the licenses list and only then binds an adapter backed by
 * that same list, so every entry is present at the first layout. Each row shows a heading, one or
 * more library names separated by newlines, and a WebView that loads a license page bundled in the
 * app's assets.
 */
package com.belmenix.simpleupnpplayer.application;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.belmenix.simpleupnpplayer.R;

import java.util.LinkedList;

/**
 * Activity with open source license informations
 */

public class ActivityLicenses    extends SherlockActivity{

    /**
     * Shared with LicenseAdapter, which is built on this list; anything added here shows up as a
     * row.
     */
    public LinkedList<LicenseEntry> licenses = new LinkedList<LicenseEntry>();

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate( savedInstanceState );
        final ActionBar actionBar = getSupportActionBar();
        if ((actionBar != null )) {
            actionBar.setLogo(R.drawable.icon_white);
        }
        setContentView(R.layout.activity_license);
        // Must run before the adapter is set; calling it again would append a second copy of every
        // entry.
        addLicenses();

        ListView list = (ListView)findViewById(R.id.licese_listview);
        list.setAdapter(new LicenseAdapter(this));

    }

    public  void addLicenses(){
        licenses.add(new LicenseEntry("Notices for:", "SwitchCompatLibrary", "file:///android_asset/licenses/SwitchCompatLibrary.html"));
        licenses.add(new LicenseEntry("Notices for:", "SwipeListView", "file:///android_asset/licenses/SwipeListView.html"));
        licenses.add(new LicenseEntry("Notices for:", "gson-2.2.4", "file:///android_asset/licenses/gson.html"));
        licenses.add(new LicenseEntry("Notices for:", "PopupMenu", "file:///android_asset/licenses/PopupMenu.html"));
        // Several libraries that share one notice are joined with newlines, so each name appears
        // on its own line in the library TextView.
        licenses.add(new LicenseEntry("Notices for:", "jetty-continuation-8.0.1\n" +
                "jetty-server-9.0.1\n" +
                "jetty-io-8.0.1\n" +
                "jetty-util-8.0.1\n" +
                "servlet-api-3.0.2", "file:///android_asset/licenses/jetty-continuation.html"));
        licenses.add(new LicenseEntry("Notices for:", "Cling", "file:///android_asset/licenses/PopupMenu.html"));
        licenses.add(new LicenseEntry("Notices for:", "SuperToast\n" +
                "SlidingUpPanel\n" +
                "SlidingMenu\n" +
                "SherlockActionbar\n" +
                "NineOldAndroid\n" +
                "DragSortListView\n" +
                "GlowpadView", "file:///android_asset/licenses/Apache2.html"));
    }

    /**
     * One row's data: heading text, library names and the asset URL of the license page.
     */
    public class LicenseEntry{
        String title;
        String library;
        String licenseUrl;
        public LicenseEntry(String title, String library, String licenseUrl){
            this.title = title;
            this.library = library;
            this.licenseUrl = licenseUrl;
        }
    }

    public class LicenseAdapter extends ArrayAdapter<LicenseEntry>{

        public LicenseAdapter(Context context){
            // The layout id given to the superclass only matters to its default getView; this
            // override inflates the same layout itself.
            super(context, R.layout.view_licensce_item, licenses);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View holder pattern: the child lookups run once per inflated row, and recycled rows
            // reuse the holder stored in the tag.
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_licensce_item, null);
                LicenseViewHolder holder = new LicenseViewHolder();
                holder.headerView = (TextView)convertView.findViewById(R.id.text_header);
                holder.libraryView = (TextView)convertView.findViewById(R.id.text_library);
                holder.licenseView = (WebView)convertView.findViewById(R.id.text_license);
                convertView.setTag(holder);
            }

            LicenseViewHolder holder = (LicenseViewHolder)convertView.getTag();
            LicenseEntry item = getItem(position);
            holder.headerView.setText(item.title);
            holder.libraryView.setText(item.library);
            // The URL is loaded on every bind, because a recycled row may previously have shown a
            // different entry's page.
            holder.licenseView.loadUrl(item.licenseUrl);

            return convertView;
        }
    }

    /**
     * Static so it keeps no reference to the activity.
     */
    public static class LicenseViewHolder{
        TextView headerView;
        TextView libraryView;
        WebView licenseView;
    }
}
