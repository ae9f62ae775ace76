package com.rallenex;

import android.app.Activity;

/**
 * The entries come from the settings pairs GROUPDESCn and GROUPn.
 */
public class GroupSelectorAdapter extends RallenexSpinnerAdapter{

    public GroupSelectorAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getEntryCount() {
        int count;
        // Entry 0 is the default selection, so the count starts at 1
        for (count = 1; RallenexApplication.settings.getParameter("GROUPDESC" + count) != null
                && RallenexApplication.settings.getParameter("GROUP" + count) != null; count++) {
        }
        // With pairs 1 and 2 set and GROUP3 missing, this returns 3. The first gap ends the list.
        return count;
    }

    @Override
    public String getEntryDescription(int itemNumber) {
        return RallenexApplication.settings.getParameter("GROUPDESC" + itemNumber);
    }

    @Override
    public int getIconResource() {
        return R.drawable.huntgroup;
    }
}
