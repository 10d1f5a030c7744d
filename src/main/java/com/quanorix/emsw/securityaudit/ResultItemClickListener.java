/*
 * Handles a tap on a result row by first trying to open the entry's sub-audit, and runs the
 * entry's action only when no sub-audit opened.
 */
package com.quanorix.emsw.securityaudit;

import android.view.View;
import android.widget.AdapterView;

class ResultItemClickListener implements AdapterView.OnItemClickListener
{
	final DoSecurityAuditActivity activity;
	
	ResultItemClickListener(DoSecurityAuditActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (!activity.myResultAdapter.onItemSelected(position))
			activity.myResultAdapter.onItemAction(position);
	}

}
