/*
 * A dialog that lists items in a ListView through a MultiSelectAdapter and lets the user tick
 * several of them. The adapter holds both the items and the selection, and the dialog forwards
 * data and selection calls to it. Item clicks, Cancel and Done are wired in the constructor to
 * listener objects that each receive this dialog. Data must be set before selecting items, because
 * the adapter marks the items it already holds. show sizes the list and the window from the
 * display.
 */
package com.quanorix.emsw.library.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.DataSelectable;

import java.util.List;

/**
 * Show list of items and expect user to check lines of interest.
 * 
 */
public class MultiSelectDialog extends Dialog implements DataSelectable {

	final Button myCancelButton;
	final Button myDoneButton;
	final TextView myTitle;
	final MultiSelectAdapter myAdapter;
	final ListView myItemsToSelect;
	/**
	 * Stored here only; stays null until setOnMultipleSelectionChanged is called.
	 */
	OnMultiSelectChangedListener myMultiSelectChanged;
	/**
	 * Defaults to true and is not read anywhere in this class.
	 */
	boolean myDoClearOnCancel;
	/**
	 * isNoSelectionAllowed returns this flag, which stays false in this class; allowNoSelection
	 * and dissalowNoSelection act on the Done button instead.
	 */
	private boolean myAllowNoSelection;

	public MultiSelectDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.multiselection_dialog_layout);

		getWindow().getAttributes().dimAmount = 0.5f;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		myTitle = (TextView) findViewById(R.id.textViewDialogTitle);
		myItemsToSelect = (ListView) findViewById(R.id.itemsCollection);
		myCancelButton = (Button) findViewById(R.id.ButtonCancel);
		myDoneButton = (Button) findViewById(R.id.ButtonDone);
		myAdapter = new MultiSelectAdapter(getContext(), 0);
		myItemsToSelect.setAdapter(myAdapter);
		myDoClearOnCancel = true;
		myAllowNoSelection = false;


		// The listeners are wired once here, so they are active from construction, even before any
		// data is set.
		this.myItemsToSelect.setOnItemClickListener(new MultiSelectItemClickListener(this));
		this.myCancelButton.setOnClickListener(new MultiSelectCancelListener(this));
		this.myDoneButton.setOnClickListener(new MultiSelectOkListener(this));
	}

	/**
	 * Only makes the Done button pressable.
	 */
	public void allowNoSelection() {
		myDoneButton.setEnabled(true);
	}

	public void dissalowNoSelection() {
		myDoneButton.setEnabled(false);
	}

	public List getAllItems() {
		return this.myAdapter.getAllItems();
	}

	public List getSelectedItems() {
		return this.myAdapter.getSelectedItems();
	}

	public boolean isNoSelectionAllowed() {
		return myAllowNoSelection;
	}

	/**
	 * Should be invoked AFTER setData is invoked.
	 * 
	 * Marks all items as selected.
	 * 
	 */
	public void setAllItemsAsSelected() {
		// Works on the adapter's current items, which is why setData must come first.
		myAdapter.selectAll();
	}

	@Override
	public void setData(List collection) {
		this.myAdapter.setItems(collection);
	}

	/**
	 * True by default
	 */
	public void setDoClearOnCancel(boolean what) {
		myDoClearOnCancel = what;
	}


	public void setNoSelectionFeature(boolean what) {
		// When true, the adapter also gets a reference to this dialog; when false, that reference
		// is cleared.
		this.myAdapter.setDisallowNoSelection(what); // setting adapter to disallow / allow to uncheck all selected
																// items...
		if (what) {
			this.myAdapter.setDialog(this);
		} else {
			this.myAdapter.setDialog(null);
		}
	}

	/**
	 * Event invoked each time the selection is changed
	 * 
	 * @see OnMultiSelectChangedListener
	 */
	public void setOnMultipleSelectionChanged(OnMultiSelectChangedListener listener) {
		myMultiSelectChanged = listener;

	}

	/**
	 * Should be invoked AFTER setting data
	 * 
	 * @param collection
	 *            list of items
	 */
	@Override
	public void setSelectedItems(List collection) {
		this.myAdapter.setSelectedItems(collection);
	}

	public void setTitle(String what) {
		myTitle.setText(what);
	}

	/**
	 * it will determine the size of its items
	 */
	@Override
	public void show() {
		super.show();

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.myItemsToSelect.getLayoutParams();
		// The list height is the display height minus 200 dp in pixels: at density 1.5 on an
		// 800-pixel-high display it becomes 800 - 300 = 500 pixels.
		params.height = (int) (getWindow().getWindowManager().getDefaultDisplay().getHeight() - 200 * getContext().getResources().getDisplayMetrics().density);
		this.myItemsToSelect.setLayoutParams(params);

		// The window is the display width less 40 pixels and the display height less 45 dp; the
		// same example gives 800 - 67.5 = 732.5, cast down to 732.
		getWindow().setLayout(getWindow().getWindowManager().getDefaultDisplay().getWidth() - 40,
				(int) (getWindow().getWindowManager().getDefaultDisplay().getHeight() - 45 * getContext().getResources().getDisplayMetrics().density));
	}

}
