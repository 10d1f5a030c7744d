/*
 * Holds the view references for one MenuItemAdapter row, plus the adapter that created the holder.
 * The row is a table row with two icons and title, value and summary texts, and three tables
 * inside a container.
 */
package com.quanorix.emsw.main;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

class RowViewHolder {
	protected TableLayout table;
	protected TableRow row;
	protected ImageView iconFirst;
	protected ImageView iconSecond;
	protected TextView titleView;
	protected TextView valueView;
	protected TextView summaryView;

	protected LinearLayout container;

	protected TableLayout tableFirst;
	protected TableLayout tableSecond;
	protected TableLayout tableThird;

	final MenuItemAdapter parent;

	RowViewHolder(MenuItemAdapter _parent) {
		parent = _parent;
	}
}
