/*
 * A horizontal breadcrumb bar that acts as a NavigationAdapter listener. The adapter drives
 * addElement, removeLastElement and removeAllElements. The bar builds each element view through
 * the adapter and reports element and home clicks back to it. setAdapter must come before
 * addElement, which uses the adapter without a null check. Child views are looked up in
 * onFinishInflate, so the inflated layout must contain the content layout and the scroll view.
 * show and hide animate visibility changes.
 */
package com.belmenix.upnpcomp.navigationbar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrario.NavigationAdapter;
import com.lanrario.R;

public class NavigationBar extends RelativeLayout implements NavigationAdapter.Listener {

	NavigationAdapter<?> adapter;
	private Handler handler = new Handler(); 
	
	public NavigationBar(Context context) {
		super(context);
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private NewLinearLayout contentLayout;
	private HorizontalScrollView scrollView;
	private ImageView homeButton;
	
	@Override
	protected void onFinishInflate() {
		
		contentLayout =	(NewLinearLayout) findViewById(R.id.naviagtion_content);
		scrollView = (HorizontalScrollView) findViewById(R.id.navigation_scroll);
		
		if(contentLayout != null){
			
			contentLayout.setSizeChangedListener(new NewLinearLayout.OnSizeChangedListener() {
				
				@Override
				public void onSizeChanged(int w, int h, int oldw, int oldh) {
					// Scrolling to the new content width goes past the end, which
					// HorizontalScrollView clamps, so the newest element at the right stays in
					// view.
					scrollView.smoothScrollTo(w, 0);
				}
			});
			
			homeButton = (ImageView) findViewById(R.id.home_button);
			homeButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(adapter != null){
						adapter.onHomeClicked();
					}
				}
			});			
		}
	}
	
	@Override
	public void removeAllElements() {
		contentLayout.removeAllViews();
	}
	
	public void setAdapter(NavigationAdapter<?> adapter){
		this.adapter = adapter;
		adapter.setListener(this);
	}

	public void hide(){
		if(getVisibility() == VISIBLE){
			Animation hide = AnimationUtils.loadAnimation(getContext(), R.anim.up_out);
			startAnimation(hide);
			// 4 is View.INVISIBLE, so the hidden bar keeps its layout space.
			setVisibility(4);
		}
	}
	
	public void show(){
		// Visibility is checked when the runnable runs 300 ms later, not when show is called.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(getVisibility() != VISIBLE){
					Animation show = AnimationUtils.loadAnimation(getContext(), R.anim.up_in);
					setVisibility(VISIBLE);
					startAnimation(show);
				}
			}
		}, 300);
	}
	
	@Override
	public void addElement(final int id) {
		
		// Each element's click reports the same id it was created with.
		View element = adapter.createElementView(this, id); 
		
		element.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adapter.onElementClicked(id);
			}
		});
		
		contentLayout.addView(element);
	}

	@Override
	public void removeLastElement() {
		if(contentLayout.getChildCount()>0)
				contentLayout.removeViewAt(contentLayout.getChildCount()-1);
	}
}
