/*
 * Holds the two image views and three text views of one log list row, tied to the adapter that
 * owns it.
 */
package com.quanorix.emsw.antispam;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for one list entry
 */
class AntispamLogViewHolder {

    ImageView typeIcon;

    ImageView icon;

    TextView title;

    TextView date;

    TextView subtitle;

    final AntispamLogItemAdapter owner;
    
    AntispamLogViewHolder(AntispamLogItemAdapter owner) {
        this.owner = owner;
    }
}
