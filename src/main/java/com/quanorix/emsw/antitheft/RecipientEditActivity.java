/*
 * Edits one existing alert recipient, chosen by its list position in RecipientCollectionActivity.
 * onStart loads that recipient into the name field and phone selector only when the launching
 * intent carries the EDIT_RECIPIENT action, then swaps the intent so a later restart keeps the
 * user's changes. finishActivity validates the input, builds a replacement Recipient and swaps it
 * into the collection; on success it sets the collection screen's change flag and recomputes the
 * security status.
 */
package com.quanorix.emsw.antitheft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.Recipient;
import com.quanorix.emsw.library.Contact;
import com.quanorix.emsw.library.ObjectPair;
import com.quanorix.emsw.library.SecurityStatusChecker;
import com.quanorix.emsw.library.Tools;

import java.util.ArrayList;
import java.util.List;

public class RecipientEditActivity extends RecipientEditorBaseActivity {
	final String ONGOING_EDIT_ACTION = "RecipientEditActivity_OngoingEdit";
	
	Recipient myRecipient = null;
	
	@SuppressWarnings("unchecked")
	private void fillSelectedPhonesLayout(List tel){
		if (tel.size() == 0) {
			return;
		}
		else {
			if(((Integer)(((ObjectPair)tel.get(0)).first)) == 80){
				addTextToSelectedPhonesLayout(getString(R.string.Antitheft_Recipient_UseAll_PhoneNumbers));
			}
			else if(((Integer)(((ObjectPair)tel.get(0)).first)) == -120){
				addTextToSelectedPhonesLayout( (String)(((ObjectPair)tel.get(0)).second));
			}
			else {
				for(int i = 0; i < tel.size(); i++){
					addTextToSelectedPhonesLayout((String)getPhoneInString((ObjectPair)tel.get(i)));
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void finishActivity(Activity activity){
		// Checks run in order, and the first failure shows its error dialog and returns with the
		// screen still open: a blank name, no phone entries, then per entry a blank number unless
		// its first value is 80, or a -120 entry that Tools.isDialable rejects.
		String name = myInputName.getText().toString().trim();

		List tel = getRecipientPhone();
		
		if(Tools.isBlank(name)){
			showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingName_Text);
			
			return;
		}
		if(tel.isEmpty()){
			showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingTelNum_Text);
			
			return;
		}
		for(ObjectPair<?,?> entry : (List<ObjectPair<?, ?>>)tel){			
			if(!(80 == (Integer)entry.first)){
				if(Tools.isBlank((String)entry.second)){
					showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingTelNum_Text);
					
					return;
				}
				else if(((Integer)entry.first == -120) &&
						(!Tools.isDialable((String)entry.second))){
					showErrorDialog(R.string.Antitheft_WrongInputDialog_Title, R.string.WrongTelNum_Text);
					
					return;
				}
			}
		}

		Recipient newRecipient = null;
		
		// With no contact, or a contact without a lookup key, a new Contact is built from the name
		// and only the first entry's number.
		if (myContact == null){ 
			newRecipient = new Recipient(Contact.createFrom(name.trim(), new String[]{(String)(((ObjectPair)tel.get(0)).second)}, null, null), 
									(String)(((ObjectPair)tel.get(0)).second));
		}
		else if(myContact.getLookUpKey() != null){
			ArrayList<String> selectedNumbers = (ArrayList<String>)myPhoneSelector.getSelectedItems();
			
			// With a lookup key, choosing use-all keeps the whole contact; otherwise only the
			// numbers ticked in the selector are kept.
			if(isUseAllSelected((ArrayList<String>)selectedNumbers)){
				newRecipient = new Recipient(myContact);
			}
			else{
				newRecipient = new Recipient(myContact, (ArrayList<String>)selectedNumbers);
			}
		}
		else {
			newRecipient = new Recipient(Contact.createFrom(name.trim(), new String[]{(String)(((ObjectPair)tel.get(0)).second)}, null, null), 
					(String)(((ObjectPair)tel.get(0)).second));
		}
		
		// A false result from replace shows the multiple-item error and keeps the screen open.
		// finish() only schedules closing, so computeStatus still runs after it.
		if(myCollOperations.replace(myRecipient, newRecipient)) {
			RecipientCollectionActivity.myChangesWereMade = true;
			finish();

			SecurityStatusChecker.getInstance((EmsApplication)getApplication()).computeStatus();
		}
		else{
			showErrorDialog(R.string.MultipleItemDialog_Title, R.string.MultipleItemDialog_Msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onStart (){
		super.onStart();
		
		int index = -1;
		Intent i = getIntent();
		boolean newEdit = RecipientCollectionActivity.EDIT_RECIPIENT.equals(i.getAction());
		
		try{
			if (newEdit){
				index = i.getIntExtra(RecipientCollectionActivity.RECIPIENT_INDEX, -1);
				// An index of -1, or one at or past the list end, closes the screen without
				// loading anything.
				if ((index >= 0) && (index < myCollHolder.getItems().size())){
					myRecipient = (Recipient) myCollHolder.getItems().get(index);
					myContact = myRecipient.getContact();
				}
				else {
					finish();
					return;
				}

				myInputName.setText(((Recipient) myRecipient).getDisplayName(this));
				
				//add all phones from contact into checklist
				if(myAllPhones != null){
					myAllPhones.clear();
					// compatibilityConverter is called here for its side effect, with its result
					// discarded, before myAllPhones is converted for the selector.
					compatibilityConverter((ArrayList)myRecipient.getContact().getPhonesData(this), false);
					myPhoneSelector.setData(compatibilityConverter(myAllPhones));
				
					// A first entry value of 80 selects every phone. Otherwise each phone whose
					// number, the inner pair's second, matches one of the recipient's entries is
					// marked by setting its pair's first to true, and only the filtered, marked
					// phones are selected.
					if(((Integer)(((ObjectPair)myRecipient.getEntries().get(0)).first)) == 80){
						compatibilityConverter((ArrayList)myRecipient.getContact().getPhonesData(this), true);
						myPhoneSelector.setAllItemsAsSelected();
					}
					else{
						compatibilityConverter((ArrayList)myRecipient.getContact().getPhonesData(this), false);
						for(int phoneIndex=0; phoneIndex < myAllPhones.size(); phoneIndex++){
							for(ObjectPair<?,?>pair : (List<ObjectPair<?, ?>>)myRecipient.getEntries()){
								if(((String)((ObjectPair)((ObjectPair)myAllPhones.get(phoneIndex)).second).second).equals(getPhoneInString(pair))){
									((ObjectPair)myAllPhones.get(phoneIndex)).first = true;
								}
							}
						}
					
						myPhoneSelector.setSelectedItems(filterPhones(myAllPhones));
					}

					if((myAllPhones != null) && (myAllPhones.size() > 0) && (myAllPhones.get(0) != null)){
						myInputPhone.setText((CharSequence)((ObjectPair)((ObjectPair)myAllPhones.get(0)).second).second);
					}

					// When the switcher reports that the recipient came from contacts, the chosen
					// numbers are also listed as labels.
					myHasBeenAddedFromContacts = myGuiSwitcher.onItemTapWithSecondary(mySwitchRule, myRecipient.getContact(), myPhoneInputLayout, myPhoneSelector);
					if (myHasBeenAddedFromContacts){
						this.fillSelectedPhonesLayout(myRecipient.getEntries());
					}
					
					// Replacing the action means a later onStart no longer matches EDIT_RECIPIENT
					// and does not overwrite the user's unsaved edits.
					setIntent(new Intent(ONGOING_EDIT_ACTION));
				}
			}
		}
		catch(Exception e){
			// Any failure while loading is swallowed, and the stack trace prints only when
			// LogFile.debugLogging is on.
			if(LogFile.debugLogging) {e.printStackTrace();}
		}
	}
}
