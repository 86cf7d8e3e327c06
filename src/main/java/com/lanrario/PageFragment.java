package com.lanrario;

import android.support.v4.app.Fragment;

/**
 * An empty page of the pager's demo screen.
 */
public class PageFragment extends Fragment {
}
