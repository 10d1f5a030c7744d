/*
 * Dimmed translucent dialog that lists choices in a ListView under a title. By default it shows
 * its own SelectionDialogAdapter, filled through the add overloads. Item clicks on that adapter go
 * through SelectorItemClickListener to the single-choice listener held in myListener. setAdapter
 * and setListener swap the list's adapter and item listener directly, bypassing that path. show()
 * sizes and centers the window once it is displayed.
 */
package com.quanorix.emsw.library.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.R;

public class SelectorDialog extends Dialog {
	
	SelectionDialogAdapter myAdapter;
	ListView myItemsToSelect;
	TextView myTitle;
	DialogInterface.OnClickListener myListener;
	ArrayAdapter myAdapte;
	Context myContext;
	public SelectorDialog(Context context){
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.setContentView(R.layout.selection_dialog_layout);
		// The 0.5 dim amount takes effect because FLAG_DIM_BEHIND is set on the next line.
		this.getWindow().getAttributes().dimAmount = 0.5f;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
			      WindowManager.LayoutParams.FLAG_DIM_BEHIND);	
		myContext = context;
		myTitle = (TextView) this.findViewById(R.id.textViewDialogTitle);
		myItemsToSelect = (ListView) findViewById(R.id.itemsCollection);
		myAdapter = new SelectionDialogAdapter(this.getContext(),0);
		myItemsToSelect.setAdapter(myAdapter);
		myAdapter.setOnItemClickListener(new SelectorItemClickListener(this));
	}
	public void add(String item){
		myAdapter.addCheckBox(item);
		myAdapter.notifyDataSetChanged();
	}
	/**
	 * Every int is boxed and added, then the adapter is notified once for the whole batch rather
	 * than per item.
	 */
	public void add(int[] items){
		for(int i=0; i<items.length; i++)
		{
			myAdapter.addCheckBox(Integer.valueOf(items[i]));
		}
		
		myAdapter.notifyDataSetChanged();
	}
	public void add(CharSequence[] items){
		for(int i=0; i<items.length; i++)
		{
			myAdapter.addCheckBox(items[i]);
		}
		myAdapter.notifyDataSetChanged();
	}
	/*(non-Javadoc)
	 * @see android.app.Dialog#onStart()
	 */
	@Override
	public void onStart(){
		myAdapter.notifyDataSetChanged();
	}
	/**
	 * @param adapter
	 */
	public void setAdapter(ArrayAdapter adapter){
		// The built-in adapter is no longer the one displayed after this, so later add calls fill
		// a list that is not shown.
		myItemsToSelect.setAdapter(adapter);
	}
	/**
	 * @param listener
	 */
	public void setListener(AdapterView.OnItemClickListener listener){
		myItemsToSelect.setOnItemClickListener(listener);		
	}
	
	public void setPosition(int positon){
		myItemsToSelect.setItemChecked(positon,true);
	}
	
	public void setSingleChoiceListener(DialogInterface.OnClickListener listener){
		myListener = listener;
	}
	
	public void setTitle(String text){
		myTitle.setText(text);
	}	
	
	/*(non-Javadoc)
	 * @see android.app.Dialog#show()
	 */
	@Override
	public void show(){
		super.show();
		android.view.Display display = getWindow().getWindowManager().getDefaultDisplay();
		 
	    // Width is the screen width minus 40 px; for example, a 480 px wide display gives a 440 px
	    // dialog. This is set after super.show() so it applies to the window being displayed.
	    getWindow().setLayout(display.getWidth() - 40,WindowManager.LayoutParams.WRAP_CONTENT);
       getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
	}
}
