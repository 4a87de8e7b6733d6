package com.kg.kgj.view;

/**
 * ZSwipeItem的滑动监听
 */
public interface SwipeListener {

	// 开始打开
	public void onStartOpen(ZSwipeItem layout);

	// 完全打开
	public void onOpen(ZSwipeItem layout);

	// 开始关闭
	public void onStartClose(ZSwipeItem layout);

	// 完全关闭
	public void onClose(ZSwipeItem layout);

	// 滑动中，leftOffset和topOffset为上层当前相对原位置的偏移（向左拉出时leftOffset为负）
	public void onUpdate(ZSwipeItem layout, int leftOffset, int topOffset);

	// 手指抬起，xvel和yvel为抬起时的速度（像素/秒）
	public void onHandRelease(ZSwipeItem layout, float xvel, float yvel);
}
