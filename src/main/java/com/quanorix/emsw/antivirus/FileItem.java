/*
 * Wraps a File for a file list, choosing the directory or file icon from the context's resources
 * once at construction, and keeps a selection flag that starts false.
 */
package com.quanorix.emsw.antivirus;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.quanorix.emsw.R;

import java.io.File;

public class FileItem 
{
	private File file;				// directory or file
	private boolean selected;		// if selected
	private Drawable icon;		// icon of file or directory

	public FileItem(final File iFile, final Context iContext) 
	{
		this.file = iFile;
		if (file.isDirectory()) 
			this.icon = iContext.getResources().getDrawable(R.drawable.icon_dir);
		else 
			this.icon = iContext.getResources().getDrawable(R.drawable.icon_file);
		this.selected = false;
	}

	public Drawable getIcon() { return this.icon; }
	public void setSelected(final boolean iSelected) { this.selected = iSelected; }
	public String getName() { return this.file.getName(); }
	public boolean isSelected() { return this.selected; }
	/**
	 * The id is the identity hash of this wrapper, so wrapping the same path again gives a
	 * different id.
	 */
	public long getItemId() { return this.hashCode(); }
	public File getFile() { return this.file; }
};
