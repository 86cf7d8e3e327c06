package com.fortysevendeg.swipelistview;

/** Stand-in for the swipe list library (com.fortysevendeg.swipelistview) this project imports: the listener its list calls. */
public interface SwipeListViewListener {
	/** 0: the row does not swipe; 2: right only; 3: left only; anything else: both ways. */
	int onChangeSwipeMode(int position);
	void onStartOpen(int position, int action, boolean right);
	void onMove(int position, float x);
	void onOpened(int position, boolean toRight);
	void onClosed(int position, boolean fromRight);
	void onStartClose(int position, boolean right);
	void onDismiss(int[] reverseSortedPositions);
	void onClickFrontView(int position);
	void onClickBackView(int position);
	void onChoiceChanged(int position, boolean selected);
	void onChoiceStarted();
	void onChoiceEnded();
	void onFirstListItem();
	void onLastListItem();
	void onListChanged();
}
