package com.rallenex;

import android.app.Activity;

public class GroupSelectorAdapter extends RallenexSpinnerAdapter{

    public GroupSelectorAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getEntryCount() {
        int count;
        // Entry 0 is the default selection, so the count starts at 1
        for (count = 1; RallenexApplication.settings.getValue("GROUPDESC" + count) != null
                && RallenexApplication.settings.getValue("GROUP" + count) != null; count++) {
        }
        return count;
    }

    @Override
    public String getEntryDescription(int itemNumber) {
        return RallenexApplication.settings.getValue("GROUPDESC" + itemNumber);
    }

    @Override
    public int getIconResource() {
        return R.drawable.huntgroup;
    }
}
