/*
 * Gives the main view pager its pages from three fragments created together with the adapter: the
 * menu at position 0, own status at 1 and colleague status at 2. The page count depends on the
 * PGTYPE setting, which is read on every call.
 */
package com.rallenex;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.rallenex.fragment.BaseFormFragment;
import com.rallenex.fragment.RallenexMenuFragment;
import com.rallenex.fragment.RallenexStatusColleaguesFragment;
import com.rallenex.fragment.RallenexStatusFragment;

public class RallenexPagerAdapter extends FragmentPagerAdapter {
    private BaseFormFragment menuFragment = new RallenexMenuFragment();
    private RallenexStatusFragment statusFragment = new RallenexStatusFragment();
    private RallenexStatusColleaguesFragment colleaguesFragment = new RallenexStatusColleaguesFragment(2);

    public RallenexPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        boolean colleaguesEnabled = RallenexApplication.settings.getParameter("PGTYPE").equals("1");
        // Example: PGTYPE "1" gives 3 pages. Any other value gives 1, so only the menu page is
        // ever requested.
        return colleaguesEnabled ? 3: 1;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int position) {
        SherlockFragment fragment = null;
        switch (position) {
            case 0:
                fragment = menuFragment;
                break;
            case 1:
                fragment = statusFragment;
                break;
            case 2:
                fragment = colleaguesFragment;
                break;
        }
        // Positions outside 0 to 2 return null.
        return fragment;
    }

}
