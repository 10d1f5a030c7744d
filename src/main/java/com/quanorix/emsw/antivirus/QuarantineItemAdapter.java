/*
 * ArrayAdapter of Native.QData quarantine records that shows each record's path and time in a
 * reused row.
 */
package com.quanorix.emsw.antivirus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.Native;

import java.util.Date;

public class QuarantineItemAdapter extends ArrayAdapter {
    final Context context;
    final LayoutInflater inflater;

    final int layoutResId;

    public QuarantineItemAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Inflates a new row, with a null parent, only when no recycled view is given.
        if (convertView == null) {
            view = this.inflater.inflate(this.layoutResId, null);
        } else {
            view = convertView;
        }

        TextView nameTextView = (TextView) view.findViewById(R.id.listViewItemNameText);
        TextView dateTextView = (TextView) view.findViewById(R.id.listViewItemDateText);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewNextIcon);

        // Always set to visible, so a recycled row never keeps a hidden arrow.
        imageView.setVisibility(View.VISIBLE);

        nameTextView.setText(((Native.QData) this.getItem(position)).strPathFileName);
        // lTime is passed to Date(long), which reads milliseconds since the epoch, and is then
        // formatted in the device locale.
        dateTextView.setText(new Date(((Native.QData) this.getItem(position)).lTime)
                .toLocaleString());

        return view;
    }
}
