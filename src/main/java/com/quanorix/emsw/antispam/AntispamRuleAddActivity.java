/*
 * Validates the name and phone entries of the antispam rule form and adds a new rule to the shared
 * collection. finishActivity checks the recipient list, then builds the rule either from a chosen
 * phone contact (handlePhoneContact) or from a typed name and number (handleUserEnteredContact).
 * Both paths reject duplicates through addIfAbsent. On success it marks AntispamRulesListActivity
 * as changed, recomputes the security status and closes the screen.
 */
package com.quanorix.emsw.antispam;

import android.os.Bundle;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.Contact;
import com.quanorix.emsw.library.ObjectPair;
import com.quanorix.emsw.library.SecurityStatusChecker;
import com.quanorix.emsw.library.Tools;

import java.util.ArrayList;
import java.util.List;

public class AntispamRuleAddActivity extends AntispamRuleEditorBase {

	private boolean handlePhoneContact() {
		boolean result = true;

		ArrayList<Object> selectedPhones = (ArrayList<Object>) myPhoneSelector
				.getSelectedItems();

		try {
			AntispamRule rule = null;
			// When the selection holds the use-all entry, the rule is built without a phone list;
			// otherwise it keeps only the chosen numbers.
			if (isUseAllSelected(selectedPhones))
				rule = new AntispamRule(myContact, collectRules());
			else
				rule = new AntispamRule(myContact, selectedPhones,
						collectRules());
			// addIfAbsent returns false when an equal rule already exists, and that case is
			// reported as a duplicate, not as an error.
			if (!myCollOperations.addIfAbsent(rule)){
				showErrorDialog(R.string.MultipleItemDialog_Title,
						R.string.MultipleItemDialog_Msg);
				result = false;
			}
		} catch (Exception e) {
			// Any failure while building or adding the rule ends in the generic add-recipient
			// error dialog and a false result.
			if (LogFile.debugLogging) e.printStackTrace();

			showErrorDialog(R.string.Antitheft_AddRecipientDialogError_Title,
					R.string.Antitheft_AddRecipientDialogError_Text);

			result = false;
		}

		return result;
	}

	private boolean handleUserEnteredContact(String name, String phoneNumber) {
		boolean result = true;

		try {
			// The typed number becomes the contact's only phone and also the rule's single number.
			Contact contact = Contact.createFrom(name, new String[] { phoneNumber }, null, null);

			if (!myCollOperations.addIfAbsent(new AntispamRule(contact, phoneNumber,
					collectRules()))) {
				showErrorDialog(R.string.MultipleItemDialog_Title,
						R.string.MultipleItemDialog_Msg);
				result = false;
			}
		} catch (Exception e) {
			// Unlike handlePhoneContact, a failure here shows no dialog; the method only returns
			// false, so the screen stays open.
			if (LogFile.debugLogging) e.printStackTrace();
			result = false;
		}

		return result;
	}

	@Override
	protected void finishActivity() {
		String dispalyName = myEditTextName.getText().toString().trim();

		// Each pair holds an integer tag and a number string, and the checks below branch on the
		// tag.
		List<ObjectPair<Integer, String>> phoneNumbers = getRecipientPhone();

		// use phone as name if name is empty
		if (Tools.isBlank(dispalyName) && !phoneNumbers.isEmpty()) {
			// With a blank name, the number string of the first entry becomes the display name.
			dispalyName = phoneNumbers.get(0).second;
		}
		

		// if there are no user numbers
		if (phoneNumbers.isEmpty()) {
			showErrorDialog(R.string.Activation_Dialog_MissingData_Title,
					R.string.MissingTelNum_Text);
			return;
		}
		
		// A blank number or an undialable typed number stops the save with a dialog and leaves the
		// screen open.
		for (ObjectPair<Integer, String> phoneNumber : phoneNumbers) {
			// skip the "use all numbers" entry
			if(80 == phoneNumber.first) continue;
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

		// from phone contacts
		if (myContact != null) {
			if (handlePhoneContact()) {
				AntispamRulesListActivity.ChangesWereMade = true;
				// The status is recomputed only after a rule was actually added.
				SecurityStatusChecker.getInstance(
						(EmsApplication) getApplication()).computeStatus();
				finish();
			}
		} else // from user entered name and phone
		{
			if (handleUserEnteredContact(dispalyName,
					phoneNumbers.get(0).second)) {
				AntispamRulesListActivity.ChangesWereMade = true;
				SecurityStatusChecker.getInstance(
						(EmsApplication) getApplication()).computeStatus();
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
