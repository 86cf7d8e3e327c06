package com.lanrario;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Data source of a DualViewPager: the cover pages (content) above the text pages (items). A text
 * page maps to the cover page given by getContentIndex, and the cover follows a swipe only where
 * that index changes.
 */
public abstract class FragmentCallbacks {

	private final FragmentPagerAdapter coverAdapter;
	private final FragmentPagerAdapter textAdapter;

	public FragmentCallbacks(FragmentManager fragmentManager) {
		coverAdapter = new FragmentPagerAdapter(fragmentManager) {
			@Override
			public Fragment getItem(int position) {
				return orEmptyPage(getContentItem(position));
			}

			@Override
			public int getCount() {
				return getContentCount();
			}
		};
		textAdapter = new FragmentPagerAdapter(fragmentManager) {
			@Override
			public Fragment getItem(int position) {
				return orEmptyPage(FragmentCallbacks.this.getItem(position));
			}

			@Override
			public int getCount() {
				return getItemCount();
			}
		};
	}

	/** Where a strip gives no page, an empty one stands in its place. */
	private static Fragment orEmptyPage(Fragment page) {
		return page != null ? page : new PageFragment();
	}

	public abstract int getContentCount();

	public abstract int getItemCount();

	public abstract Fragment getContentItem(int position);

	public abstract Fragment getItem(int position);

	public abstract int getContentIndex(int position);

	public abstract boolean isContentStart(int position);

	public abstract boolean isContentEnd(int position);

	public abstract void onItemSelected(int position);

	public FragmentPagerAdapter getCoverAdapter() {
		return coverAdapter;
	}

	public FragmentPagerAdapter getTextAdapter() {
		return textAdapter;
	}

	public boolean canCoverScrollBackward(int position) {
		return isContentStart(position);
	}

	public boolean canCoverScrollForward(int position) {
		return isContentEnd(position);
	}

	public int getCoverPosition(int position) {
		return Math.max(0, getContentIndex(position));
	}

	/**
	 * 0 while there is nothing to page through.
	 */
	public int getInteractionState() {
		return getItemCount() == 0 ? 0 : 1;
	}

	public void onPageSelected(int position) {
		onItemSelected(position);
	}

	public void notifyDataSetChanged() {
		coverAdapter.notifyDataSetChanged();
		textAdapter.notifyDataSetChanged();
	}
}
