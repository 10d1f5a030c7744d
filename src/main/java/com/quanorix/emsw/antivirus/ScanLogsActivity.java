/*
 * Shows two tabbed lists of antivirus logs: scan log files reported by the native layer, and
 * on-access threat records. onCreate builds the tabs and binds one adapter to each list. onStart
 * calls LoadLogs, so both lists are refilled from Native each time the activity becomes visible,
 * and LoadLogs depends on onCreate having created both adapters. ShowLog opens LogDetailActivity
 * for one scan log entry, chosen by its position in the scan adapter.
 */
package com.quanorix.emsw.antivirus;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogApiThreat;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Native;

import java.sql.Date;

public class ScanLogsActivity extends TabActivity {

	/**
	 * Holds ScanLogEntry rows for the scan tab; ShowLog casts its items back to ScanLogEntry.
	 */
	LogItemAdapter myLogItemAdapter;
	ThreatLogAdapter myOaLogItemAdapter;
	/**
	 * Round-trips through the saved instance state under the key "iLastPos"; it stays -1 until a
	 * saved value is restored.
	 */
	int iLastPos=-1;
	ListView myScanLogsListView;
	ListView myOnAccessLogsListView;
	TabHost myTabHost;

	private void LoadLogs() {
		// Scan logs are indexed from 0 to iCnt-1 in the file category; the adapter is cleared
		// first so repeated onStart calls do not duplicate rows.
		int iCnt = Native.LogGetCount(LogConstants.logCategoryFile);
		myLogItemAdapter.clear();
		LogHelper.getInstance().logEvent(1,LogConstants.categoryGeneral,LogConstants.flagAntivirus,
				"ScanLogsActivity.LoadLogs().+=Starting");
		for (int x = 0; x < iCnt; x++) {
			String tmp_str = Native.LogGetFileName(LogConstants.logCategoryFile, x);
			long filetime = Native.LogGetFileTime(LogConstants.logCategoryFile, x);
			// filetime goes to a java.sql.Date as milliseconds since the epoch, and that date is
			// stored in the ScanLogEntry with the file name.
			Date dt = new Date(filetime);
			myLogItemAdapter.add(new ScanLogEntry(tmp_str, dt));
		}
		// Row order comes from ScanLogDateComparator, applied after every entry is added, not from
		// the native index order.
		myLogItemAdapter.sort(new ScanLogDateComparator(this));
		// On-access threat log, read backwards from the newest entry
		LogApiThreat logApiThreat = new LogApiThreat();
		int oalastLogId = Native.LogGetLastIdx(LogConstants.logCategoryMain);
		myOaLogItemAdapter.clear();
		// Walks ids downward from the last index until LogThreatRead stops returning 1, so rows
		// run from the last id back; if the first read fails the list stays empty. A new
		// LogApiThreat is made after each add so every row is a distinct object.
		while (Native.LogThreatRead(oalastLogId, logApiThreat) == 1) {
			myOaLogItemAdapter.add(logApiThreat);
			logApiThreat = new LogApiThreat();
			oalastLogId--;
		}
		myOaLogItemAdapter.notifyDataSetChanged();
		LogHelper.getInstance().logEvent(1,LogConstants.categoryGeneral,LogConstants.flagAntivirus,
				"ScanLogsActivity.LoadLogs().+=OK");
	}

	/**
	 * Creates one tab tagged "tab" plus the label id, with an indicator inflated from
	 * tab_indicator. The tab widget is passed only for layout parameters (attachToRoot is false),
	 * and the tab's content is the existing view whose id is activityId.
	 */
	private void addTab(int labelId, int activityId) {
		TabHost.TabSpec tsa = myTabHost.newTabSpec("tab" + labelId);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);

		tsa.setIndicator(tabIndicator);
		tsa.setContent(activityId);
		myTabHost.addTab(tsa);
	}
	
	private void setBackground() {
		// The gray pattern is tiled in both directions across the background layout rather than
		// stretched.
		BitmapDrawable bgd = (BitmapDrawable) getResources().getDrawable(R.drawable.pattern_gray);
		bgd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		LinearLayout tabLayout = (LinearLayout) findViewById(R.id.linearLayoutBackground);
		tabLayout.setBackgroundDrawable(bgd);
	}
	
	public void ShowLog(int i) {
		// i is a position in myLogItemAdapter; the entry's name reaches LogDetailActivity as the
		// SCANLOG_FILE extra.
		final String logName = ((ScanLogEntry) myLogItemAdapter.getItem(i)).name;
		Intent intent= new Intent(this, LogDetailActivity.class);
		intent.putExtra("SCANLOG_FILE", logName);
		startActivity(intent);    	
	}
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If either list view is missing, the throw skips creating the adapters, the background
		// and the click listener, and the catch only writes an error log.
		try {
			// Must come before setContentView, since Android requires window features to be
			// requested before content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.antivirus_scanlogs_layout);
			myTabHost = getTabHost();

			addTab(R.string.Antivirus_Logs_ScanTab,		R.id.scanLogsLayout);
			addTab(R.string.Antivirus_Logs_OnAccessTab,	R.id.onAccessLogsLayout);
			myTabHost.setCurrentTab(0);

			myScanLogsListView = (ListView) findViewById(R.id.logsScanListView);
			if (myScanLogsListView==null) {
				throw new Exception("Invalid or wrong layout, cant find logsScanListView");
			}

			myOnAccessLogsListView = (ListView) findViewById(R.id.logsOnAccessListView);
			if (myOnAccessLogsListView==null) {
				throw new Exception("Invalid or wrong layout, cant find logsOnAccessListView");
			}

			myLogItemAdapter = new LogItemAdapter(this,R.layout.listview_log_item);
			myScanLogsListView.setAdapter(myLogItemAdapter);

			myOaLogItemAdapter = new ThreatLogAdapter(this,R.layout.listview_oalog_item);
			myOnAccessLogsListView.setAdapter(myOaLogItemAdapter);

			setBackground();

			myScanLogsListView.setOnItemClickListener(new ScanLogItemClickListener(this));
		}
		catch (Exception e) {
			Log.e("Ems", "-ScanLogsActivity onCreate catch");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater=new MenuInflater(this);
		inflater.inflate(R.menu.antivirus_logs_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item closes the activity.
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    iLastPos=savedInstanceState.getInt("iLastPos");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("iLastPos", iLastPos);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads both lists on each start, so logs written while the activity was stopped appear
		// on return.
		LoadLogs();
	}

}
