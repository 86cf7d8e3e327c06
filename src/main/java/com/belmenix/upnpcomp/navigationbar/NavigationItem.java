/*
 * A device row in the left navigation panel: the device name above a stack of container panes that
 * tracks the containers list. Clicking the name clears every pane and reports the device. Clicking
 * a pane tagged with an Integer level pops back to that level. The back listener pops one level.
 * Both of those report the new last container. popContainer removes the last pane; when five or
 * more containers are present it rebuilds a highlighted pane at indent level 3 and drops the
 * ExpandBar as the path shortens.
 */
package com.belmenix.upnpcomp.navigationbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.belmenix.common.AutoImageView;
import com.lanrario.R;

import java.util.LinkedList;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.support.model.container.Container;

public class NavigationItem extends FrameLayout {

	public interface OnNavigationListener {
		void onDeviceSelected(NavigationItem item, Device<?, ?, ?> device);
		void onContainerSelected(NavigationItem item, Container container);
	}

	private TextView deviceNameView;
	private AutoImageView iconView;
	private LinearLayout containerLayout;
	private Device<?, ?, ?> device;
	private SearchView searchView;
	/**
	 * Ordered from root to current; the last entry is the one reported to the listener.
	 */
	private LinkedList<Container> containers = new LinkedList<Container>(); 
	private View shadowView;
	/**
	 * Set by popContainer when more than five containers were present before the pop, cleared
	 * otherwise.
	 */
	private boolean truncated;
	
	private OnNavigationListener listener;
	
	public NavigationItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.left_navigation_device_item, null);
		containerLayout = (LinearLayout) rootView.findViewById(R.id.navigation_container);
		deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
		searchView = (SearchView) rootView.findViewById(R.id.device_search);
		iconView = (AutoImageView) rootView.findViewById(R.id.device_icon);
		deviceNameView.setOnClickListener(deviceClickListener);
		shadowView = rootView.findViewById(R.id.shadow);
		addView(rootView);
		truncated = false;
	}
	
	public NavigationItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.left_navigation_device_item, null);
		containerLayout = (LinearLayout) rootView.findViewById(R.id.navigation_container);
		deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
		searchView = (SearchView) rootView.findViewById(R.id.device_search);
		iconView = (AutoImageView) rootView.findViewById(R.id.device_icon);
		deviceNameView.setOnClickListener(deviceClickListener);
		shadowView = rootView.findViewById(R.id.shadow);
		addView(rootView);
		truncated = false;
	}
	
	/**
	 * Field initializers run before the constructor bodies, so this listener is already set when
	 * they attach it to deviceNameView.
	 */
	private OnClickListener deviceClickListener= new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			clearContainers();
			if(listener != null){
				listener.onDeviceSelected(NavigationItem.this, getDevice());
			}
		}
	};
	
	private OnClickListener paneClickListener= new OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if(tag instanceof Integer){
				Integer level = (Integer) tag;
				// Levels are zero-based, so keeping level+1 containers leaves the clicked one
				// last; e.g. level 1 with 4 containers pops twice, leaving 2.
				while(containers.size() > level+1){
					popContainer();
				}
				Container cnt = containers.getLast();
				if(listener != null){
					listener.onContainerSelected(NavigationItem.this, cnt);
				}
			}
		}
	};
	
	private OnClickListener backClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			popContainer();
			// If this pop removed the only container, getLast throws NoSuchElementException, as
			// LinkedList does on an empty list.
			Container cnt = containers.getLast();
			if(listener != null){
				listener.onContainerSelected(NavigationItem.this, cnt);
			}
		}
	};

	
	private View createPaneView(Context context, String title, int level){
		
		View rootView = LayoutInflater.from(context).inflate(R.layout.item_container_pane, null);
		
		// The indent grows by 40 px per level; e.g. level 3 gives 120 px of left padding.
		rootView.findViewById(R.id.indentation_layout).setPadding(level*40, 0, 0, 0);
				
		((TextView)rootView.findViewById(R.id.title)).setText(title);
		
		rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				getResources().getDimensionPixelSize(R.dimen.navigation_container_item)));
		rootView.setOnClickListener(paneClickListener);
		
		// Only the level-0 pane hides its divider.
		if(level == 0){

			rootView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
		}
		
		return rootView;
	}

	public void setShadowVisible(boolean visible){
		if(visible){
			shadowView.setVisibility(View.VISIBLE);
		}
		else{
			shadowView.setVisibility(View.GONE);
		}
	}
	
	public Container popContainer(){
		
		
		Container container = null;
		
		// Returns null when no pane is shown.
		if(containerLayout.getChildCount() > 0){
			containerLayout.removeViewAt(containerLayout.getChildCount()-1);
		
			// getChildAt returns null if the layout is now empty, and the instanceof checks below
			// then fail.
			View view = containerLayout.getChildAt(containerLayout.getChildCount()-1);
			
			// Sizes are read before removeLast further down, so more than 5 here means at least 5
			// containers remain after this pop.
			if(containers.size() > 5){
					
				truncated = true;
				// Drops the view second from the end and appends a highlighted pane at level 3 for
				// containers[size-2], which becomes last after removeLast; e.g. with 7 containers
				// that is the sixth.
				containerLayout.removeViewAt(containerLayout.getChildCount()-2);
				
				Container pc = containers.get(containers.size()-2);
				
				
				View paneView = createPaneView(getContext(), pc.getTitle(), 3);
					((ImageView) paneView.findViewById(R.id.div)).setImageResource(R.drawable.arrow_pane_active);
					((TextView) paneView.findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.aquamarine));
					containerLayout.addView(paneView);
				
				
				
			}
			else if(containers.size() == 5){
	
				
				// At exactly five the same swap happens, then a trailing ExpandBar is removed and
				// truncated is cleared, since four containers will remain.
				containerLayout.removeViewAt(containerLayout.getChildCount()-2);
				
				Container pc = containers.get(containers.size()-2);
				
				View paneView = createPaneView(getContext(), pc.getTitle(), 3);
				((ImageView) paneView.findViewById(R.id.div)).setImageResource(R.drawable.arrow_pane_active);
				((TextView) paneView.findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.aquamarine));
				containerLayout.addView(paneView);

				if(view instanceof ExpandBar){
					containerLayout.removeView(view);
				}
				
				truncated = false;
			}
			else{

								
				// Below five, only a trailing ExpandBar is removed besides the popped pane.
				if(view instanceof ExpandBar){

					containerLayout.removeView(view);
				}
				truncated = false;
			}

			// Checked before removeLast, so the shadow hides when the final container is popped.
			if(containers.size() == 1){
				setShadowVisible(false);
			}
			
			container = containers.removeLast();
		}
		return container;
	}
	
	
	public Device<?, ?, ?> getDevice(){
		return device;
	}
	
	public void clearContainers(){
	
		// Each popContainer call removes at least one view net, so the loop ends once
		// containerLayout is empty.
		while(containerLayout.getChildCount()!=0){
			popContainer();
		}
	}
}
