/*
 * Turns a string array into spinner or list rows, each a plain TextView with padding; a row's
 * position serves as both its index and its id.
 */
package com.quadania.mobileappsdk.sdk.report;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The report screen's choices, one line each.
 */
public class SpinnerBaseAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Must not be null; getCount reads its length.
     */
    private final String[] items;

    public SpinnerBaseAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when it is a TextView and otherwise makes a new one. Padding is
        // raw pixels, set again on each bind.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(24, 16, 24, 16);
        view.setText(items[position]);
        return view;
    }
}
