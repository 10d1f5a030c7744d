/*
 * Compound view with a header label; its click handler receives the view, which owns a
 * MultiSelectDialog for picking several items. XML attributes supply the header text, text size,
 * dialog title and an optional string-array resource. Each entry of that array becomes an initial
 * dialog item paired with Integer 0. The data and the current selection live in the dialog, and
 * all public list and selection methods forward straight to it. The view itself keeps only the
 * header and one listener.
 */
package com.quanorix.emsw.library.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.ResourceAttrs;
import com.quanorix.emsw.library.ObjectPair;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *Multi Select Dialog
 */
public class RightSpinnerMulti extends TableLayout 
{
	/**
	 * Set through SetOnInitBeforeStartListener; nothing in this class calls it.
	 */
	OnSelectionListener myClickListener;
	private final TextView myHeader;	
	private final List myValuesFromXML;
	final MultiSelectDialog myMultiSelectDlg;	
	public  RightSpinnerMulti(Context context, AttributeSet attrs) 
	{
		super(context, attrs);		
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.right_spinner_multi_layout, this, true);
   
        myHeader = (TextView)findViewById(R.id.textViewRightSpinnerText);  
        myValuesFromXML = new ArrayList();
        myMultiSelectDlg = new MultiSelectDialog(context);
        
        this.setAttributes(attrs);
        this.hookControls();					
	}
	
	//sets events control handlers
	private void hookControls()
	{
		this.setOnClickListener(new RightSpinnerMultiClickListener(this));
	}	
	
	//sets attributes from xml
	private void setAttributes(AttributeSet attrs)
	{
		// Indices follow ResourceAttrs.spinnerAttrs: 0 is text size, 2 is the entries array, 3 is
		// the header and 5 is the dialog title. Indices 1 and 4 are not read here.
		TypedArray ta = getContext().obtainStyledAttributes(attrs, ResourceAttrs.spinnerAttrs); 
		
		String header 			= ta.getString(3);
		String dialogTitle 		= ta.getString(5);		
		// Size defaults to 14 px and is scaled by 1.5 below, so a header with no size attribute is
		// drawn at 21 px.
		float textSize 			= ta.getDimensionPixelSize(0, 14);
		int dropDownArrayResId 	= ta.getResourceId(2, 0);
		ta.recycle();
		
		myHeader.setText(header);
		myHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.5f);
		myMultiSelectDlg.setTitle(dialogTitle);
		
		// A missing array attribute yields id 0. The adapter then stays null, and the loop
		// condition stops before its first pass.
		ArrayAdapter array = dropDownArrayResId != 0 ? ArrayAdapter.createFromResource(getContext(), dropDownArrayResId, android.R.layout.simple_spinner_dropdown_item) : null;
		
		for (int i = 0; array != null && i < array.getCount(); i++)
		{
			// Every XML entry starts as a pair of Integer 0 and its text, e.g. an array of three
			// strings gives three pairs each holding 0.
			myValuesFromXML.add( new ObjectPair(new Integer("0") , (CharSequence) array.getItem(i)));	
		}
		
		// setData is called only when the array had entries, so an absent or empty array never
		// hands the dialog an empty list.
		if (!myValuesFromXML.isEmpty())
		{
			myMultiSelectDlg.setData(myValuesFromXML);						
		}		
	}
	
	public void SetOnInitBeforeStartListener(OnSelectionListener listener)
	{
		this.myClickListener = listener;
	}
	
	/**
	 * 
	 * Gets all items
	 * @return all items
	 */
	public List getItems()
	{
		return myMultiSelectDlg.getAllItems();
	}
	
	/**
	 * 
	 * Gets selected items
	 * @return selected items
	 */
	public List getSelectedItems()
	{
		return myMultiSelectDlg.getSelectedItems();
	}
	
	/**
	 * 
	 * Check if no selection allowed
	 * @return true if no selection allowed
	 */
	public boolean isNoSelectionAllowed()
	{
		return myMultiSelectDlg.isNoSelectionAllowed();
	}
	/**
	 * 
	 * Sets all items as selected
	 */
	public void setAllItemsAsSelected()
	{
		myMultiSelectDlg.setAllItemsAsSelected();
	}
	/**
	 * 
	 * Sets data
	 * @param data
	 */
	public void setData(List data)
	{
		myMultiSelectDlg.setData(data);
	}
	/**
	 * 
	 * Set to clear selection on cancel
	 * @param set
	 */
	public void setDoClearOnCancel(boolean set)
	{
		myMultiSelectDlg.setDoClearOnCancel(set);		
	}
	/**
	 * 
	 * Sets no selection feature
	 * @param set
	 */
	public void setNoSelectionFeature(boolean set)
	{
		myMultiSelectDlg.setNoSelectionFeature(set);
	}
	
	/**
	 * 
	 * Sets listener on multiple selection changed
	 * @param listener
	 */
	public void setOnMultipleSelectionChanged(OnMultiSelectChangedListener listener)
	{
		myMultiSelectDlg.setOnMultipleSelectionChanged(listener);
	}
	
	public void setSelectedItems(List selectedItems)
	{
		myMultiSelectDlg.setSelectedItems(selectedItems);				
	}
}
