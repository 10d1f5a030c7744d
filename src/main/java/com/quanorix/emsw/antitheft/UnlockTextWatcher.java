package com.quanorix.emsw.antitheft;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the typed unlock text in the dialog for UnlockButtonListener.
 */
class UnlockTextWatcher implements TextWatcher
{
    final LockingDialog myDialog;

    UnlockTextWatcher(LockingDialog dialog)
    {
        myDialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        myDialog.myUnlockText = s.toString();
    }
}
