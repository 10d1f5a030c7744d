/*
 * A translucent dialog shows the name of the file a scan is working on, while name updates come
 * from a caller through ActualyScannedFile. That method stores the name under a lock and posts
 * mUpdateResults to a Handler, so updateResultsInUi runs on the Handler's thread, which also takes
 * the lock. bCanceled is set to true by any key press.
 */
package com.quanorix.emsw.antivirus;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emsw.R;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ScanDialog
 * Class for ScanDialog.
 * Shows actual scanned file.
 */
public class ScanDialog extends Dialog {
    
    /**
     * Null if the layout lacks the view, so every use of it is guarded.
     */
    TextView myActualFileNameTextView = null;
    String myFileName = null;
    boolean bCanceled = false;
    
    /**
     * Guards myFileName between the thread calling ActualyScannedFile and the thread that redraws.
     */
    private final Lock m_updateLock = new ReentrantLock();
    
    /**
     * The Handler binds to the Looper of the thread that constructs the dialog, so the dialog must
     * be built on the UI thread for the posted updates to run there.
     */
    final Handler myHandler = new Handler();
    final Runnable mUpdateResults = new UiUpdateRunnable(this);
    
    /**
     * Names longer than 30 characters keep only their last 27, prefixed with "..."; for example, a
     * 40-character path becomes "..." plus characters 13 to 39, which is 30 in total. The result
     * is stored back, so a repeated redraw leaves it unchanged.
     */
    final void updateResultsInUi() {
        m_updateLock.lock();
        
        if (myFileName != null) {
            int iTrunc = myFileName.length();

            if (iTrunc > 30) {
                CharSequence cs = myFileName.subSequence(iTrunc - 27, iTrunc);
                myFileName = "..." + cs; 
            }
        }

        if (myActualFileNameTextView != null) {
            // Runs on the UI thread -- show the current file name
            if (myFileName != null) {
                myActualFileNameTextView.setText(myFileName);
            }else{
                myActualFileNameTextView.setText("...");
            }
        }
               
        m_updateLock.unlock();
    }

    public ScanDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.antivirus_scan_dlg);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        myActualFileNameTextView = (TextView)findViewById(R.id.fileNameText);

        Button button = (Button)findViewById(R.id.ScanDlgCancel);
        button.setOnClickListener(new CancelButtonClickListener(this));

        if (myActualFileNameTextView != null) myActualFileNameTextView.setText("...");
    }
    
    /**
     * Only stores the name and posts an update, so it can be called from any thread that has a
     * reference to the dialog.
     */
    public void ActualyScannedFile(String strFileName) {
        m_updateLock.lock();
        myFileName = strFileName;
        m_updateLock.unlock();

        myHandler.post(mUpdateResults);
    }
    
    /** Cancel scan when any key is pressed. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Returns true for every key, which marks the event as handled instead of passing it to
        // Dialog's default key handling.
        bCanceled = true;          
        return true;       
    }

  
}
