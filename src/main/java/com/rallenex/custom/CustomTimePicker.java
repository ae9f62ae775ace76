/*
 * TimePicker that claims a touch gesture for itself when nested in a scrolling container.
 */
package com.rallenex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.TimePicker;

public class CustomTimePicker extends TimePicker {

	public CustomTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTimePicker(Context context) {
		super(context);
	}

	/**
	 * When a press begins, the parent is told not to intercept the remaining gesture, so drags
	 * stay in the picker. Returning false lets the child views handle every event.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			ViewParent p = getParent();
			if(p!=null)
				p.requestDisallowInterceptTouchEvent(true);
		}

		return false; //let child process event 
	}
}
