/*
 * Fills a list with one RightCheckBox per ExtensionItem, taking the label and checked state from
 * the item and the enabled state from the activity's bExtensionsSensitive flag. The public items,
 * inflater, layoutRes and activity fields must be set after construction, before the list asks for
 * rows.
 */
package com.quanorix.emsw.antivirus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.gui.RightCheckBox;

import java.util.ArrayList;

/**
* Adapter for the extensions list
*/
public class ExtensionAdapter extends BaseAdapter 
{
	public ArrayList items;
	public LayoutInflater inflater;
	public int layoutRes;
	public SettingsTabActivity activity;

	public ExtensionAdapter() {}
	
	public int getCount() 
	{ 
		return this.items.size(); 
	}

	public Object getItem(final int position)
	{
		return this.items.get(position);
	}

	public long getItemId(final int position) 
	{ 
		return position; 
	}

	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		try 
		{
			// Inflates a new row when none is recycled or the item is not yet tagged, and caches
			// the checkbox in the view tag so later calls skip the lookup.
			if (!((ExtensionItem)this.items.get(position)).isTagged() || (convertView == null))
			{
				convertView = inflater.inflate(layoutRes, null);
				convertView.setTag(convertView.findViewById(R.id.checkBoxExtension));
				((ExtensionItem)this.items.get(position)).setTagged(true);
			}
		
		    ((RightCheckBox)convertView.getTag()).setText(((ExtensionItem)this.items.get(position)).getExtension());
			((RightCheckBox)convertView.getTag()).setChecked(((ExtensionItem)this.items.get(position)).isChecked());
			((RightCheckBox)convertView.getTag()).setEnabled(activity.bExtensionsSensitive);
			((RightCheckBox)convertView.getTag()).setPosition(position);
		}
		catch (Exception e)
		{
			android.util.Log.e("Ems", "-ExtensionItemAdapter getView catch");
		}
		
		return convertView;
	}
};
