/*
 * Backs a selection dialog whose items are CheckBox objects used only to hold a label and a
 * checked flag. getView copies those values into an inflated row and tags the row table with its
 * position. Taps go through one shared listener to the item click listener set on the adapter.
 */
package com.quanorix.emsw.library.gui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quanorix.emsw.R;

public class SelectionDialogAdapter extends ArrayAdapter {

	LayoutInflater inflater;
	AdapterView.OnItemClickListener itemClickListener;
	View.OnClickListener clickListener = new SelectionItemClickListener (this);;
	final SelectionDialogAdapter self;

	public SelectionDialogAdapter (Context context, int textViewResourceId) {
		super (context, textViewResourceId);
		inflater = LayoutInflater.from (context);

		self = this;
	}

	public void setOnItemClickListener (AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * The new checkbox serves as a data record holding the item's toString text, unchecked.
	 */
	public void addCheckBox (Object item) {
		CheckBox itemCheck = new CheckBox (getContext ());
		itemCheck.setText (item.toString ());
		itemCheck.setChecked (false);

		add (itemCheck);
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			if (view == null) {
				view = inflater.inflate (R.layout.selection_dialog_item, null);
				view.setClickable (false);
			}

			TextView tvName = (TextView)view.findViewById (R.id.textViewItemName);
			CheckBox cbBox = (CheckBox)view.findViewById (R.id.checkboxItemSelected);
			View viewHorizontal = view.findViewById (R.id.viewSeparator);
			TableLayout itemTable = (TableLayout)view.findViewById (R.id.tableLayoutDialogItem);

			CheckBox selItem = (CheckBox)getItem (position);
			tvName.setText (selItem.getText ());
			cbBox.setChecked (selItem.isChecked ());

			// Unlike the multi-select adapter, only the row table receives the tag and listener
			// here.
			itemTable.setTag (Integer.valueOf (position));
			itemTable.setOnClickListener (clickListener);

			if (position == this.getCount ()-1) {
				viewHorizontal.setVisibility (View.GONE);
			}
			else {
				viewHorizontal.setVisibility (View.VISIBLE);
			}
		}
		catch (Exception e) {
			Log.d ("EMS_GUI", e.getMessage ());
		}

		return view;
	}
}
