package com.lanrario;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A DualViewPager source over two plain strips: the first shows above, the second below, and the
 * first strip's pages are spread evenly over the second's.
 */
public abstract class DualFragmentAdapter extends FragmentCallbacks {

	public DualFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public abstract int getFirstCount();

	public abstract int getSecondCount();

	public abstract Fragment getFirstItem(int index);

	public abstract Fragment getSecondItem(int index);

	public abstract boolean isFirstEnabled(int index);

	public abstract boolean isSecondEnabled(int index);

	public abstract int getItemType(int index);

	@Override
	public abstract void onPageSelected(int index);

	@Override
	public int getContentCount() {
		return getFirstCount();
	}

	@Override
	public int getItemCount() {
		return getSecondCount();
	}

	@Override
	public Fragment getContentItem(int position) {
		return getFirstItem(position);
	}

	@Override
	public Fragment getItem(int position) {
		return getSecondItem(position);
	}

	@Override
	public int getContentIndex(int position) {
		return getSecondCount() == 0 ? -1 : position * getFirstCount() / getSecondCount();
	}

	@Override
	public boolean isContentStart(int position) {
		return position > 0 && getContentIndex(position) != getContentIndex(position - 1);
	}

	@Override
	public boolean isContentEnd(int position) {
		return position < getSecondCount() - 1 && getContentIndex(position) != getContentIndex(position + 1);
	}

	@Override
	public void onItemSelected(int position) {
		onPageSelected(position);
	}
}
