/*
 * Backs the recipient list. It holds Recipient objects and tracks one selected row. Each row shows
 * the recipient's display name, plus the first phone number for recipients without a contact
 * lookup key.
 */
package com.quanorix.emsw.antitheft;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.Recipient;

import java.io.Serializable;
import java.util.List;

public class RecipientAdapter extends ArrayAdapter implements Serializable
{
	/**
	 * -1 means no row is selected; any other value is an index into the adapter.
	 */
	private int selectedPosition = -1;

	LayoutInflater inflater;
	int layoutResource;

	final Context context;

	public RecipientAdapter(Context context, int resource)
	{
		super(context, resource);
		layoutResource = resource;
		inflater = LayoutInflater.from(context);
		this.context = context;

	}

	public int getSelectedPosition()
	{
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition)
	{
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	/**
	 * translate List structure into internal.
	 */
	public void setItems(List data)
	{
		// Replaces all content. An empty list leaves the adapter empty; a null list throws after
		// the clear has already run.
		clear();
		for (int i = 0; i < data.size(); i++)
		{
			add(data.get(i));
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes actually selected item in list.
	 */
	public boolean removeSelectedItem()
	{
		if (selectedPosition != -1)
		{
			// Removal is by object, so when several items are equal, the first equal item is
			// removed.
			remove(getItem(selectedPosition));
			selectedPosition = -1;
			notifyDataSetChanged();
			return true;
		} else
			return false;
	}

	/**
	 * Returns the selected Recipient.
	 */
	public Recipient getSelectedItem()
	{
		// Call this only while a row is selected: at -1 the index lookup throws.
		return (Recipient) getItem(selectedPosition);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		try
		{
			if (view == null)
			{
				// A row is inflated only when no recycled view is passed in; recycled views are
				// refilled below.
				view = inflater.inflate(layoutResource, null);
				view.setClickable(false);
			}

			final TextView name = (TextView) view.findViewById(R.id.nameTextView);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearLayoutPhoneNumbers);

			final Recipient recipient = (Recipient) getItem(position);
			name.setText(recipient.getDisplayName(context));

			// Clears any phone views left in a recycled row before new ones are added.
			layout.removeAllViews();

			// Only recipients without a lookup key get a phone line, taken from the first entry of
			// getPhoneNumbers. An empty list throws, and the exception is caught below.
			if (recipient.getContact().getLookUpKey() == null)
			{
				TextView phoneNumber = (TextView) inflater.inflate(R.layout.antitheft_phone_listview_item_layout, null);
				CharSequence tmp = (CharSequence) recipient.getPhoneNumbers(getContext(), false).get(0);
				phoneNumber.setText(tmp);
				layout.addView(phoneNumber);
			}

		} catch (Exception e)
		{
			// Any failure is logged at debug level, and the possibly partly filled view is still
			// returned.
			Log.d("EMS_GUI", String.valueOf(e.getMessage()));
		}

		return view;
	}

}
