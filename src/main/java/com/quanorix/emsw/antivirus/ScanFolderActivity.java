/*
 * A folder browser for choosing what to scan, reset to "/" each time the activity starts.
 * ChangeDirectory, SetRootDirectory and onUpButtonClicked each set myActualDirectory, show its
 * path and refill the adapter from listFiles; a null listing leaves the list empty. The scan
 * button or menu item sends the selected items, as "d;"- or "f;"-prefixed paths in the extra
 * "PATH_ARRAY", to OdScanActivity, and Cancel starts AntivirusActivity. An exception while
 * changing into a directory shows the no-permission dialog built in onCreate.
 */
package com.quanorix.emsw.antivirus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * All its fields are set in onCreate, so they stay null if the layout check there throws.
 */
public class ScanFolderActivity extends Activity {
    
    /** myDirectoryListView as loaded from layout. */
    ListView myDirectoryListView;
    
     /** Actual directory. */
    File myActualDirectory;
    
    /** File Item Adapter. */
    FileListAdapter myFileItemAdapter;
    
    /** Actual path TextView. */
    TextView myPathTextView; 
    
    /** Click listener for "No permission" dialog. */
    FolderCancelClickListener myClickListener;
    /**
     * Built once in onCreate with its OK button bound to myClickListener; ChangeDirectory's catch
     * shows it.
     */
    AlertDialog myNoPermissionDialog;
    
    /** Change actual directory. */
    final void ChangeDirectory(File file) {
        try {
            // Files that are not directories are ignored, so a click on a file changes nothing
            // here.
            if (file.isDirectory()) {

                myActualDirectory = file;

                try {
                    // The canonical path resolves "." and ".." and symbolic links; if it fails,
                    // the old path text stays but the directory change continues.
                    myPathTextView.setText(myActualDirectory.getCanonicalPath());
                }
                catch (IOException e) {
                    Log.e("Ems", "-ScanFolderActivity ChangeDirectory catch");
                }

                myFileItemAdapter.clear();

                if (myActualDirectory != null) {
                    // listFiles returns null for an unreadable directory or an I/O error, which
                    // leaves the just-cleared list empty.
                    File[] files = myActualDirectory.listFiles();
                    if (files != null) {
                        myFileItemAdapter.addFiles(files);
                    }
                }
            }
        } catch (Exception e) {
            // By the time this runs, myActualDirectory may already point at the new directory,
            // even though its listing failed.
            myNoPermissionDialog.show();
        }
    }

    /** Set actual directory to root. */
    private void SetRootDirectory() {

        // We start browsing from root (/)
        myActualDirectory = new File("/");
        myPathTextView.setText(myActualDirectory.getAbsolutePath());

        // Clear the adapter
        myFileItemAdapter.clear();

        // Get the files in given directory..
        if (myActualDirectory != null) {
            File[] files = myActualDirectory.listFiles();
            if (files != null) {               
                myFileItemAdapter.addFiles(files);
            }
        }
    }

    /**
     * Each selected item gets "d;" for a directory, "f;" for a regular file, or no prefix when it
     * is neither (for example, a path that no longer exists); "/sdcard/Download" becomes
     * "d;/sdcard/Download".
     */
    private String[] extractPaths(List<FileItem> list){
        String[] strings = new String[list.size()];
        for(int i=0; i<strings.length; i++){
            // Prefix marks directory ("d;") or file ("f;").
            String str = "";
            if ((list.get(i)).getFile().isDirectory()) {
                str = "d;";
            }

            if ((list.get(i)).getFile().isFile()) {
                str = "f;";
            }
            strings[i] = str + (list.get(i)).getFile().getPath();
        }

        return strings;

    }

    /** Go back to the antivirus screen. */
    private void showPreviousActivity() {
        // Starts a new AntivirusActivity and does not finish this one, so it stays in the back
        // stack.
        Intent intent = new Intent(ScanFolderActivity.this, AntivirusActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Loading layout
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.antivirus_scanfolder_layout);

            // Simple Do we have the correct layout
            myDirectoryListView = (ListView) findViewById(R.id.directoriesListView);
            if (myDirectoryListView == null)
                throw new Exception("Invalid or wrong layout, cant find DirectoryListView");

            myPathTextView = (TextView) findViewById(R.id.actualPathTextView);
            if (myPathTextView == null)
                throw new Exception("Invalid or wrong layout, cant find PathTextView");
            
            myClickListener = new FolderCancelClickListener(this);
            
            myNoPermissionDialog = new AlertDialog.Builder(ScanFolderActivity.this).create();
            myNoPermissionDialog.setTitle(R.string.Antivirus_NoPermission_Dialog_Title);
            myNoPermissionDialog.setMessage(getResources().getString(R.string.Antivirus_NoPermission_Dialog_Message));
            myNoPermissionDialog.setButton(getResources().getString(R.string.Button_Ok), myClickListener);

            // Create the adapter
            myFileItemAdapter = new FileListAdapter(ScanFolderActivity.this, R.layout.listview_file_item);
            myDirectoryListView.setAdapter(myFileItemAdapter);

            // Set the item listeners
            myDirectoryListView.setOnItemClickListener(new FolderItemClickListener(this));

        }
        catch (Exception e) {
            Log.e("Ems", "-ScanFolderActivity onCreate catch");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.antivirus_scanfolder_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Public with a single View parameter, the signature the framework requires for an onClick
     * handler named in a layout.
     */
    public void onHomeButtonClicked(View view) {
        // We set us directly to the root
        SetRootDirectory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.Antivirus_Menu_FolderScan_Cancel:
                showPreviousActivity();
                break;
            case R.id.Antivirus_Menu_FolderScan_Scan:
                // Passes null because onScanButtonClicked never reads its view.
                onScanButtonClicked(null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    public void onScanButtonClicked(View view){
        // Start OdScanActivity with the selected paths
        Intent intent = new Intent(ScanFolderActivity.this, OdScanActivity.class);
        // Only the items that the adapter reports as selected are sent; an empty selection sends
        // an empty array.
        intent.putExtra("PATH_ARRAY", extractPaths(myFileItemAdapter.getSelectedItems()));
        startActivity(intent);
    }

    @Override
    public void onStart() {
        // Resetting on every start means that returning from a scan loses the browse position.
        super.onStart();

        // Directly set this activity to the root
        SetRootDirectory();
    }

    public void onUpButtonClicked(View view) {
        try {
            // Get actual path
            if (myActualDirectory != null) {
                // getParent returns null at "/", so Up at the root does nothing; the path is shown
                // as given, not in canonical form.
                String strParentPath = myActualDirectory.getParent();
                if (strParentPath != null) {
                    File parent = new File(strParentPath);       
                    // Change actual directory in TextView
                    myPathTextView.setText(strParentPath);
                    myActualDirectory = parent;

                    // Clear the adapter
                    myFileItemAdapter.clear();

                    // Get the files in given directory..
                    if (myActualDirectory != null) {
                        File[] files = parent.listFiles();
                        if (files != null) {
                            myFileItemAdapter.addFiles(files);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Unlike ChangeDirectory, a failure here is only logged and no dialog is shown.
            Log.e("Ems", "-ScanFolderActivity onUpButtonClicked catch");
        }
    }
}
