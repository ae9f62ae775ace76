/*
 * Spinner adapter whose entries are the numbered MYSHDESCn settings, shown with the info icon.
 */
package com.rallenex;

import android.app.Activity;

public class RallenexInfoSpinnerAdapter extends RallenexSpinnerAdapter{

    public RallenexInfoSpinnerAdapter(String emptyLabel, Activity activity) {
        super(emptyLabel, activity);
    }

    @Override
    public int getEntryCount() {
        int count;
        // Entry 0 is the default selection, so the count starts at 1
        for (count = 1; RallenexApplication.settings.getParameter("MYSHDESC" + count) != null
                && RallenexApplication.settings.getParameter("MYSH" + count) != null; count++) {
        }
        // Counting stops at the first n that lacks MYSHDESCn or MYSHn. Example: with entries 1 and
        // 2 set and 3 missing, the loop ends at 3, which is the count including entry 0.
        return count;
    }

    @Override
    public String getEntryDescription(int itemNumber) {
        return RallenexApplication.settings.getParameter("MYSHDESC" + itemNumber);
    }

    @Override
    public int getIconResource() {
        return R.drawable.info;
    }
}
