/*
 * Applies the adapter's list updates on its looper thread: one code clears the list, one adds the
 * message's ProcessInfo and one notifies observers. Null messages and other codes are ignored.
 */
package com.quanorix.emsw.securityaudit;

import android.os.Handler;
import android.os.Message;

import com.quanorix.emsw.securityaudit.audit.ProcessInfo;

class ProcessListHandler extends Handler
{
	final ProcessListAdapter adapter;

	ProcessListHandler(ProcessListAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if(msg != null && msg.what == 818854)
		{
			adapter.clear();
		}
		else if(msg != null && msg.what == 2781)
		{
			adapter.add((ProcessInfo)msg.obj);
		}
		else if(msg != null && msg.what == 808046)
		{
			adapter.notifyDataSetChanged();
		}
	}
}
