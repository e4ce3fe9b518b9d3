/*
 * Fills a drop-down of categories and styles each row according to its position and whether the
 * app is in the plus version. The first three positions get a leading icon and italic text, and
 * position 0 has its label wrapped in quotes. In the free version, rows for plus-only categories
 * get the ic_closed drawable on the right and gray text. getView and getDropDownView let the
 * superclass inflate or recycle the row, then run the same three styling steps in the same order.
 */
package com.fentavio.app.mensagensparacelular.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentavio.app.mensagensparacelular.R;
import com.fentavio.app.mensagensparacelular.VersionManager;
import com.fentavio.app.mensagensparacelular.persistence.Category;

public class MPCActionBarAdapter extends ArrayAdapter<Category> {

    /**
     * Pixel gap between the label and its compound drawables; it is read once in the constructor
     * and applied to every row.
     */
    private int mCompoundDrawablePadding;

    public MPCActionBarAdapter(Context context, int resource, Category[] objects) {
        super(context, resource, objects);

        // getDimensionPixelOffset truncates the dimension to a whole pixel count.
        mCompoundDrawablePadding = context.getResources().getDimensionPixelOffset(
                R.dimen.compound_drawable_padding);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The superclass sets text1 to the category's text on every call, so the quoting below
        // never piles up on a recycled row.
        View view = super.getDropDownView(position, convertView, parent);
        TextView text = (TextView) view.findViewById(android.R.id.text1);

        setProperIcon(position, text);

        setupTextSearch(position, text);

        setupTextStyle(position, text);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = super.getView(position, convertView, parent);

        TextView text = (TextView) view.findViewById(android.R.id.text1);

        setProperIcon(position, text);

        setupTextSearch(position, text);

        setupTextStyle(position, text);

        return view;
    }

    private void setProperIcon(int position, TextView text) {
        // Add Drawable to TextView with setCompoundDrawables
        Category category = getItem(position);
        final boolean isPlus = category.isPlus;

        // The left drawable is chosen by position: 0 search, 1 favorite, 2 random, and 0 (none)
        // for the rest. All four sides are set on every call, so a recycled row drops its old
        // icons. For example, position 5 holding a plus category in the free app gets no left icon
        // and ic_closed on the right.
        text.setCompoundDrawablesWithIntrinsicBounds(position == 0 ? R.drawable.ic_search
                : position == 1 ? R.drawable.ic_favorite : position == 2 ? R.drawable.ic_random : 0,
                0, isPlus && !VersionManager.isPlus() ? R.drawable.ic_closed : 0, 0);
        text.setCompoundDrawablePadding(mCompoundDrawablePadding);
        text.setGravity(Gravity.CENTER_VERTICAL);
    }

    private void setupTextSearch(int position, TextView textView) {
        if (position == 0) {
            // For example, Foo is shown as "Foo" on the first row.
            textView.setText("\"" + textView.getText() + "\"");
        }
    }

    private void setupTextStyle(int position, TextView textView) {
        // Colors change only in the free version: plus categories are gray and all others white.
        if (!VersionManager.isPlus()) {
            boolean isPlus = getItem(position).isPlus;
            textView.setTextColor(isPlus ? Color.GRAY : Color.WHITE);
        }

        // Passing a null typeface keeps the default family and applies only the style, so
        // positions 0 to 2 are italic and the rest normal.
        textView.setTypeface(null,
                position == 0 || position == 1 || position == 2 ? Typeface.ITALIC : Typeface.NORMAL);
    }

}
