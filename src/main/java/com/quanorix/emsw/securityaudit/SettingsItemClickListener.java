/*
 * Turns a tapped audit item on or off in the settings list and marks that row as the adapter's
 * selection.
 */
package com.quanorix.emsw.securityaudit;

import android.view.View;
import android.widget.AdapterView;

import com.quanorix.emsw.securityaudit.audit.AuditItem;

class SettingsItemClickListener implements AdapterView.OnItemClickListener
{
	final SettingsTabActivity activity;

	SettingsItemClickListener( SettingsTabActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
		// The row is selected first because getSelectedItem reads the stored position rather than
		// the tap position.
		activity.myAuditItemAdapter.setSelectedPosition( position );
		AuditItem item = activity.myAuditItemAdapter.getSelectedItem();
		if ( item != null )
		{
			// Each tap flips the state, so two taps restore it.
			item.setEnabled( !item.isEnabled() );
			// Redraws the rows so the checkbox shows the new enabled state.
			activity.myAuditItemAdapter.notifyDataSetChanged();
		}
	}

}
