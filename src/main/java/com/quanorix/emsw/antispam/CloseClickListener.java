/*
 * Finishes the rule editor when the bound view is clicked, and changes nothing else.
 */
package com.quanorix.emsw.antispam;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final AntispamRuleEditorBase editor;
    
    CloseClickListener(AntispamRuleEditorBase editor) {
        this.editor = editor;
    }
    
    @Override
    public void onClick(View v) {
        this.editor.finish();
    }
}
