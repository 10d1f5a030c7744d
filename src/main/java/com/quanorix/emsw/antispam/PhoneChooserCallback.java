/*
 * When a selection view reports a selection, refills it from the editor's myAllPhones.
 * compatibilityConverter supplies the data shown and filterPhones the items marked selected.
 */
package com.quanorix.emsw.antispam;

import com.quanorix.emsw.library.DataSelectable;
import com.quanorix.emsw.library.gui.OnSelectionListener;

class PhoneChooserCallback implements OnSelectionListener {

    final AntispamRuleEditorBase editor;
    
    PhoneChooserCallback(AntispamRuleEditorBase editor) {
        this.editor = editor;
    }
    
    @Override
    public void onSelected(DataSelectable dataSelectable) {
        dataSelectable.setData(this.editor.compatibilityConverter(this.editor.myAllPhones));
        dataSelectable.setSelectedItems(this.editor.filterPhones(this.editor.myAllPhones));
    }
}
