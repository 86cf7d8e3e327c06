package com.lanrario;

import com.fortysevendeg.swipelistview.SwipeListViewListener;

public abstract class SwipeListener implements SwipeListViewListener {
}
