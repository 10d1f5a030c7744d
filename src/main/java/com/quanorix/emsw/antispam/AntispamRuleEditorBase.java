/*
 * Shared screen logic for creating or editing an antispam rule. A subclass supplies
 * finishActivity, while onCreate inflates the dialog layout, then looks up its views in
 * initActivity and wires listeners in initCallbacks, in that order. Picking a contact returns
 * through onActivityResult, which fills the name and phone fields and rebuilds myAllPhones. That
 * list of (selected flag, (key, phone)) entries is read by the multi-select spinner,
 * showSelectedPhones and getRecipientPhone. collectRules turns the four spinner positions into
 * allow flags on a new rule object, and the rule list comes from the shared
 * AntispamRulesListManager instance wrapped by a DedupList.
 */
package com.quanorix.emsw.antispam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.Contact;
import com.quanorix.emsw.library.DedupList;
import com.quanorix.emsw.library.ItemCollection;
import com.quanorix.emsw.library.ItemFilter;
import com.quanorix.emsw.library.ItemTapHandler;
import com.quanorix.emsw.library.ListSource;
import com.quanorix.emsw.library.ObjectPair;
import com.quanorix.emsw.library.VisibilityToggler;
import com.quanorix.emsw.library.ValidContactFilter;
import com.quanorix.emsw.library.gui.OnMultiSelectChangedListener;
import com.quanorix.emsw.library.gui.OnSelectionListener;
import com.quanorix.emsw.library.gui.RightSpinner;
import com.quanorix.emsw.library.gui.RightSpinnerMulti;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public abstract class AntispamRuleEditorBase extends Activity {
	
	/**
	 * Every entry pairs a selected flag with an (integer key, phone text) pair. The key is what
	 * getPhoneInString passes to Contact.getPhone, and the flag is what getRecipientPhone and
	 * filterPhones test.
	 */
	protected List<ObjectPair<Boolean, ObjectPair<Integer, String>>> myAllPhones;
	
	Button myCancelButton, myDoneButton;
	ImageButton myAddFromContactsButton = null;
	protected EditText myEditTextPhone, myEditTextName;
	RightSpinnerMulti myPhoneSelector;
	RightSpinner myRuleInCall, myRuleSMS, myRuleMMS, myRuleOutCall;
	LinearLayout mySelectedPhonesLayout;
	LinearLayout myPhoneInputLayout;
	Context myContext;
	private LayoutInflater myLayoutInflater;
	
	AntispamRulesListData myAntispamRule = null;
	protected Contact myContact;
	protected boolean myHasBeenAddedFromContacts;
	
	/**
	 * Matches an optional leading plus followed by one or more digits and nothing else, so
	 * "+4912345" matches while "0170 123" or "12-34" do not.
	 */
	Pattern myPattern = Pattern.compile("^\\+?\\d+$");
	
	protected ItemFilter mySwitchRule;
	protected ItemTapHandler myGuiSwitcher;
	protected ListSource myCollHolder;
	protected ItemCollection myCollOperations;
	
	//constants
    final int PICK_CONTACT = 2989;
	
    /**
     * Both listeners are built with this activity when the object is constructed, but they only
     * take effect once initCallbacks registers them on myPhoneSelector.
     */
    protected final OnSelectionListener myInitListener = new PhoneChooserCallback(this);
    protected final OnMultiSelectChangedListener mySelectionChanged = new PhoneSelectionListener(this);

    public static final String NEW_ANTISPAM_RULE = "ANTISPAM_NEW_RULE";
    public static final String EDIT_ANTISPAM_RULE = "ANTISPAM_EDIT_RULE";
    public static final String RULE_INDEX = "ANTISPAM_RULE_INDEX";
    
	protected abstract void finishActivity();
	
	/**
	 * Clears the layout first so repeated calls replace the shown lines instead of appending to
	 * them. When the sizes say every phone is chosen, a single "use all" line is shown and the
	 * selector is left as is. Otherwise one line is added per pair, its text resolved by
	 * getPhoneInString, and the selector's selection is set to the same list.
	 */
	protected void showSelectedPhones(List selectedPhones){
		mySelectedPhonesLayout.removeAllViews();
		if (isUseAllSelected(selectedPhones)){	// all phones are selected ...
				addTextToSelectedPhonesLayout(getString(R.string.Antitheft_Recipient_UseAll_PhoneNumbers));
		}else{
			for (Iterator it = selectedPhones.iterator(); it.hasNext();) {
				addTextToSelectedPhonesLayout((String)getPhoneInString((ObjectPair)it.next()));
			}

			myPhoneSelector.setSelectedItems(selectedPhones);
		}			
	}
	
	/**
	 * Maps true to 1 and false to 0; the int overload below reverses this, treating any nonzero
	 * value as true.
	 */
	protected int isAllowed(boolean isAllowed){
		int res = 0;
		if (isAllowed){
				res = 1;
		}
		return res;				
	}
	/**
	 * collectRules calls this with a spinner position, so position 0 gives false and positions 1,
	 * 2 and up give true.
	 */
	protected boolean isAllowed(int isAllowed){
		boolean res = false;
		if (isAllowed != 0){
			res = true;
		}
		return res;
	}	
	

	
	/**
	 * Decides by count alone: with 3 phones in myAllPhones, any 3-element list counts as all
	 * selected, whatever its contents.
	 */
	protected boolean isUseAllSelected(List selectedPhones){		
		boolean result = (selectedPhones.size() == myAllPhones.size());
		return result;
	}	
	/**
	 * Each call inflates a fresh TextView from the selected-phone layout and appends it below the
	 * existing lines.
	 */
	protected void addTextToSelectedPhonesLayout(String phone){		
		TextView textView = (TextView)myLayoutInflater.inflate(R.layout.antitheft_selectedphone_layout, null);
		textView.setText(phone);
		mySelectedPhonesLayout.addView(textView);	
	}
	
	
	/**
	 * Must run after setContentView, because every findViewById here needs the inflated layout. It
	 * must also run after myContext is set, since the spinner listeners and text colours use it.
	 */
	private void initActivity()
	{
		myLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 			
		
		myAddFromContactsButton = (ImageButton)findViewById(R.id.ButtonContacts);
		myDoneButton = (Button)findViewById(R.id.ButtonAntispamDone);
		myCancelButton = (Button)findViewById(R.id.ButtonAntispamCancel);
		
		myRuleSMS = (RightSpinner)findViewById(R.id.spinnerRuleSMS); 
		myRuleMMS = (RightSpinner)findViewById(R.id.spinnerRuleMMS); 
		myRuleInCall = (RightSpinner)findViewById(R.id.spinnerRuleInCall); 
		myRuleOutCall = (RightSpinner)findViewById(R.id.spinnerRuleOutCall);
		
		myEditTextPhone = (EditText)findViewById(R.id.EditTextPhone);
		myEditTextName = (EditText)findViewById(R.id.editTextContactName);
		
		myPhoneSelector = (RightSpinnerMulti)findViewById(R.id.rightSpinnerSelectPhone);
		myPhoneSelector.setNoSelectionFeature(true);
		myPhoneSelector.setDoClearOnCancel(false);
		mySelectedPhonesLayout = (LinearLayout)findViewById(R.id.linearLayoutSelectedPhones);
		myPhoneInputLayout =(LinearLayout)findViewById(R.id.linearLayoutPhoneInput);
		
		// Starts empty here; onActivityResult refills it from a picked contact.
		myAllPhones = new ArrayList<ObjectPair<Boolean, ObjectPair<Integer, String>>>();
		
		mySwitchRule = new ValidContactFilter(this);
		myGuiSwitcher = new VisibilityToggler();
		
		myCollHolder = AntispamRulesListManager.getInstance(this);
		// DedupList is given the items of the same shared manager instance that
		// AntispamRulesListActivity reads its rules from.
		myCollOperations = new DedupList(myCollHolder.getItems(), this);
		
		myRuleSMS.setListener(new SpinnerItemClickListener(this, myContext, myRuleSMS));
		myRuleMMS.setListener(new SpinnerItemClickListener(this, myContext, myRuleMMS));
		myRuleInCall.setListener(new SpinnerItemClickListener(this, myContext, myRuleInCall));	
		myRuleOutCall.setListener(new SpinnerItemClickListener(this, myContext, myRuleOutCall));

		myRuleSMS.setTextColor(myContext.getResources().getColor(R.color.dark_red));
		myRuleMMS.setTextColor(myContext.getResources().getColor(R.color.dark_red));
		myRuleInCall.setTextColor(myContext.getResources().getColor(R.color.dark_red));	
		myRuleOutCall.setTextColor(myContext.getResources().getColor(R.color.dark_red));
	}	
	
	
	
    /**
     * Each view is null-checked, so a layout lacking one of them just leaves that callback unset.
     * Listeners are attached to views found by initActivity, which is why this runs after it.
     */
    private void initCallbacks()
    {
        if (myEditTextName != null) {
            myEditTextName.addTextChangedListener(new AntispamRuleEditorWatcher(this));
        }

        //Cancel .. closes the dialog
        if (myCancelButton != null) {
            myCancelButton.setOnClickListener(new CloseClickListener(this));
        }

        //add number from contacts
        if (myAddFromContactsButton != null) {
            myAddFromContactsButton.setOnClickListener(new ContactPickClickListener(this));
        }

        //Add rule button
        if (myDoneButton != null) {
            myDoneButton.setOnClickListener(new AntispamRuleEditorCancelListener(this));
        }

        if (myPhoneSelector != null) {
            myPhoneSelector.setOnMultipleSelectionChanged(mySelectionChanged);               
            myPhoneSelector.SetOnInitBeforeStartListener(myInitListener);
        }
    }

	
	/**
	 * requestWindowFeature has to precede setContentView, because Android rejects window features
	 * once content is set. Any exception from setup is only logged, leaving the activity shown
	 * with whatever was initialised up to that point.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.antispam_ruledlg_layout);
			myContext = this;
			initActivity();			
			initCallbacks();
		}catch(Exception e) {
			Log.e("Ems", "-AntispamAddRuleDlg catch");
		}		
		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart(){
		super.onStart();
	}
	 
	/**
	 * The back key triggers the subclass's finishActivity; returning false reports the event as
	 * not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finishActivity();
		}
		return false;
	}		
	
	/**
	 * Guarded against a missing Done button; enablePositiveButton below mirrors it.
	 */
	protected void disablePositiveButton(){		
		if (myDoneButton != null){			
			myDoneButton.setEnabled(false);
		}
	}	
	protected void enablePositiveButton(){		
		if (myDoneButton != null){		
			myDoneButton.setEnabled(true);
		}
	}	
	
	/**
	 * Replaces myAllPhones with one entry per pair, each carrying the given selection flag. A null
	 * or empty input leaves myAllPhones untouched rather than clearing it.
	 */
	protected  void compatibilityConverter(ArrayList listPair, boolean sel){
		if ((listPair != null) && (!listPair.isEmpty())){
			myAllPhones.clear();
			for (Iterator it = listPair.iterator(); it.hasNext();) {
				myAllPhones.add(new ObjectPair(sel,  (ObjectPair)it.next()));
			}	
		}
	}
	
	/**
	 * Strips the selection flags and returns the inner (key, phone) pair of every entry, whether
	 * selected or not. Null or empty input gives an empty list, and onActivityResult uses this to
	 * feed the selector.
	 */
	protected  List compatibilityConverter(List listTruePairs){
		List resList = new ArrayList<String>();
		if ((listTruePairs != null) && (!listTruePairs.isEmpty())){
			for (Iterator it = listTruePairs.iterator(); it.hasNext();) {
				resList.add(((ObjectPair)it.next()).second); 
			}
		}
		return resList;			
	}
    /**
     * Same as the two-argument version with sel set to true. For an ArrayList argument Java picks
     * this overload over the List one, because ArrayList is the more specific parameter type.
     */
    protected  void compatibilityConverter(ArrayList listTruePairs){
        if ((listTruePairs != null) && (!listTruePairs.isEmpty())){
            myAllPhones.clear();
            for (Iterator it = listTruePairs.iterator(); it.hasNext();) {
                myAllPhones.add(new ObjectPair(true,  (ObjectPair)it.next())); 
            }      
        }
    }
    
	/**
	 * If the manual phone field is visible, the result is a single pair built from the trimmed
	 * field text. Otherwise, if the selector is visible, it holds the inner pairs of the selected
	 * entries. If the result count then equals the size of myAllPhones, one more pair with an
	 * empty phone is appended: with 2 phones both selected, the list grows from 2 to 3 entries.
	 * With neither view shown and myAllPhones empty, that check still holds and the result is just
	 * the extra pair.
	 */
	protected List getRecipientPhone(){
		List resList =  new ArrayList();
		if (myEditTextPhone.isShown()) {
				resList.add(new ObjectPair(new Integer(-120),  myEditTextPhone.getText().toString().trim()));
		}else if(myPhoneSelector.isShown()){
			for (Iterator it = myAllPhones.iterator(); it.hasNext();) {
				ObjectPair tmpItem = (ObjectPair)it.next();
				if ((Boolean)tmpItem.first) {
					resList.add(tmpItem.second);
				}
			}
		}	
		if (resList.size() == myAllPhones.size()){
			resList.add(new ObjectPair(new Integer(80),  ""));
		}
		return resList;
	}
	
	
	/**
	 * Keeps the inner pair of each entry whose flag is true, in order. Returns an empty list for
	 * null or empty input.
	 */
	protected List filterPhones(List selectedList){
		List resList = new ArrayList<ObjectPair>();
		if ((selectedList != null) && (!selectedList.isEmpty())){
			for (Iterator it = selectedList.iterator(); it.hasNext();) {
				ObjectPair tmp = (ObjectPair)it.next();
				if ((Boolean)tmp.first == true){
					resList.add(tmp.second);
				}
			}
		}
		return resList;
	}
	
	/**
	 * Only a successful result with the PICK_CONTACT request code is handled. A contact with no
	 * phones, or one that Contact.createFrom returns as null, gets an error dialog instead.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == PICK_CONTACT) && (resultCode == Activity.RESULT_OK))
		{
			
			// Reset first so that the flag is true only when the branch below completes for this
			// pick.
			myHasBeenAddedFromContacts = false;
			myContact = Contact.createFrom(this, data);
			
			if ((myContact != null) && (myContact.getPhones(this).size() > 0))
			{
				// Old name, phone and selected lines are cleared so that a second pick does not
				// mix with the first.
				myEditTextPhone.getText().clear();
				myEditTextName.getText().clear();
				mySelectedPhonesLayout.removeAllViews(); 
				
				
				myEditTextName.setText(myContact.getDisplayName(this));				
				
				AntispamRulesListData tmpData = new AntispamRulesListData();				
				AntispamRule tmpAntispamRule = new AntispamRule(myContact, tmpData);
				
				
				// The phone field gets the first number from a throwaway rule built around the
				// contact.
				List Phones = tmpAntispamRule.getPhoneNumbers(this, false);
				if (Phones.size() > 0){
					myEditTextPhone.setText((CharSequence)Phones.get(0));
				}
				// Cleared explicitly because compatibilityConverter leaves the list alone when the
				// contact has no phone data, which would otherwise keep the previous contact's
				// phones.
				myAllPhones.clear();
				compatibilityConverter((ArrayList)myContact.getPhonesData(this)); 
				if (!myAllPhones.isEmpty()){					
					// myAllPhones is declared as List, so this resolves to the List overload and
					// hands the selector the (key, phone) pairs without flags.
					myPhoneSelector.setData(compatibilityConverter(myAllPhones));
				}
				
				if (myGuiSwitcher.onItemTapWithSecondary(mySwitchRule, myContact, myPhoneInputLayout, myPhoneSelector)) {	
					mySelectedPhonesLayout.setVisibility(View.VISIBLE);
				}				
				
				// Every phone starts selected, matching the true flags set by
				// compatibilityConverter, so the "use all" line is shown rather than single
				// numbers.
				addTextToSelectedPhonesLayout(getString(R.string.Antitheft_Recipient_UseAll_PhoneNumbers));
				myPhoneSelector.setAllItemsAsSelected();
				myHasBeenAddedFromContacts = true;
			}else{
				showErrorDialog(R.string.Antitheft_ContactRecipientError_Title, 
						R.string.Antitheft_ContactRecipientError_Text); 
			}			
		}
	}
	
	/**
	 * Prefers the contact's own number for the pair's integer key. Falls back to the stored text
	 * when there is no contact or the lookup yields null.
	 */
	protected CharSequence getPhoneInString(ObjectPair data){
		String phone = null;		
		if (myContact != null){
			phone = myContact.getPhone(this, ((Integer)data.first));
		}
		if (phone == null){
			phone =(String)data.second;						
		}
		return phone;
	}
	
	/**
	 * Only the four allow flags are filled, from the spinners' positions via isAllowed; myContact
	 * stays null on the returned object.
	 */
	protected AntispamRulesListBase collectRules() {
		AntispamRulesListBase antispamRule = new AntispamRulesListData();				
		antispamRule.bAllowSms = isAllowed(myRuleSMS.getSelectedItemPosition());
		antispamRule.bAllowMms = isAllowed(myRuleMMS.getSelectedItemPosition());
		antispamRule.bAllowInCall = isAllowed(myRuleInCall.getSelectedItemPosition());
		antispamRule.bAllowOutCall = isAllowed(myRuleOutCall.getSelectedItemPosition());	
		return antispamRule;
	}
	
	/**
	 * A standard alert with a single OK button whose listener is DialogDismissListener.
	 */
	protected void showErrorDialog(int title, int message){		
		new AlertDialog.Builder(this) 
			.setTitle(title)
			.setMessage(message)
			.setNegativeButton(R.string.Button_Ok, new DialogDismissListener(this))
		.show();
	}	
}
