/*
 * A touch delegate that widens the radio group's touch area to the whole rectangle it was given. A
 * press that starts inside that rectangle is forwarded to the radio group with y moved to the
 * group's middle. Once the finger leaves the rectangle grown by the touch slop, the event is moved
 * outside the group.
 */
package com.bribeza.music.view.homepage;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

final class RadioTouchDelegate extends TouchDelegate {
	final CategoryListFragment owner;

	private Rect hitRect;
	private Rect slopRect;
	private int touchSlop;
	/**
	 * Set by a DOWN inside hitRect and cleared only by CANCEL. It decides whether MOVE and UP
	 * events are forwarded.
	 */
	private boolean pressedInside;
	private View delegateView;
	
	public RadioTouchDelegate(CategoryListFragment owner, Rect bounds, View delegateView) {
		super(bounds, delegateView);
		this.owner = owner;
		
		hitRect = bounds;
		touchSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
		slopRect = new Rect(bounds);
		// Grows the rectangle by touchSlop on each side. Bounds (0,0,100,50) with a slop of 8
		// become (-8,-8,108,58).
		slopRect.inset(-touchSlop, -touchSlop);
		this.delegateView = delegateView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 发送MotionEvent的坐标
		int x = (int)event.getX();
		int y = (int)event.getY();

		// 被代理的view是否处理了该事件
		boolean handled = false;

		// 记录当前是否要发送MotionEvent到被代理的view
		boolean sendToDelegate = false;

		// 是否仍然在代理view的slop范围之内
		boolean inSlop = true;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (hitRect.contains(x, y)) {
				// 如果ACTION_DOWN在代理view内部，设置标志位
				pressedInside = true;
				sendToDelegate = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			// 如果之前ACTION_DOWN时TouchEvent在代理view内，设置目标view状态和标志位
			sendToDelegate = pressedInside;
			// 如果TouchEvent的坐标超出slop区域
			if (sendToDelegate) {
				// 更新标志位
				if (!slopRect.contains(x, y)) {
					inSlop = false;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			sendToDelegate = pressedInside;
			pressedInside = false;
			break;
		}

		if (sendToDelegate) {
			View child = delegateView;

			if (inSlop) {
				// Moving y to the middle of the group makes a press anywhere in the tall area land
				// on the buttons' row.
				event.setLocation(event.getX(), child.getHeight() / 2);

			} else {
				// 超出slop范围时把事件移到被代理view之外
				int zoomFactor = touchSlop;
				// With a slop of 16, the event is placed at (-32,-32), outside the group, so the
				// group no longer treats the touch as inside it.
				event.setLocation(-(zoomFactor * 2), -(zoomFactor * 2));

			}
			handled = child.dispatchTouchEvent(event);
		}
		return handled;
	}
}
