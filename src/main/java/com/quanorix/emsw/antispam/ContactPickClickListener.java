/*
 * Starts the system contact picker from the rule editor when the bound view is clicked, logging
 * before and after the request.
 */
package com.quanorix.emsw.antispam;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

class ContactPickClickListener implements View.OnClickListener {

    final AntispamRuleEditorBase editor;
    
    ContactPickClickListener(AntispamRuleEditorBase editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamAddRuleDlg.View.onClick() += adding a Trusted friend from device contacts");

        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType(ContactsContract.Contacts.CONTENT_TYPE);
        // The picked contact comes back to the editor's onActivityResult with request code 2989,
        // so the handler there must test this same value.
        this.editor.startActivityForResult(i, 2989);

        LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamAddRuleDlg.View.onClick() -= finished adding contacts");
    }
}
