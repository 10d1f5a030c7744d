package com.quanorix.emsw.library.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.ResourceAttrs;

public class RightCheckBox extends TableLayout
{
	int myPosition = -1;
	
	private final TextView myName;
	
	final CheckBox myCheckBox;
	
	View.OnClickListener myClickListener;
	
	OnCheckedChangedListener myCheckedChangedListener;
	
	public RightCheckBox(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.right_checkbox_layout, this, true);
      
        
        myName 		= (TextView)findViewById(R.id.costumCheckboxName);
        myCheckBox 	= (CheckBox)findViewById(R.id.costumCheckBoxCheckBox);
        
        
        setAttributes(attrs);
        hookClickToCheckBox();
	}

	private void hookClickToCheckBox()
	{	
		this.setOnClickListener(new RightCheckBoxClickListener(this));
		myCheckBox.setOnClickListener(new RightCheckBoxRowClickListener(this));		
	}
	/**
	 * 
	 * Set values from res/layout/xml files
	 * @param attrs
	 */
	private void setAttributes(AttributeSet attrs)
	{			
		TypedArray ta = getContext().obtainStyledAttributes(attrs, ResourceAttrs.textCheckedAttrs); 		
		String text = ta.getString(2);
		boolean state = ta.getBoolean(1,false);
		float textSize = ta.getDimensionPixelSize(0, 14);
		ta.recycle();
		
			
		myName.setText(text);
		myName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.5f);
		myCheckBox.setChecked(state);
		
	}
	/**
	 * 
	 * Gets text
	 * @return text
	 */
	public String getText()
	{
		return (String) myName.getText();
	}
	/**
	 * 
	 * Gets if checkbox is checked
	 * @return true if checkbox is checked
	 */
	public boolean isChecked()
	{
		return myCheckBox.isChecked();
	}
	/**
	 * 
	 * Sets checkbox checked state
	 * @param checked 
	 */
	public void setChecked(boolean checked)
	{
		myCheckBox.setChecked(checked);
	}
	/*(non-Javadoc)
	 * @see android.view.View#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		myCheckBox.setEnabled(enabled);
	}
	/**
	 * 
	 * Setsingle click listener
	 * @param clickListner
	 */
	public void setListener(OnClickListener clickListner)
	{
		this.myClickListener = clickListner;
	}
	/**
	 * 
	 * Sets on check state changed listener
	 * @param listener
	 */
	public void setOnCheckStateChangedListener(OnCheckedChangedListener listener)
	{
		myCheckedChangedListener = listener;
	}
	/**
	 * 
	 * Sets component position
	 * @param pos
	 */
	public void setPosition(int pos)
	{
		myPosition = pos;
	}
	/**
	 * 
	 * Sets text
	 * @param name The text to display.
	 */
	public void setText(String name)
	{
		myName.setText(name);
	}
	/**
	 * 
	 * Sets text color
	 * @param color - The default color of the text.
	 */
	public void setTextColor(int color)
	{
		myName.setTextColor(color);
	}	
	/**
	 * 
	 * Sets touch hook
	 */
	public void setTouchHook()
	{
		this.setOnTouchListener(new RightCheckBoxTouchListener(this));		
	}	
}
