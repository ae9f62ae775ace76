package com.rallenex;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

/**
 * Main screen: the menu page, and with PGTYPE=1 also the status and colleague pages, in a pager
 * with a line indicator above it. The menu page reads the "activityId" extra of this activity's
 * intent to choose its menu node.
 */
public class RallenexActivity extends RallenexBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come first, because the findViewById calls below return null before it.
		setContentView(R.layout.activity_main);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// The pages are fragments held by this activity's support fragment manager.
		pager.setAdapter(new RallenexPagerAdapter(getSupportFragmentManager()));

		// The indicator switches the action bar title per page, so it needs this activity before
		// the first page change.
		RallenexLinePageIndicator indicator = (RallenexLinePageIndicator) findViewById(R.id.indicator);
		indicator.setActivity(this);
		indicator.setViewPager(pager);
	}

}
