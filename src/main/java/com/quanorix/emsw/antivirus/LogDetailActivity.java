/*
 * Shows one scan log: start time, whether the user stopped the scan, the infected, deleted,
 * quarantined and scanned counts, the duration, and a collapsible list of infected objects.
 * onCreate only binds views. onStart does the reading each time the screen becomes visible: it
 * opens the log named in the intent, reads the scan header, then reads every threat entry. These
 * reads go through LogConstants in the order readFileLog, readScan, readScanThreat, because each
 * later read depends on the log opened by the first. The list starts collapsed, and clicks on its
 * row go to an InfectedToggleListener built with this activity.
 */
package com.quanorix.emsw.antivirus;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogApiScan;
import com.quanorix.emsw.library.LogApiScanThreat;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.Native;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the details of a single scan log.
 */
public class LogDetailActivity extends Activity {
    /**
     * Intent extra key for the log file name; an empty value selects the latest scan log.
     */
    public static final String LOGFILE_NAME = "SCANLOG_FILE";

    private TextView myStartedDate;
    private TextView myUserAction;
    private TextView myInfectedCount;
    private TextView myDeletedCount;
    private TextView myQuarantinedCount;
    /**
     * Unlike the private views, myInfectedFiles, myShowHideImg, myShowHideText and myIsShown are
     * package-visible.
     */
    TextView myInfectedFiles;
    private TextView myScanCount;
    private TextView myScanTime;
    private TextView myHeader;

    private LinearLayout myShowHideRow;
    private View mySeparator;
    ImageView myShowHideImg;
    TextView myShowHideText;

