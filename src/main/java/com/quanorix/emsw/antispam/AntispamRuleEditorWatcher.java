/*
 * Watches the editor's phone text. When the text changes while the entry came from contacts, it
 * runs three GUI-switcher calls with a NamedContactFilter on the new text. It drops the contact
 * link only when all three return true.
 */
package com.quanorix.emsw.antispam;

import android.text.Editable;
import android.text.TextWatcher;

import com.quanorix.emsw.library.NamedContactFilter;

class AntispamRuleEditorWatcher implements TextWatcher {
    final AntispamRuleEditorBase editor;

    AntispamRuleEditorWatcher(AntispamRuleEditorBase editor) {
        this.editor = editor;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s != null && editor.myHasBeenAddedFromContacts) {
            NamedContactFilter filter = new NamedContactFilter(editor, s.toString());
            // The && chain stops at the first false result, so later calls run only after earlier
            // ones succeed, and the contact stays linked unless all three succeed.
            if (editor.myGuiSwitcher.onItemTap(filter, editor.myContact, editor.myPhoneInputLayout)
                    && editor.myGuiSwitcher.onItemHold(filter, editor.myContact, editor.myPhoneSelector)
                    && editor.myGuiSwitcher.onItemHold(filter, editor.myContact, editor.mySelectedPhonesLayout)) {
                editor.myContact = null;
                editor.myHasBeenAddedFromContacts = false;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
