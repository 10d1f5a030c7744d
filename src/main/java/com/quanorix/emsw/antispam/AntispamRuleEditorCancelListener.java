/*
 * On click, disables the rule editor's positive button first and then finishes the editor's
 * activity.
 */
package com.quanorix.emsw.antispam;

import android.view.View;

class AntispamRuleEditorCancelListener implements View.OnClickListener {
    
    final AntispamRuleEditorBase editor;
    
    AntispamRuleEditorCancelListener(AntispamRuleEditorBase editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        this.editor.disablePositiveButton();
        this.editor.finishActivity();
    }
}
