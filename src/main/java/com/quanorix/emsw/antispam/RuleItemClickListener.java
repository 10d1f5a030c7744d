/*
 * Tapping a rules row only stores its position as the adapter's selection, which redraws the list;
 * nothing else happens.
 */
package com.quanorix.emsw.antispam;

import android.view.View;
import android.widget.AdapterView;

class RuleItemClickListener implements AdapterView.OnItemClickListener
{
	final AntispamRulesListActivity activity;
	RuleItemClickListener(final AntispamRulesListActivity activity)
	{
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> av, View v, int position, long lo)
	{
		activity.myRulesListAdapter.setSelectedPosition(position);
	}
}
