/*
 * Lists the files held in quarantine and lets the user restore or delete single items, or delete
 * all of them from the options menu. The list is reloaded from Native every time the activity
 * starts and is sorted with QuarantineDateComparator. Item clicks go to ItemClickListener, which
 * hands an index to the dialog builders here. Each dialog is an AlertDialog that is shown first,
 * then given an inflated layout and sized to the activity window's display width minus 40. Its
 * buttons are wired to separate listener classes that receive this activity, the dialog and, where
 * relevant, the item index.
 */
package com.quanorix.emsw.antivirus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.Native.QData;

/** 
 * Activity for quarantine manage.
 */
public class QuarantineActivity extends Activity {
    

    /** myQuarantineListView as loaded from layout. */
    ListView myQuarantineListView;
    
    /** Adapter with the quarantined files. */
    QuarantineItemAdapter myLogItemAdapter;

    /** Load quarantine data. */
    private void LoadQuarantine() {
        // The code treats ScanQuarantineGetInfo in three modes: 0 must return 1 before any
        // loading, 1 fills the given QData and is repeated while it returns 1, and 2 is called
        // once afterwards.
        if (Native.ScanQuarantineGetInfo(0,null)==1)
        {
          LogHelper.getInstance().logEvent(1, 
                  LogConstants.categoryGeneral, LogConstants.flagAntivirus,
                  "QuarantineActivity.LoadQuarantine().+=Starting");

          // A fresh QData is created after each add, so every adapter entry is a separate object
          // rather than one instance refilled in a loop.
          QData one = new QData();

          // The adapter is cleared only after mode 0 returns 1, so a failed open leaves the
          // previous list on screen, while a successful reload never duplicates entries.
          myLogItemAdapter.clear();

          while (Native.ScanQuarantineGetInfo(1,one)==1)
          {
            myLogItemAdapter.add(one);
            one = new QData();
          }

          Native.ScanQuarantineGetInfo(2,null);

          // Sorted once after all entries are added, so the comparator sees the complete list.
          myLogItemAdapter.sort(new QuarantineDateComparator(this));

          LogHelper.getInstance().logEvent(1, 
                  LogConstants.categoryGeneral, LogConstants.flagAntivirus,
                  "QuarantineActivity.LoadQuarantine().+=OK");       
        }
    }

    /**
     * Deletes each listed file by its strRealPathFileName; the return values of ScanDeleteFile are
     * ignored, and the adapter is emptied whatever they were.
     */
    final void deleteAll(){
        for(int i = 0; i < myLogItemAdapter.getCount(); i++) {
            Native.ScanDeleteFile(((QData) myLogItemAdapter.getItem(i)).strRealPathFileName);
        }       
        myLogItemAdapter.clear();
        myLogItemAdapter.notifyDataSetChanged();
    }

    /**
     * Reuses the action-selector layout, relabels its two buttons as restore and delete, and shows
     * the file name as the title; iIndex is the adapter position passed on to both listeners.
     */
    final void showAskActionDialog(int iIndex, String fileName){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.antivirus_actionselector_dialog,(ViewGroup) findViewById(R.id.layoutActionSelector));

        Button button1 = (Button)layout.findViewById(R.id.editReceipentButton);
        button1.setText(R.string.Antivirus_Quarantine_Restore);

        Button button2 = (Button)layout.findViewById(R.id.deleteReceipentButton);
        button2.setText(R.string.Antivirus_Quarantine_Delete);

        TextView textView = (TextView)layout.findViewById(R.id.textViewDialogTitle);


        // The dialog is shown before setContentView replaces its content; the width is then set to
        // the display width minus 40, and the buttons get listeners only when the activity window
        // is non-null.
        AlertDialog dialog = new AlertDialog.Builder(QuarantineActivity.this).show();
        dialog.setContentView(layout);

        Window window = QuarantineActivity.this.getWindow();
        if (window != null){
            dialog.getWindow().setLayout(window.getWindowManager().getDefaultDisplay().getWidth() - 40,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
       
            textView.setText(fileName);
          
            button1.setOnClickListener(new ReallyRestoreClickListener(this, dialog, iIndex));
            button2.setOnClickListener(new QuarantineReallyDeleteClickListener(this, dialog, iIndex));   
        }

    }
    
    /** Ask whether to delete all quarantined files. */
    private void showAskDeleteAll() {

        // With an empty list, no confirmation is shown.
        if (myLogItemAdapter.getCount() < 1) return;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.defaul_dialog2_layout,
                        (ViewGroup) findViewById(R.id.layoutDefaultDialog2));

        Button button1 = (Button) layout.findViewById(R.id.buttonPositive);
        button1.setText(R.string.Button_Yes);

        Button button2 = (Button) layout.findViewById(R.id.buttonNegative);
        button2.setText(R.string.Button_No);

        TextView textView = (TextView) layout.findViewById(R.id.textViewDialogTitle);
        textView.setText(R.string.Antivirus_Quarantine_DlgTitle);

