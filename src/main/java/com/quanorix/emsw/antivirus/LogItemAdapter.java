/*
 * Binds ScanLogEntry objects, held in the ArrayAdapter's own list, to rows that show each entry's
 * name and its date as a locale-formatted string.
 */
package com.quanorix.emsw.antivirus;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.emsw.R;

public class LogItemAdapter extends ArrayAdapter
{
	final int layoutRes;
	final Context context;
	final LayoutInflater inflater;

	public LogItemAdapter(final Context context, final int layoutRes)
	{
		super(context, layoutRes);
		this.layoutRes = layoutRes;
		this.context = context;
		this.inflater = LayoutInflater.from(context);					 	
	}
	
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		try 
		{
			// Only a freshly inflated row is made non-clickable here; a recycled row already got
			// that setting when it was first inflated.
			if (null == convertView)
			{
				convertView = inflater.inflate(layoutRes, null);
				convertView.setClickable(false);
			}
			
		    TextView textViewItemName = (TextView) convertView.findViewById(R.id.listViewItemNameText);
		    TextView textViewItemDate = (TextView) convertView.findViewById(R.id.listViewItemDateText);
		    textViewItemName.setText(((ScanLogEntry)this.getItem(position)).name);
		    textViewItemDate.setText(((ScanLogEntry)this.getItem(position)).date.toLocaleString());
		}
		catch (Exception e)
		{
			// A failure, such as an item that is not a ScanLogEntry, is logged at info level, and
			// the row is returned bound only as far as it got.
			Log.i("Ems", " LogItemAdapter getView catch");
		}
		return convertView;
	}
}
