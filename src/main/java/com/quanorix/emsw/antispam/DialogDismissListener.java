/*
 * Re-enables the editor's positive button, then dismisses the dialog whose button was pressed. The
 * index of the pressed button is ignored.
 */
package com.quanorix.emsw.antispam;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final AntispamRuleEditorBase editor;
    
    DialogDismissListener(AntispamRuleEditorBase editor) {
        this.editor = editor;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.editor.enablePositiveButton();
        dialog.dismiss();
    }
}