        textView = (TextView) layout.findViewById(R.id.textViewMessage);
        textView.setText(R.string.Antivirus_Quarantine_Really_DeleteAll);

        AlertDialog dialog = new AlertDialog.Builder(QuarantineActivity.this).show();
        dialog.setContentView(layout);

        Window window = QuarantineActivity.this.getWindow();
        if (window != null){
            dialog.getWindow().setLayout(window.getWindowManager().getDefaultDisplay().getWidth() - 40,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            button1.setOnClickListener(new DeleteAllClickListener(this, dialog));
            button2.setOnClickListener(new DismissClickListener(this, dialog));
        }
    }

    /** Replace this activity with previous on in activity stack. */
    private void showPreviousActivity() {
        // Finishing returns to whichever activity is below this one in the stack.
        finish();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.antivirus_quarantine_layout);

            // Simple Do we have the correct layout
            myQuarantineListView = (ListView) findViewById(R.id.quarantineListView);
            // A missing list view throws into the catch below, which only logs, so the activity
            // stays open with this layout.
            if (myQuarantineListView == null)
                throw new Exception("Invalid or wrong layout, cant find QuarantineListView");

            // Create the adapter
            myLogItemAdapter = new QuarantineItemAdapter(this,R.layout.listview_quarantinelog_item);
            myQuarantineListView.setAdapter(myLogItemAdapter);

            // Set the item listeners
            myQuarantineListView.setOnItemClickListener(new ItemClickListener(this));
        }
        catch (Exception e){
            Log.e("Ems", "-QuarantineActivity onCreate catch");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.antivirus_quarantine_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items still return the superclass result.
        switch (item.getItemId()) {
            case R.id.Antivirus_Menu_Quarantine_Cancel:
                showPreviousActivity();
                break;
            case R.id.Antivirus_Quarantine_DeleteAll:
                showAskDeleteAll();
                break;
        }      
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // Reloading on every start makes restores or deletions done elsewhere visible when the
        // user comes back.
        super.onStart();

        // Load the quarantined items
        LoadQuarantine();
    }
    
    /**
     * Yes-or-no confirmation before deleting the item at iIndex; the positive button's listener
     * receives the index and the dialog, and the negative button's listener receives only the
     * dialog.
     */
    protected void showReallyDelete(final int iIndex) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.defaul_dialog2_layout,
                        (ViewGroup) findViewById(R.id.layoutDefaultDialog2));

        Button button1 = (Button) layout.findViewById(R.id.buttonPositive);
        button1.setText(R.string.Button_Yes);

        Button button2 = (Button) layout.findViewById(R.id.buttonNegative);
        button2.setText(R.string.Button_No);

        TextView textView = (TextView) layout.findViewById(R.id.textViewDialogTitle);
        textView.setText(R.string.Antivirus_Quarantine_DlgTitle);

        textView = (TextView) layout.findViewById(R.id.textViewMessage);
        textView.setText(R.string.Antivirus_Quarantine_Really_Delete);

        AlertDialog dialog = new AlertDialog.Builder(QuarantineActivity.this).show();
        dialog.setContentView(layout);

        Window window = QuarantineActivity.this.getWindow();
        if (window != null){
            dialog.getWindow().setLayout(window.getWindowManager().getDefaultDisplay().getWidth() - 40,
                ViewGroup.LayoutParams.WRAP_CONTENT);

            button1.setOnClickListener(new QuarantineDeleteClickListener(this, iIndex, dialog));
            button2.setOnClickListener(new QuarantineDeleteCancelClickListener(this, dialog));
        }
    }

    /**
     * Same construction as showReallyDelete, but with the restore message and the restore
     * listeners.
     */
    protected void showReallyRestore(int iIndex) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.defaul_dialog2_layout,
                        (ViewGroup) findViewById(R.id.layoutDefaultDialog2));

        Button button1 = (Button)layout.findViewById(R.id.buttonPositive);
        button1.setText(R.string.Button_Yes);

        Button button2 = (Button)layout.findViewById(R.id.buttonNegative);
        button2.setText(R.string.Button_No);

        TextView textView = (TextView)layout.findViewById(R.id.textViewDialogTitle);
        textView.setText(R.string.Antivirus_Quarantine_DlgTitle);

        textView = (TextView)layout.findViewById(R.id.textViewMessage);
        textView.setText(R.string.Antivirus_Quarantine_Really_Restore);

        AlertDialog dialog = new AlertDialog.Builder(QuarantineActivity.this).show();
        dialog.setContentView(layout);

        Window window = QuarantineActivity.this.getWindow();
        if (window != null){
            dialog.getWindow().setLayout(window.getWindowManager().getDefaultDisplay().getWidth() - 40,
                ViewGroup.LayoutParams.WRAP_CONTENT);

            button1.setOnClickListener(new QuarantineRestoreClickListener(this, iIndex, dialog));                           
            button2.setOnClickListener(new QuarantineCancelClickListener(this, dialog));
        }

    }
}
