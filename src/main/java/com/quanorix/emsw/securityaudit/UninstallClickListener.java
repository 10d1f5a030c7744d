/*
 * Starts the system uninstall screen for the package named in the ResolveInfo's activity, records
 * the group on the adapter, then closes the confirmation dialog.
 */
package com.quanorix.emsw.securityaudit;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.quanorix.emsw.securityaudit.audit.SecurityAuditResult;

class UninstallClickListener implements View.OnClickListener 
{
	final AuditResultAdapter owner;
	final ResolveInfo info;
	final SecurityAuditResult group;
	final AlertDialog dialog;
	
	UninstallClickListener(AuditResultAdapter owner,ResolveInfo info,SecurityAuditResult group,AlertDialog dialog)
	{
		this.owner = owner;
		this.info = info;
		this.group = group;
		this.dialog = dialog;
	}
	public void onClick(View aView) 
	{
        Uri packageUri = Uri.parse("package:"+info.activityInfo.packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        owner.activity.startActivity(uninstallIntent);
        // startActivity returns without waiting for the uninstall, so this only records which
        // group the request came from.
        owner.pendingGroup = group;
        dialog.dismiss();
	}
}
