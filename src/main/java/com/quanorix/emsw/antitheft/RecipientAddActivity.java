package com.quanorix.emsw.antitheft;

import android.app.Activity;
import android.os.Bundle;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.Recipient;
import com.quanorix.emsw.library.Contact;
import com.quanorix.emsw.library.ObjectPair;
import com.quanorix.emsw.library.SecurityStatusChecker;
import com.quanorix.emsw.library.Tools;

import java.util.ArrayList;
import java.util.List;

public class RecipientAddActivity extends RecipientEditorBaseActivity {
	/**
	 * Creates new Recipient item and checks if item can be added to recipientCollection, displays error dialog if needed
	 * @return true if Recipient was successfully created and added to recipientCollection, otherwise false
	 */
	private boolean handlePhoneContact(){
		Recipient lRecipient = null;
		boolean lCheckResult = true;

		try{
			List<ObjectPair<Integer, String>> lSelectedItems = myPhoneSelector.getSelectedItems();
			//creating new recipient from contact
			if (isUseAllSelected((ArrayList<ObjectPair<Integer, String>>) lSelectedItems))
				lRecipient = new Recipient(myContact);
			else lRecipient = new Recipient(myContact, (ArrayList<ObjectPair<Integer, String>>) lSelectedItems);
			//check if recipient can be added to recipient collection
			if (!myCollOperations.addIfAbsent(lRecipient)){
				lCheckResult = false;
				//if recipient can't be added to recipient collection display error dialog
				showErrorDialog(R.string.MultipleItemDialog_Title, R.string.MultipleItemDialog_Msg);
			}
			
		}catch(Exception e){
			e.printStackTrace();
			lCheckResult = false;
			showErrorDialog(R.string.Antitheft_AddRecipientDialogError_Title, R.string.Antitheft_AddRecipientDialogError_Text);
		}
		return lCheckResult;
	}
	
	/**
	 * Creates new Recipient item and checks if item can be added to recipientCollection, displays error dialog if needed
	 * @param aName - Name of the recipient added by user
	 * @param aPhone - Phone number of the recipient added by user
	 * @return true if Recipient was successfully created and added to recipientCollection, otherwise false
	 */
	private boolean handleUserEnteredContact (String aName, String aPhone){
		Recipient lRecipient = null;
		boolean lCheckResult = true;
		try{
			// The typed number is both the new contact's only number and the recipient's number.
			lRecipient = new Recipient(Contact.createFrom(aName, new String[]{aPhone}, null, null), aPhone);
			if (!myCollOperations.addIfAbsent(lRecipient)){
				lCheckResult = false;
				showErrorDialog(R.string.MultipleItemDialog_Title, R.string.MultipleItemDialog_Msg);
			}
		}catch(Exception e){
			e.printStackTrace();
			lCheckResult = false;
			showErrorDialog(R.string.Antitheft_AddRecipientDialogError_Title, R.string.Antitheft_AddRecipientDialogError_Text);
		}
		return lCheckResult;
	}

	@Override
	protected void finishActivity (Activity aActivity){
		// Checks run in order: name, at least one phone entry, each entry, then the add itself.
		// Each failure shows a dialog and leaves the activity open.
		String lName = myInputName.getText().toString().trim();
		List<ObjectPair<Integer, String>> lRecipientPhone = getRecipientPhone();

		
		if (Tools.isBlank(lName)){
			showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingName_Text);
		} else if (lRecipientPhone.isEmpty()){
			showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingTelNum_Text);
		} else {
			for (ObjectPair<Integer, String> numba : lRecipientPhone){
				// Entries whose first is 80 skip all checks. Others must be non-blank, and only
				// those with -120 must also be dialable.
				if (80 != numba.first) {
					if (Tools.isBlank(numba.second)){
						showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingTelNum_Text);
						return;
					} else if ((numba.first == -120) && (!Tools.isDialable(numba.second))) {
						showErrorDialog(R.string.Antitheft_WrongInputDialog_Title, R.string.WrongTelNum_Text);
						return;
					}
				}
			}
			if (myContact == null)
			{
				// A typed contact uses only the first phone entry.
				if (handleUserEnteredContact(lName, lRecipientPhone.get(0).second))
				{
					// The change flag and status recompute happen only after a successful add.
					RecipientCollectionActivity.myChangesWereMade = true;
					//computing smartphone protection status
					SecurityStatusChecker.getInstance((EmsApplication)getApplication()).computeStatus();
					finish();
				}
			}
			else
			{
				if (handlePhoneContact())
				{
					RecipientCollectionActivity.myChangesWereMade = true;
					//computing smartphone protection status
					SecurityStatusChecker.getInstance((EmsApplication)getApplication()).computeStatus();
					finish();
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle aBundle){
		super.onCreate(aBundle);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
