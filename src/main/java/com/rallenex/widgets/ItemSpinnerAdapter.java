/*
 * Feeds the shortcut spinners of the widget configuration screens. Each row, closed or dropped
 * down, inflates a fresh image-and-text layout for the item that configStore.getVisibleId maps the
 * row to. The row count is read from getVisibleCount on every call. The owning activity supplies
 * only the layout inflater.
 */
package com.rallenex.widgets;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.rallenex.RallenexApplication;
import com.rallenex.R;

/**
 * Lists every configStore item; a spinner position is turned into an item index through
 * getVisibleId.
 */
class ItemSpinnerAdapter implements SpinnerAdapter {

    final WidgetConfigActivityBase activity;

    ItemSpinnerAdapter(final WidgetConfigActivityBase activity) {
        this.activity = activity;
    }

    /**
     * Example: if getVisibleId(2) returned 5, row 2 would show item 5's drawable and title, and
     * applySettings would store 5 for that slot.
     */
    private int toItemIndex(final int spinnerPosition) {
        return RallenexApplication.configStore.getVisibleId(spinnerPosition);
    }

    private String getItemName(final int spinnerPosition) {
        return RallenexApplication.configStore.getItemTitle(toItemIndex(spinnerPosition));
    }

    @Override
    public int getCount() {
        // This is read on each call, but observer registration below keeps no observers, so an
        // open spinner is not told when this count changes.
        return RallenexApplication.configStore.getVisibleCount();
    }

    @Override
    public View getDropDownView(final int position, final View convertView,
            final ViewGroup parent) {
        // convertView is not reused, so every call inflates a new layout; inflating with a null
        // parent leaves the root's layout params unapplied.
        final LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(
                R.layout.spinner_image_text_dropdown_item, null);
        final TextView textView = (TextView) layout.findViewById(R.id.itemtext);
        final ImageView imageView = (ImageView) layout.findViewById(R.id.itemimage);
        imageView.setImageResource(RallenexApplication.configStore
                .getWidgetDrawable(toItemIndex(position)));
        textView.setText(getItemName(position));
        return layout;
    }

    @Override
    public Object getItem(final int position) {
        // No item object is offered; the configuration activity works from the selected position
        // and maps it with getVisibleId itself.
        return null;
    }

    @Override
    public long getItemId(final int position) {
        // The row position doubles as the id, which hasStableIds declares stable; it is a spinner
        // position, not an item index.
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        // IGNORE_ITEM_VIEW_TYPE tells the adapter view not to recycle these rows, matching the
        // fresh inflation in getView and getDropDownView.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        final LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(
                R.layout.spinner_image_text_item, null);
        final TextView textView = (TextView) layout.findViewById(R.id.itemtext);
        final ImageView imageView = (ImageView) layout.findViewById(R.id.itemimage);
        imageView.setImageResource(RallenexApplication.configStore
                .getWidgetDrawable(toItemIndex(position)));
        textView.setText(getItemName(position));
        return layout;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Registration is accepted and dropped, so data set change notices never reach the spinner.
     */
    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
    }
}
