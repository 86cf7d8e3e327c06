/*
 * Shows a dialog listing the apps that can view a given uri and mime type, and starts the one the
 * user picks. start() packs the uri and mime type into intent extras. onCreate reads them back,
 * queryTargets finds the matching activities, and bakeTargets turns each one into a ShareTarget
 * whose explicit intent carries the uri. The labels and targets lists are built in the same order,
 * so a clicked row position indexes targets directly. Picking a row or pressing cancel finishes
 * the activity.
 */
package com.belmenix.upnp.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrario.R;

import java.util.LinkedList;
import java.util.List;

public class ShareActivity extends Activity {

	public static class ShareTarget {
		String label;
		Drawable icon;
		String packageName;
		/**
		 * Intent to start target activity using uri cached in the activity
		 */
		Intent intent;
	}

	/**
	 * Uri uri, String mimetype
	 */
	private String uri;
	private String mimeType;
	private LinkedList<String> labels;

	/**
	 * Store information about available targets
	 */
	LinkedList<ShareTarget> targets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_layout);

		// Both extras are put only by start(); launching without extras leaves getExtras() null
		// and fails here.
		uri = getIntent().getExtras().getString("arg_uri");
		mimeType = getIntent().getExtras().getString("arg_mime");

		targets = queryTargets(Intent.ACTION_VIEW, Uri.parse(uri), mimeType);

		// Labels only set the adapter's row count; getView reads each row's label and icon from
		// targets at the same position.
		labels = new LinkedList<String>();
		for (ShareTarget target : targets) {
			labels.add(target.label);
		}

		ShareAdapter dialogAdapter= new ShareAdapter(this, labels, targets);

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(dialogAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight onto targets because labels were filled in targets
				// order.
				launchTarget(position);
				finish();
			}
		});

		// cancel dialog when cancel button pressed
		Button cancelButton = (Button) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The index must lie between 0 and targets.size() - 1.
	 */
	public void launchTarget(int which) {
		startActivity(targets.get(which).intent);
	}

	// launch share dialog
	public static void start(Context c, String uri, String mime, boolean newTask) {
		Intent intent = new Intent(c, ShareActivity.class);

		// A context that is not an Activity, such as a service, needs FLAG_ACTIVITY_NEW_TASK to
		// start an activity, so callers pass true in that case.
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		intent.putExtra("arg_uri", uri);
		intent.putExtra("arg_mime", mime);
		
		c.startActivity(intent);
	}

	/**
	 * Finds the activities that can handle the given action for the mime type
	 * and builds for each of them an Intent carrying the given uri.
	 * 
	 * @param action
	 * @param uri
	 * @param mime
	 */
	private LinkedList<ShareTarget> queryTargets (final String action, final Uri uri, final String mime) {
		
		Intent mimicIntent = new Intent();
		mimicIntent.setAction(action);
		mimicIntent.setDataAndType(uri, mime);
		
		final PackageManager pm = getPackageManager();
		// The query intent holds only the action and mime type, not the uri, so matching depends
		// on the type alone.
		final Intent queryIntent = new Intent(action);
		queryIntent.setType(mime);

		Intent.createChooser(mimicIntent, "Jordan");

		// Intent finished, now we query all activities that might accept it
		List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(queryIntent, 0);

		return bakeTargets(resolveInfoList, action, uri, mime);
	}

	/**
	 * Each returned target holds an intent with the given action, uri and mime type, aimed at one
	 * resolved activity.
	 */
	private LinkedList<ShareTarget> bakeTargets (List<ResolveInfo> resolveInfoList, String action, final Uri uri, final String mimeType) {

		final LinkedList<ShareTarget> result = new LinkedList<ShareTarget>();

		// Construct list of activities which can work with this mime
		ResolveInfo ri;
		PackageManager pm = getPackageManager();
		
		for (int i=0; i<resolveInfoList.size(); i++) {

			ri = resolveInfoList.get(i);
			String packageName = ri.activityInfo.packageName;
			// Activities in any package whose name contains this string are left out of the list.
			if (packageName.contains("com.belmenix.simpleupnpplayer"))
				continue;
			// activity which will launch share
			Intent targetIntent = new Intent();
			// The explicit component sends the intent to exactly this activity instead of
			// resolving it again.
			targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
			targetIntent.setAction(action);
			targetIntent.setDataAndType(uri, mimeType);


			ShareTarget st = new ShareTarget();
			st.icon = ri.loadIcon(pm);
			st.label = ri.loadLabel(pm).toString();
			st.packageName = packageName;
			st.intent = targetIntent;

			result.add(st);
		}

		return result;
	}
	
	public class ShareAdapter extends ArrayAdapter<String> {
		
		private List<ShareTarget> targets;
		
		public ShareAdapter(Context context, List<String> tagsList, List<ShareTarget> targets) {
			// The select_dialog_item layout is never used because getView inflates its own row
			// layout.
			super(context, android.R.layout.select_dialog_item, tagsList);
			this.targets = targets;
		}

		/**
		 * A new launch_via row is inflated on each call, and convertView is not reused.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated for every row
			View inflatedView = LayoutInflater.from(ShareActivity.this).inflate(R.layout.launch_via, null);
			TextView deviceName = (TextView) inflatedView.findViewById(R.id.device_text);
			deviceName.setText(targets.get(position).label);
			ImageView deviceIco = (ImageView) inflatedView.findViewById(R.id.device_ico);
			deviceIco.setImageDrawable(targets.get(position).icon);
			
			return inflatedView;
		}
	}


}
