/*
 * Handles a pick in the case-type list: it writes the picked text into the type field and closes
 * the list. For any position but 0 it loads the matching issue list into the issue picker and
 * enables it. Position 0 greys out and disables the picker and resets it to its first entry.
 */
package com.quanorix.emsw.main;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.quanorix.emsw.R;

class CaseTypeItemClickListener implements AdapterView.OnItemClickListener
{
	final FeedbackActivity activity;
	
	CaseTypeItemClickListener(FeedbackActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
		public void onItemClick(AdapterView parent, View view, int position, long id)
		{
			activity.caseTypes.getMySelected().setText(parent.getItemAtPosition(position).toString());
			activity.caseTypes.setSelection(position);
			// activity.values must hold an Integer array resource id at each non-zero position;
			// e.g. picking position 3 loads the string array whose id is values.get(3).
			if(position != 0)
			{
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity.getApplicationContext(), (Integer) activity.values.get(position), R.layout.simple_one_item_layout);
				activity.caseIssue.setAdapter(adapter);
				
				activity.caseIssue.setEnabled(true);
				activity.caseIssue.setTextColor(activity.getResources().getColor(R.color.dark_green));
				
				activity.caseTypes.dismiss();
			}
			else
			{
				activity.caseIssue.setTextColor(Color.GRAY);
				activity.caseIssue.setEnabled(false);
				activity.caseIssue.setSelection(0);
				activity.caseTypes.dismiss();
			}
		}
}
