/*
 * Binds LogApiThreat records from the ArrayAdapter's list to rows showing the file path, threat
 * name and time. lTime is read by java.util.Date as milliseconds since the epoch and printed in
 * the device locale.
 */
package com.quanorix.emsw.antivirus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogApiThreat;

import java.util.Date;

/**
* Adapter for the threat log list
*/
public class ThreatLogAdapter extends ArrayAdapter
{
	final int layoutRes;
	final Context context;
	final LayoutInflater inflater;

	public ThreatLogAdapter(final Context context, final int layoutRes)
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
			// A recycled row keeps its earlier non-clickable setting, and only its three texts are
			// overwritten.
			if (null == convertView)
			{
				convertView = inflater.inflate(layoutRes, null);
				convertView.setClickable(false);
			}
			
			TextView tvPath = (TextView) convertView.findViewById(R.id.textViewFilePath);
			TextView tvVirusName = (TextView) convertView.findViewById(R.id.textViewThreatName);
			TextView tvThreatDate = (TextView) convertView.findViewById(R.id.textViewDate);
			tvPath.setText(((LogApiThreat)this.getItem(position)).strPathFileName);
			tvVirusName.setText(((LogApiThreat)this.getItem(position)).strVirusName);
			tvThreatDate.setText(new Date(((LogApiThreat)this.getItem(position)).lTime).toLocaleString());

		}
		catch (Exception e)
		{
			// Failures are logged, and the row is returned bound only as far as it got, so a
			// recycled row can keep text from its earlier item.
			android.util.Log.e("Ems", "-OaLogItemAdapter getView catch");
		}
		return convertView;
	}
}
