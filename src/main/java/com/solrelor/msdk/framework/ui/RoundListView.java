/*
 * ListView that draws rounded-corner rows by swapping its selector drawable when a touch goes
 * down, based on whether the touched row is the first, the last or one in between. Drawables are
 * looked up by name in the main activity's package, which is fetched from WorkContext, so that
 * activity must exist when the view is constructed.
 */
package com.solrelor.msdk.framework.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrelor.msdk.framework.WorkContext;

public class RoundListView extends ListView {
	private Activity mainActivity;
	private int selectedPosition = -1;// 选中位置

	public RoundListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mainActivity = WorkContext.getInstance().getActivityContext().getMainActivity();
		// Only the XML-inflated constructor sets the rounded background; a view built in code
		// keeps its default background.
		setBackgroundResource(mainActivity.getResources().getIdentifier("td_corner_list_bg", "drawable", mainActivity.getPackageName()));
	}

	public RoundListView(Context context) {
		super(context);
		mainActivity = WorkContext.getInstance().getActivityContext().getMainActivity();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// pointToPosition maps the touch point to an adapter index; a touch outside any row
			// gives INVALID_POSITION and leaves the selector unchanged.
			int itemnum = pointToPosition(x, y);
			if (itemnum == AdapterView.INVALID_POSITION)
				break;
			else {
				// Row 0 gets the first-item drawable whether or not it is also the last row, so a
				// one-row list uses the first-item shape.
				if (itemnum == 0) {
					// 整个ListView只有一个Item
					if (itemnum == (getAdapter().getCount() - 1)) {
						setSelector(mainActivity.getResources().getIdentifier("td_corner_list_first_item", "drawable", mainActivity.getPackageName()));
					}
					// 多个Item时,选中第一行的背景
					else {
						setSelector(mainActivity.getResources().getIdentifier("td_corner_list_first_item", "drawable", mainActivity.getPackageName()));
					}
				} else if (itemnum == (getAdapter().getCount() - 1)) {
					setSelector(mainActivity.getResources().getIdentifier("td_corner_list_last_item", "drawable", mainActivity.getPackageName())); // 选中最后一行的背景
				} else {
					// 选中中间Item的背景
					setSelector(mainActivity.getResources().getIdentifier("td_corner_list_item", "drawable", mainActivity.getPackageName()));
				}
			}
			break;
		}
		// The event still goes on to ListView, so only the selector is changed and normal touch
		// handling continues.
		return super.onInterceptTouchEvent(ev);
	}
}
