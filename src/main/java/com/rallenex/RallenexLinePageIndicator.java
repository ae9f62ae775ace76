/*
 * Line page indicator that also changes the action bar title when the page changes. Page 0 shows
 * the activity's own title and any other page shows the "CLIENT" setting. setActivity must be
 * called before the first page selection, because onPageSelected uses the activity field without a
 * null check.
 */
package com.rallenex;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.LinePageIndicator;

public class RallenexLinePageIndicator extends LinePageIndicator {


	RallenexActivity activity;
	
	public RallenexLinePageIndicator(Context context) {
		super(context, null);
	}

	public RallenexLinePageIndicator(Context context, AttributeSet attrs) {
		// Defaults to the vpiLinePageIndicatorStyle attribute, so layouts without an explicit
		// style still take the themed look.
		super(context, attrs, R.attr.vpiLinePageIndicatorStyle);
	}

	public RallenexLinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onPageSelected(int position) {
		
		if (position == 0) {
			activity.getSupportActionBar().setTitle(activity.getTitle());
		} else {
			activity.getSupportActionBar().setTitle(RallenexApplication.settings.getParameter("CLIENT"));
		}
		
		super.onPageSelected(position);
	}
	
	    void setActivity(RallenexActivity activity) {
	    	this.activity = activity;
	    }

	

}
