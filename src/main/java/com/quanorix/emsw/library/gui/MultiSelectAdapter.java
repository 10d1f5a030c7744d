/*
 * Backs a multi-select list dialog. Each row holds a pair of a Boolean selected flag and an inner
 * pair whose second member is the label shown. getView draws a label and a checkbox per row and
 * tags both the row and the checkbox with the position, so the shared click listener can toggle
 * the right entry. The dialog reference and the no-selection flag let that listener enable or
 * block the dialog's confirmation. Selection is read back as the list of inner pairs.
 */
package com.quanorix.emsw.library.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.ObjectPair;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectAdapter extends ArrayAdapter {

	private final LayoutInflater inflater;
	AdapterView.OnItemClickListener itemClickListener;
	/**
	 * One listener instance serves every row and checkbox; it finds the row from the view's
	 * Integer tag.
	 */
	final View.OnClickListener clickListener = new MultiSelectAdapterClickListener(this);
	boolean disallowNoSelection;
	MultiSelectDialog dialog;

	public MultiSelectAdapter (Context context, int textViewResourceId) {
		super (context, textViewResourceId);
		inflater = LayoutInflater.from (context);
		disallowNoSelection = false;
		dialog = null;
	}

	/**
	 * Rebuilds both pair levels from the entry's members; the entry's second member must itself be
	 * an ObjectPair.
	 */
	private ObjectPair copyEntry (ObjectPair entry) {
		ObjectPair pair = new ObjectPair (((ObjectPair)entry.second).first,
				((ObjectPair)entry.second).second);
		return new ObjectPair (entry.first, pair);
	}

	public List getSelectedItems () {
		List selectedItems = new ArrayList ();
		for (int i = 0; i < getCount (); i++) {
			if (((Boolean)((ObjectPair)getItem (i)).first).booleanValue ()) {
				selectedItems.add (((ObjectPair)getItem (i)).second);
			}
		}

		return selectedItems;
	}

	public void selectItem (int position) {
		if (position >= 0 && position < getCount ()) {
			((ObjectPair)getItem (position)).first = true;
			notifyDataSetChanged ();
		}
	}

	public void setDialog(MultiSelectDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * Clears every flag, then selects each row whose label equals the second member of some pair
	 * in the given list. Pairs returned by getSelectedItems can therefore be passed back in, and
	 * rows with duplicate labels all match.
	 */
	public void setSelectedItems (List selectedItems) {
		for (int i = 0; i < getCount (); i++) {
			((ObjectPair)getItem (i)).first = false;
		}
		for (int i = 0; i < getCount (); i++) {
			for (int j = 0; j < selectedItems.size (); j++) {
				if ((((CharSequence)((ObjectPair)((ObjectPair)getItem (
						i)).second).second).equals (
						((ObjectPair)selectedItems.get (j)).second))) {
					((ObjectPair)getItem (i)).first = true;
				}
			}
		}
		notifyDataSetChanged ();
	}

	public void setDisallowNoSelection (boolean disallowNoSelection) {
		this.disallowNoSelection = disallowNoSelection;
	}

	public List getAllItems () {
		List allItems = new ArrayList ();
		for (int i = 0; i < getCount (); i++) {
			allItems.add (((ObjectPair)getItem (i)).second);
		}
		return allItems;
	}

	public void setItems (List items) {
		// An empty list returns early, keeping the current rows instead of clearing them.
		if (items.size () == 0) {
			return;
		}
		clear ();
		for (int i = 0; i < items.size (); i++) {
			ObjectPair pair = new ObjectPair (Boolean.valueOf (false), items
					.get (i));
			add (copyEntry (pair));
		}
		notifyDataSetChanged ();
	}

	/**
	 * Unlike selectItem, this does not call notifyDataSetChanged, so visible rows refresh only
	 * when the caller triggers it.
	 */
	public void selectAll () {
		for (int i = 0; i < getCount (); i++) {
			((ObjectPair)getItem (i)).first = true;
		}
	}

	public boolean hasSelection () {
		boolean ret = false;
		for (int i = 0; i < getCount (); i++) {
			if (((Boolean)((ObjectPair)getItem (i)).first).booleanValue ()) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate (R.layout.multiselection_dialog_item, null);
			view.setClickable(false); //setting for default click handling
		}

		TextView tvSMSNum = (TextView)view.findViewById (
				R.id.textViewItemName);
		CheckBox cbSMSNum = (CheckBox)view.findViewById (
				R.id.checkboxItemSelected);
		View viewHorizontal = view.findViewById (R.id.viewSeparator);
		TableLayout itemTable = (TableLayout)view.findViewById (R.id.tableLayoutDialogItem);

		tvSMSNum.setText (
				(CharSequence)((ObjectPair)((ObjectPair)getItem (position)).second).second);
		cbSMSNum.setChecked (((Boolean)((ObjectPair)getItem (position)).first));

		itemTable.setTag (Integer.valueOf (position));
		cbSMSNum.setTag (Integer.valueOf (position));

		itemTable.setOnClickListener (clickListener);
		cbSMSNum.setOnClickListener (clickListener);

		// The separator below a row is hidden only for the last row; recycled views need the
		// explicit VISIBLE branch to undo that.
		if (position == this.getCount ()-1) {
			viewHorizontal.setVisibility (View.GONE);
		}
		else {
			viewHorizontal.setVisibility (View.VISIBLE);
		}

		return view;
	}
}