    /**
     * false means the infected list is collapsed; showViriList resets it to false whenever the
     * list is refilled.
     */
    boolean myIsShown;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.antivirus_logdetail_layout);

        myIsShown = false;

        myStartedDate = (TextView) findViewById(R.id.textViewLogStarted);
        myUserAction = (TextView) findViewById(R.id.textViewLogUserAction);
        myInfectedCount = (TextView) findViewById(R.id.textViewLogInfected);
        myDeletedCount = (TextView) findViewById(R.id.textViewLogDeleted);
        myQuarantinedCount = (TextView) findViewById(R.id.textViewLogQuarantined);

        myShowHideText = (TextView) findViewById(R.id.textViewShowHideState);
        myShowHideImg = (ImageView) findViewById(R.id.imageViewShowHideImg);
        myInfectedFiles = (TextView) findViewById(R.id.textViewInfectedList);

        myScanCount = (TextView) findViewById(R.id.textViewLogScanCount);
        myScanTime = (TextView) findViewById(R.id.textViewLogScanTime);
        myHeader = (TextView) findViewById(R.id.textViewLogHeader);
        myShowHideRow = (LinearLayout) findViewById(R.id.tableRowShowHide);
        mySeparator = (View) findViewById(R.id.viewSeparator);


        // The whole show/hide row is the click target, not just its icon or text.
        myShowHideRow.setOnClickListener(new InfectedToggleListener(this));
    }

    /**
     * Formats the scan duration as hh:mm:ss, at least one second.
     *
     * @param scan scan log entry
     * @return formatted duration
     */
    private String formatTime(LogApiScan scan) {
        String time = "";
        long total = 1;
        long lTimePassed = scan.lTimeDuration;
        long hours, minutes, seconds;
        // Durations under 1000 ms, including zero or negative ones, are shown as one second.
        // Example: 3725500 ms gives 3725 s, so hours = 1, 125 s remain, minutes = 2, seconds = 5,
        // giving "01:02:05".
        if (lTimePassed >= 1000) total = lTimePassed / 1000;
        hours = total / 3600;
        total = total - hours * 3600;
        minutes = total / 60;
        total = total - minutes * 60;
        seconds = total;
        time = "";
        // Each part is padded to two digits only when below 10; 100 hours or more prints three
        // digits.
        if (hours < 10) time += "0";
        time += hours + ":";
        if (minutes < 10) time += "0";
        time += minutes + ":";
        if (seconds < 10) time += "0";
        time += seconds;
        return time;
    }

    /**
     * @param somelist threats of the scan
     * @return number of quarantined threats
     */
    private String getQuarantinedCount(List somelist) {
        int quarantine = 0;
        int len;

        len = somelist.size();
        for (int i = 0; i < len; i++) {
            // A threat entry counts as quarantined when its action equals
            // LogConstants.levelWarning; an empty list yields "0".
            if (((LogApiScanThreat) somelist.get(i)).iAction == LogConstants.levelWarning)
                quarantine++;
        }

        return String.valueOf(quarantine);
    }

    /**
     * Hides the infected files section.
     */
    private void hideViriList() {
        // Used when the log has no threat entries, so no empty toggle row is left behind.
        myShowHideImg.setVisibility(View.GONE);
        myInfectedFiles.setVisibility(View.GONE);
        myShowHideText.setVisibility(View.GONE);
        myShowHideRow.setVisibility(View.GONE);
        mySeparator.setVisibility(View.GONE);

    }

    /**
     * @return threats read from the currently opened scan log
     */
    private List readVirInfo() {
        List someList = new ArrayList();
        LogApiScanThreat scanLog = new LogApiScanThreat();
        int ret;

        // Reads from the log that onStart opened with readFileLog; it must be called after
        // readFileLog and readScan.
        ret = LogConstants.readScanThreat(scanLog);
        // readScanThreat returns 1 for as long as another threat entry was read into the object.
        while (ret == 1) {
            someList.add(scanLog);
            // A new object is created after each add, so every list element keeps its own entry
            // instead of all pointing at one object that is overwritten.
            scanLog = new LogApiScanThreat();
            ret = LogConstants.readScanThreat(scanLog);
        }
        return someList;
    }

    /**
     * Fills the collapsed infected files section.
     *
     * @param someList threats of the scan
     */
    private void showViriList(List someList) {
        String tmpViriList = "";

        // The list text is filled below but stays GONE until the toggle row is clicked.
        myIsShown = false;
        myInfectedFiles.setVisibility(View.GONE);
        myShowHideRow.setVisibility(View.VISIBLE);
        myShowHideImg.setVisibility(View.VISIBLE);
        mySeparator.setVisibility(View.VISIBLE);

        myShowHideImg.setImageResource(R.drawable.show_icon);
        myShowHideText.setVisibility(View.VISIBLE);
        myShowHideText.setText(R.string.Antivirus_Logs_Title_ShowInfected);

        for (int i = 0; i < someList.size(); i++) {
            // Each object path is followed by a newline, including the last one.
            tmpViriList += ((LogApiScanThreat) someList.get(i)).strObject + "\n";

        }
        myInfectedFiles.setText(tmpViriList);

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        String logFileName;

        // A missing extra gives null, which is not equal to "", so the fallback below applies only
        // to an explicitly empty name.
        logFileName = getIntent().getStringExtra(LogDetailActivity.LOGFILE_NAME);
        if ("".equalsIgnoreCase(logFileName)) {
            // Example: if the last index for the file category is 7, the name becomes
            // "scan_7.log".
            logFileName = "scan_" +
                    Native.LogGetLastIdx(LogConstants.logCategoryFile) + ".log";
        }

        // A result of 0 means the log could not be read; the screen then keeps its layout
        // defaults.
        if (LogConstants.readFileLog(logFileName) == 0)
            return;

        myHeader.setText(logFileName + " " + getResources().getString(R.string.Antivirus_Logs_Title_Header));

        LogApiScan scanLog = new LogApiScan();
        // The header must be read before readVirInfo, which reads the threat entries that follow
        // it.
        LogConstants.readScan(scanLog);

        List someList = readVirInfo();

        myStartedDate.setText(new Date(scanLog.lTimeStart).toLocaleString());

        // A failed status is shown as a scan stopped by the user.
        if (scanLog.iStatus == LogConstants.statusFail) {
            myUserAction.setVisibility(View.VISIBLE);
            myUserAction.setText(R.string.Antivirus_STR_SCAN_STOPPED_BY_USER);
        } else {
            myUserAction.setVisibility(View.GONE);
        }
        myInfectedCount.setText(String.valueOf(scanLog.iInfected));
        myDeletedCount.setText(String.valueOf(scanLog.iCleaned));
        // Infected and deleted counts come from the scan header, but the quarantined count is
        // computed from the threat entries.
        myQuarantinedCount.setText(getQuarantinedCount(someList));

        if (someList.size() == 0) {
            hideViriList();
        } else {
            showViriList(someList);
        }

        myScanCount.setText(String.valueOf(scanLog.iTotal));
        myScanTime.setText(formatTime(scanLog));
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent keyEvent) {
        boolean ret;

        // Only Back is handled here, by closing the screen; other keys return false so the default
        // handling applies.
        ret = false;
        switch (iKeyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                ret = true;
                break;
        }
        return ret;
    }

}
