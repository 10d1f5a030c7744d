/*
 * List adapter for a folder browser. addFiles appends the given entries, directories first and
 * then plain files, each group sorted by name, and getView shows each FileItem with an icon, a
 * name and a checkbox. Checkbox clicks come back to onClick, which copies the checked state onto
 * the matching item, and getSelectedItems collects the items marked that way. addFiles never
 * empties the list, so showing another folder needs clear first.
 */
package com.quanorix.emsw.antivirus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.emsw.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileListAdapter extends BaseAdapter implements android.view.View.OnClickListener {
    /**
     * Flag values for filterFiles; each call keeps only the one kind of entry its flag names.
     */
    private static byte DIRECTORY_FILTER = 1;
    private static byte FILE_FILTER = 2;

    private LayoutInflater inflater;
    private Context context;
    /**
     * FileItem objects in display order: all directories of a batch, then all of its files.
     */
    private List items;
    /**
     * Reused list: getSelectedItems refills and returns this same instance, so a later call also
     * changes a list that was returned earlier.
     */
    private List selectedItems;

    private int layoutResId;

    /**
     * Cunstructor pridaj layout
     * 
     * @param context
     * @param layoutResId
     */
    public FileListAdapter(Context context, int layoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList();
        this.selectedItems = new ArrayList();

        this.layoutResId = layoutResId;
        this.context = context;
    }

    /**
     * vybere ziadouce (subory ci adresare)
     * 
     * @param files
     * @return
     */
    private List filterFiles(File[] files, byte filterFlag) {
        // files.length is read without a null check, so the array must be non-null; entries that
        // are neither a directory nor a file are dropped.
        List filteredFiles = new ArrayList();
        for (int i = 0; i < files.length; i++) {

            if ((filterFlag == DIRECTORY_FILTER) && files[i].isDirectory()) {
                filteredFiles.add(files[i]);
            }

            if ((filterFlag == FILE_FILTER) && files[i].isFile()) {
                filteredFiles.add(files[i]);
            }

        }

        // Sorts with String.compareTo on the names, so the order is case-sensitive: "Zeta" comes
        // before "alpha".
        Collections.sort(filteredFiles, new FileNameComparator(this));
        return filteredFiles;
    }

    public void clear() {
        // The view is notified, as an unreadable folder adds nothing after this.
        items.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Prida aj subory aj adresare
     * 
     * @param files
     */
    public void addFiles(File[] files) {
        int i;
        List directories;
        List filteredfiles;

        directories = this.filterFiles(files, DIRECTORY_FILTER);
        filteredfiles = this.filterFiles(files, FILE_FILTER);

        for (i = 0; i < directories.size(); i++) {
            items.add(new FileItem((File) directories.get(i), context));
        }

        for (i = 0; i < filteredfiles.size(); i++) {
            items.add(new FileItem((File) filteredfiles.get(i), context));
        }

        // The selection list is emptied here, but each item keeps its own selected state.
        selectedItems.clear();

        this.notifyDataSetChanged();
    }

    public List getSelectedItems() {
        selectedItems.clear();

        for (int i = 0; i < items.size(); i++) {
            if (((FileItem) items.get(i)).isSelected()) {
                selectedItems.add(items.get(i));
            }
        }

        return selectedItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((FileItem) items.get(position)).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        // Reuses a recycled row when one is given; every field below is set again, so no state
        // from an earlier row stays visible.
        if (convertView == null) {
            view = inflater.inflate(layoutResId, null);
        } else {
            view = convertView;
        }

        ImageView iconImageView = (ImageView) view.findViewById(R.id.listViewItemFileImage);
        TextView nameTextView = (TextView) view.findViewById(R.id.listViewItemNameText);
        CheckBox selectedCheckBox = (CheckBox) view.findViewById(R.id.listViewItemSelected);

        iconImageView.setImageDrawable(((FileItem) items.get(position)).getIcon());
        nameTextView.setText(((FileItem) items.get(position)).getName());
        selectedCheckBox.setChecked(((FileItem) items.get(position)).isSelected());

        // The name goes in the tag so that onClick can find the item, because a recycled checkbox
        // does not know its current position.
        selectedCheckBox.setTag(((FileItem) items.get(position)).getName());
        selectedCheckBox.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        String fileName = (String) checkBox.getTag();

        // Linear search: the first item with that name takes the checkbox state. No notify is
        // needed, because the checkbox already shows that state.
        for (int i = 0; i < items.size(); i++) {
            String currFileName = ((FileItem) items.get(i)).getName();
            if (currFileName.equals(fileName)) {
                ((FileItem) items.get(i)).setSelected(checkBox.isChecked());
                break;
            }
        }
    }

}
