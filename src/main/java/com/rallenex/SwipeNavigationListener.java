package com.rallenex;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Swipe navigation of the status screen in edit mode: a horizontal fling leaves the colleague's
 * status and goes back to the list it was opened from.
 */
class SwipeNavigationListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * In pixels; velocity is in pixels per second. A fling with dx 150, dy 40 and vx 500 finishes
	 * the screen.
	 */
	private static final int MIN_DISTANCE = 120;
	private static final int MIN_VELOCITY = 200;

	final RallenexStatusActivity activity;

	/**
	 * The second argument is not read; the status screen passes null.
	 */
	SwipeNavigationListener(RallenexStatusActivity statusActivity, Object unused) {
		activity = statusActivity;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Taking the down event lets the detector see the rest of the gesture.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// GestureDetector can pass a null start event when it missed the down event. Such a fling
		// is ignored.
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// Only a mainly horizontal fling that is long and fast enough counts; in either direction.
		if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > MIN_DISTANCE
				&& Math.abs(velocityX) > MIN_VELOCITY) {
			activity.finish();
			return true;
		}
		return false;
	}
}
