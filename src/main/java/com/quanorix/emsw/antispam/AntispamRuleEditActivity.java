/*
 * Edits an existing antispam rule in the same form used for adding rules. onStart fills the form
 * from the rule whose index arrives with an ANTISPAM_EDIT_RULE intent. finishActivity validates
 * the inputs, builds a replacement rule and swaps it for myRule in the shared collection.
 * fillSelectedPhonesLayout shows the saved phone selection as text rows.
 */
package com.quanorix.emsw.antispam;

import android.content.Intent;
import android.os.Bundle;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.Contact;
import com.quanorix.emsw.library.ObjectPair;
import com.quanorix.emsw.library.Tools;

import java.util.ArrayList;
import java.util.List;

public class AntispamRuleEditActivity extends AntispamRuleEditorBase {
	/**
	 * Holds the rule being edited; it stays null until onStart finds it by index and is the old
	 * value handed to replace().
	 */
	AntispamRule myRule;

	public AntispamRuleEditActivity() {
		super();

		myRule = null;

	}

	private void fillSelectedPhonesLayout(List<ObjectPair<Integer, String>> selectedPhones) {
		// An empty selection adds no rows.
		if (selectedPhones.size() == 0)
			return;
	
		// Only the first pair is checked here: a leading use-all or typed entry produces a single
		// row, and the rest of the list is not shown.
		if (selectedPhones.get(0).first == 80){
			String ret = getString(R.string.Antitheft_Recipient_UseAll_PhoneNumbers);
			addTextToSelectedPhonesLayout(ret);
			return;	
		} else if(selectedPhones.get(0).first == -120){
			String ret = selectedPhones.get(0).second;
			addTextToSelectedPhonesLayout(ret);
			return;	
		}
		// Otherwise each selected phone becomes one row, formatted by getPhoneInString.
		for (int i = 0; i < selectedPhones.size(); i++) {
			String ret = (String) getPhoneInString(selectedPhones.get(i));
			addTextToSelectedPhonesLayout(ret);
		}
	}

