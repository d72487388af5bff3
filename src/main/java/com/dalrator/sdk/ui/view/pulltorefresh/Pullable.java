package com.dalrator.sdk.ui.view.pulltorefresh;

/**
 * The child of a PullToRefreshLayout tells whether it is scrolled to its top (a pull down
 * refreshes) or to its bottom (a pull up loads more).
 */
public interface Pullable {
	boolean canPullDown();

	boolean canPullUp();
}
