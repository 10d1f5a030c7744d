/*
 * Keeps the editor's phone list in step with a multi-select control. On each change it shows the
 * new selection, then sets each phone's flag to whether it is selected.
 */
package com.quanorix.emsw.antispam;

import com.quanorix.emsw.library.ObjectPair;
import com.quanorix.emsw.library.gui.OnMultiSelectChangedListener;

import java.util.List;

class PhoneSelectionListener implements OnMultiSelectChangedListener {
    final AntispamRuleEditorBase editor;

    PhoneSelectionListener(AntispamRuleEditorBase editor){
        this.editor = editor;
    }

    @Override
    public void onSelectionChanged(List newSelection){
        editor.showSelectedPhones(newSelection);
    
        // Clearing every flag first makes a phone dropped from the selection end up unselected.
        for(int i = 0; i < editor.myAllPhones.size(); i++){
            ((ObjectPair) editor.myAllPhones.get(i)).first = false;
        }

        for(int i = 0; i < editor.myAllPhones.size(); i++){
            for(int j = 0; j < newSelection.size(); j++){
                // Matching is by string equality on the number held in the inner pair, so every
                // listed duplicate of a selected number is flagged.
                if(((String) ((ObjectPair) newSelection.get(j)).second).equals(((ObjectPair) ((ObjectPair) editor.myAllPhones.get(i)).second).second)){
                    ((ObjectPair) editor.myAllPhones.get(i)).first = true;
                }
            }   
        }    
    }
}
