/*
 * Base spinner adapter that draws every row from a fixed icon-and-text layout. Subclasses supply
 * the entry count, the description for each numbered entry, and the icon. Position 0 is always a
 * placeholder row showing emptyLabel, or the generic default-select string when emptyLabel is
 * null. Positions from 1 up show getEntryDescription(position). Rows are inflated fresh on every
 * call and data-set observers are not kept, so the spinner picks up changed entries only when it
 * asks for the count and the views again.
 */
package com.rallenex;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public abstract class RallenexSpinnerAdapter implements SpinnerAdapter {

    private Activity activity;
    /**
     * Text for the placeholder row at position 0; null falls back to the gendefaultselect string.
     */
    private String emptyLabel;

    public RallenexSpinnerAdapter(Activity activity) {
        super();
        this.activity = activity;
        this.emptyLabel = null;
    }

    public RallenexSpinnerAdapter(String emptyLabel, Activity activity) {
        super();
        this.activity = activity;
        this.emptyLabel = emptyLabel;
    }

    /**
     * Must include the placeholder at 0, so a subclass with n entries returns n + 1.
     */
    public abstract int getEntryCount();

    /**
     * Called with numbers from 1 to the count minus 1, never with 0.
     */
    public abstract String getEntryDescription(int itemNumber);

    public abstract int getIconResource();

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#registerDataSetObserver(android.database.DataSetObserver)
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#unregisterDataSetObserver(android.database.DataSetObserver)
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return getEntryCount();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Position 0 returns the gendefaultselect text here even when emptyLabel is set;
        // emptyLabel only changes the drawn rows.
        if (position > 0) {
            return getEntryDescription(position);
        } else {
            return activity.getText(R.string.gendefaultselect);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Ids equal positions; for example, entry 2 has id 2.
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        // Always false, matching the placeholder row that position 0 always provides.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with a null parent means the row's root layout params are not resolved against
        // the spinner.
        View view = activity.getLayoutInflater().inflate(R.layout.spinner_image_text_item, null);
        TextView text = (TextView) view.findViewById(R.id.itemtext);

        ImageView image = (ImageView) view.findViewById(R.id.itemimage);

        // Every row, the placeholder included, gets the same subclass icon.
        image.setImageResource(getIconResource());

        if (position > 0) {
            text.setText(getEntryDescription(position));
        } else {
            if (emptyLabel == null) {
                text.setText(R.string.gendefaultselect);
            } else {
                text.setText(this.emptyLabel);
            }
        }
        return view;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.SpinnerAdapter#getDropDownView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = activity.getLayoutInflater()
                .inflate(R.layout.spinner_image_text_dropdown_item, null);
        TextView text = (TextView) view.findViewById(R.id.itemtext);

        ImageView image = (ImageView) view.findViewById(R.id.itemimage);
        image.setImageResource(getIconResource());

        if (position > 0) {
            text.setText(getEntryDescription(position));
        } else {
            // A clickable row consumes its own taps, so the placeholder cannot be picked from the
            // drop-down. It is also set apart with a dark gray background, a faded icon and large
            // text.
            view.setClickable(true);
            view.setBackgroundColor(Color.DKGRAY);
            // mutate gives this view its own drawable state, so the alpha of 70 out of 255 does
            // not dim the same icon in rows that share the resource's constant state.
            image.getDrawable().mutate().setAlpha(70);
            text.setTextAppearance(activity, android.R.style.TextAppearance_Large);
            if (emptyLabel == null) {
                text.setText(R.string.gendefaultselect);
            } else {
                text.setText(emptyLabel);
            }
        }
        return view;
    }

}
