/*
 * On a row tap, takes the FileItem at that position from the activity's adapter and passes its
 * File to ChangeDirectory, whether that entry is a directory or a plain file.
 */
package com.quanorix.emsw.antivirus;

import android.view.View;
import android.widget.AdapterView;

class FolderItemClickListener implements AdapterView.OnItemClickListener {
    final ScanFolderActivity activity;

    FolderItemClickListener(ScanFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        FileItem item = (FileItem) activity.myFileItemAdapter.getItem(position);
        activity.ChangeDirectory(item.getFile());
    }
}
