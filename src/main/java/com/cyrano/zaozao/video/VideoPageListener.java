package com.cyrano.zaozao.video;

/**
 * Receives events from ViewPagerLayoutManager. Each position is an adapter position.
 */
public interface VideoPageListener {

	/**
	 * 滑动选中时回调.
	 * 
	 * @param position 选中页.
	 * @param isLastPage 当前选中页是否是最后一页
	 */
	void onPageSelected(int position, boolean isLastPage);

	/**
	 * 页被释放时回调, 即离开屏幕.
	 * 
	 * @param isNextRelease 是否是下一页, 否则是上一页
	 * @param position 页的位置
	 */
	void onPageReleased(boolean isNextRelease, int position);

	/**
	 * 第一页 attached 到视图
	 */
	void onFirstPageAttached();
}
