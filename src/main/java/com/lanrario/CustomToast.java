package com.lanrario;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * A toast-like view laid over the activity's content. It fades in and hides itself TIMEOUT ms
 * after it was last kept alive.
 */
public class CustomToast {
	private static final int TIMEOUT = 3000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ViewGroup container;
	private View toastView;
	private int duration = 300;
	private final Runnable hider = new Runnable() {
		@Override
		public void run() {
			container.removeView(toastView);
		}
	};

	public CustomToast(Context context) {
		container = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
	}

	public ViewGroup getContainer() {
		return container;
	}

	public void setToastView(View view) {
		toastView = view;
	}

	/**
	 * The fade-in time in ms.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isShowing() {
		return toastView.getParent() != null;
	}

	public void showToast() {
		if (!isShowing()) {
			container.addView(toastView);
			toastView.setAlpha(0f);
			toastView.animate().alpha(1f).setDuration(duration);
		}
		keepAlive(true);
	}

	/**
	 * true restarts the hide countdown of a showing toast; false hides it now.
	 */
	public void keepAlive(boolean alive) {
		handler.removeCallbacks(hider);
		if (isShowing()) {
			handler.postDelayed(hider, alive ? TIMEOUT : 0);
		}
	}

	public void setActive(boolean active) {
		keepAlive(active);
	}
}
