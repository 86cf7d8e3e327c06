package com.lanrario;

/**
 * Pages of a pager that know their own position.
 */
public class FragmentPager {
	public interface Positioned {
		int getPosition();
	}
}
