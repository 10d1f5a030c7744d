package com.quanorix.emsw.library.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.ResourceAttrs;

import java.util.ArrayList;
import java.util.List;

public class RightSpinner extends TableLayout {

	
	SelectorDialog dialog;
	private final Context myContext;
	
	int position = 0;
	
	private final TextView myDescription;
	
	private final TextView mySelected;
	
	ArrayAdapter myAdapter;
	final List myDataValue;
	final List myDataKey;
	int mySelectedColor;
	int myWhichToColor;
	int myWhichColor;
	
	
	
	public RightSpinner(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.myContext = context;
		
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.right_spinner_layout, this, true);
      
        myDataValue = new ArrayList();
        myDataKey = new ArrayList();
        
        myDescription = (TextView)findViewById(R.id.textViewRightSpinnerText);
        mySelected = (TextView)findViewById(R.id.textViewRightSpinnerActual);
        
        dialog = new SelectorDialog(myContext);
        
        
        
        setAttributes(attrs);
        hookControls();
        myWhichToColor = -1; 
	}
	
	private void hookControls()
	{
		this.setOnClickListener(new RightSpinnerClickListener(this));
	}
	
	private void setAttributes(AttributeSet attrs)
	{
		
		
		TypedArray ta = getContext().obtainStyledAttributes(attrs, ResourceAttrs.spinnerAttrs); 
		
		String description 		= ta.getString(3);
		String dialogTitle 		= ta.getString(5);
		int dropDownArrayResId 	= ta.getResourceId(2, 0);
		float textSize 			= ta.getDimensionPixelSize(0, 14);
		mySelectedColor			= ta.getColor(1, myContext.getResources().getColor(R.color.dark_green));					
		boolean hideDescription = ta.getBoolean(4, false);
		ta.recycle();
		
				
		myDescription.setText(description);
		myDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.5f);
		mySelected.setTextColor(mySelectedColor);
		if (hideDescription)
		{
			myDescription.setVisibility(8); //8 = GONE
			mySelected.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.5f);
			mySelectedColor = myContext.getResources().getColor(R.color.black);
			mySelected.setTextColor(mySelectedColor);
		}
		else
		{
			myDescription.setVisibility(VISIBLE);
		}
		
		ArrayAdapter array = ArrayAdapter.createFromResource(this.getContext(), dropDownArrayResId, R.layout.simple_one_item_layout);
		for(int i = 0; i < array.getCount();i++)
		{
			myDataKey.add(array.getItem(i));
			myDataValue.add((String) array.getItem(i));
		}
		
		myAdapter = ArrayAdapter.createFromResource(myContext, dropDownArrayResId, R.layout.simple_one_item_layout);
		
		dialog.setAdapter(myAdapter);
		
		mySelected.setText(((CharSequence) myAdapter.getItem(0)).toString());
				
		
	
		dialog.setListener(new RightSpinnerItemClickListener(this));
		
		dialog.setTitle(dialogTitle);
	
		
	}
	
	/**
	 * 
	 * Empty spinner values and data
	 */
	public void clear()
	{
		myAdapter = new ArrayAdapter(getContext() , R.layout.simple_one_item_layout);
		myDataKey.clear(); //clear it;
		myDataValue.clear(); //clear it;
	}	
	/**
	 * 
	 * Dismiss dialog
	 */
	public void dismiss()
	{
		dialog.dismiss();
	}
	/**
	 * 
	 * Gets adapter
	 * @return The adapter associated with this spinner.
	 */
	public ArrayAdapter getAdapter()
	{
		return myAdapter;
	}
	/**
	 * 
	 * Gets count
	 * @return The number of items owned by the Adapter associated with this Spinner. (This is the number of items in the Spinner's drop down list.)
	 */
	public int getCount()
	{
		return myAdapter.getCount();
	}
	/**
	 * 
	 * Get text description
	 * @return text description
	 */
	public TextView getMyDescription()
	{
		return myDescription;
	}
	/**
	 * 
	 * Get selected text
	 * @return selected text
	 */
	public TextView getMySelected()
	{
		return mySelected;
	}
	/**
	 * 
	 * Gets selected item
	 * @return  this Spinner's selected item
	 */
	public Object getSelectedItem()
	{
		return myAdapter.getItem(position);
	}
	/**
	 * 
	 * Gets selected item id
	 * @return the id of this View's selected item
	 */
	public long getSelectedItemId()
	{
		return myAdapter.getItemId(position);
	}
	/**
	 * 
	 * Gets selected item position
	 * @return The position of the view within the adapter's data set
	 */
	public int getSelectedItemPosition()
	{
		return position;
	}
	/**
	 * 
	 * Sets adapter
	 * @param adapter the Adapter used to provide the data which backs this Spinner.
	 */
	public void setAdapter(ArrayAdapter adapter)
	{
		myAdapter = adapter;
		dialog.setAdapter(myAdapter);
		
		position = 0;
		mySelected.setText((CharSequence) myAdapter.getItem(0));
		
	}
	public void setAdapter(ArrayList data)
	{
		myAdapter = new ArrayAdapter(myContext , R.layout.simple_one_item_layout,data);	
		dialog.setAdapter(myAdapter);
		position = 0;
		mySelected.setText((CharSequence) myAdapter.getItem(0));
	}	
	/**
	 * 
	 * @param listener The callback that will run
	 */
	public void setListener(AdapterView.OnItemClickListener listener)
	{
		dialog.setListener(listener);
	}
	/**
	 * 
	 * Sets selection.
	 * @param newPosition Position of the item to select
	 */
	public void setSelection(int newPosition)
	{
		RightSpinner.this.position = newPosition;                
        mySelected.setText((CharSequence) myAdapter.getItem(newPosition));  
        if (myWhichToColor != -1 && myWhichToColor == newPosition)
        	mySelected.setTextColor(myWhichColor);
        else
        	mySelected.setTextColor(mySelectedColor);
	}
	/**
	 * 
	 * Sets text color
	 * @param selectedColor The default color of the text.
	 */
	public void setTextColor(int selectedColor)
	{
		mySelectedColor = selectedColor;
		mySelected.setTextColor(mySelectedColor);
	}
	/**
	 * 
	 * Sets text color for given index
	 * @param selectedColor 
	 * @param whichIndex 
	 */
	public void setTextColor(int selectedColor, int whichIndex)
	{
		myWhichColor = selectedColor;
		myWhichToColor = whichIndex;		
	}		
}