	@Override
	protected void finishActivity() {
		String dispalyName = myEditTextName.getText().toString().trim();
		List<ObjectPair<Integer, String>> phoneNumbers = getRecipientPhone();

		// A non-blank name is required here, whereas the add screen falls back to the first
		// number.
		if (Tools.isBlank(dispalyName)) {
			showErrorDialog(R.string.Activation_Dialog_MissingData_Title,
					R.string.MissingName_Text);
			return;
		}

		// if there are no user numbers
		if (phoneNumbers.isEmpty()) {
			showErrorDialog(R.string.Activation_Dialog_MissingData_Title,
					R.string.MissingTelNum_Text);
			return;
		} else	

		
		for (ObjectPair<Integer, String> phoneNumber : phoneNumbers) {
			// skip the "use all numbers" entry
			if(80 == phoneNumber.first) continue;
			// Entries tagged 80 are skipped, and blank numbers and undialable typed numbers abort
			// the save with a dialog.
			if (Tools.isBlank(phoneNumber.second)) {
				showErrorDialog(R.string.Activation_Dialog_MissingData_Title,
						R.string.MissingTelNum_Text);
				return;
				// if a manually entered phone is undialable
			} else if (-120 == phoneNumber.first && !Tools.isDialable(phoneNumber.second)){
				showErrorDialog(R.string.Antitheft_WrongInputDialog_Title,
                        R.string.WrongTelNum_Text);
				return;
			}
		}

		Contact newContact = null;

		AntispamRule newRule = null;
		// There are three sources: no contact means the entry was typed; a contact with a lookup
		// key came from the phone's contacts; a contact without one is rebuilt from the current
		// name and first number.
		if (myContact == null) {
			// new single number from user
			newContact = Contact.createFrom(dispalyName, new String[] { phoneNumbers.get(0).second },null, null);
			newRule = new AntispamRule(newContact, phoneNumbers.get(0).second, collectRules());
		} else if (myContact.getLookUpKey() != null) {
			// from phone contact
			ArrayList<Object> selectedPhones = (ArrayList<Object>) myPhoneSelector
					.getSelectedItems();

			if (isUseAllSelected(selectedPhones))
				newRule = new AntispamRule(myContact, collectRules());
			else
				newRule = new AntispamRule(myContact, selectedPhones,
						collectRules());
		} else {
			// new contact single phone
			newContact = Contact.createFrom(dispalyName, new String[] { phoneNumbers.get(0).second },null, null); 

			newRule = new AntispamRule(newContact, phoneNumbers.get(0).second, collectRules());
		}

		// replace returns false on a duplicate, which keeps the screen open with a dialog; on
		// success the list screen is marked as changed.
		if (myCollOperations.replace(myRule, newRule)) {
			AntispamRulesListActivity.ChangesWereMade = true;
			finish();
		} else {
			showErrorDialog(R.string.MultipleItemDialog_Title,
					R.string.MultipleItemDialog_Msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All four rule controls get the same dark green text colour.
		this.myRuleSMS.setTextColor(myContext.getResources().getColor(
				R.color.dark_green), 1);
		this.myRuleMMS.setTextColor(myContext.getResources().getColor(
				R.color.dark_green), 1);
		this.myRuleInCall.setTextColor(myContext.getResources().getColor(
				R.color.dark_green), 1);
		this.myRuleOutCall.setTextColor(myContext.getResources().getColor(
				R.color.dark_green), 1);
	}

	/**
	 * Any action other than ANTISPAM_EDIT_RULE makes onStart leave the form as it is.
	 */
	final String ONGOING_EDIT_ACTION = "AntispamRuleEditActivity_OngoingEdit";

	@Override
	public void onStart() {
		super.onStart();

		Intent intent = getIntent();

		boolean isEditRule = "ANTISPAM_EDIT_RULE".equals(intent.getAction());
		try {
			// Fill the form only on an edit request; afterwards the intent is replaced by an ongoing-edit one
			if (isEditRule) {
				// The default is -1 when the extra is absent, and the bounds check keeps get()
				// within the collection.
				int index = intent.getIntExtra(
						"ANTISPAM_RULE_INDEX", -1);
				if (index >= 0
						&& index < myCollHolder.getItems().size()) {
					myRule = (AntispamRule) myCollHolder.getItems().get(index);
					myContact = myRule
							.getContact();
				}

				myEditTextName.setText(myRule.getDisplayName(this));

				if (myAllPhones != null) {
					// myAllPhones is cleared and rebuilt from the rule's contact phones before the
					// selector is fed from it.
					myAllPhones.clear();
					compatibilityConverter((ArrayList) myRule.getContact().getPhonesData(this), false);
					
					List tmpList = compatibilityConverter(myAllPhones);

					myPhoneSelector.setData(tmpList);
					
                    // A first selection tagged 80 means all numbers, so every item is selected;
                    // otherwise the matching entries are flagged one by one.
                    if (myRule.getSelections().get(0).first == 80)
                    {
                    	compatibilityConverter((ArrayList) myRule.getContact().getPhonesData(this), true);
                        myPhoneSelector.setAllItemsAsSelected();
                    } else
                    {
                    	compatibilityConverter((ArrayList) myRule.getContact().getPhonesData(this), false);
                        // Each stored phone is compared with every saved selection by its
                        // formatted string. Example: phones A, B and C with saved selection B flag
                        // only B, and filterPhones then passes that selection to the selector.
                        for (int i = 0; i < myAllPhones.size(); i++)
            				for (ObjectPair<Integer, String> p : myRule.getSelections()){
            					if(myAllPhones.get(i).second.second.equals(getPhoneInString(p)))
                                {
                                	myAllPhones.get(i).first=true;
                                }
                            }
                            myPhoneSelector.setSelectedItems(filterPhones(myAllPhones));
                    }
					// The phone field shows the contact's first number.
					myEditTextPhone.setText( myAllPhones.get(0).second.second);
					 
					{
						// set rules
						myRuleInCall.setSelection(isAllowed(myRule.isAllowInCall()));
						myRuleOutCall.setSelection(isAllowed(myRule.isAllowOutCall()));
						myRuleSMS.setSelection(isAllowed(myRule.isAllowSms()));
						myRuleMMS.setSelection(isAllowed(myRule.isAllowMms()));
					}

					// The returned flag decides whether the saved selection is also shown as text
					// rows.
					myHasBeenAddedFromContacts = myGuiSwitcher.onItemTapWithSecondary(
							mySwitchRule,
							myRule.getContact(),
							myPhoneInputLayout, myPhoneSelector);

					
					if (myHasBeenAddedFromContacts) {
						fillSelectedPhonesLayout(myRule.getSelections());
					}
					
					// Once the intent is replaced, the next onStart skips the fill, so the user's
					// edits survive leaving the screen and coming back.
					setIntent(new Intent(ONGOING_EDIT_ACTION));
				}
			}
		} catch (Exception e) {
			// A failure while filling is printed only when debug logging is on, and the form stays
			// as far as it was filled.
			if (LogFile.debugLogging) e.printStackTrace();
		}
	}
}
