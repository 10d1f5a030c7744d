/*
 * ItemFilter that keeps a contact only when it is non-null and has a lookup key. A non-null item
 * that is not a Contact makes the cast throw ClassCastException.
 */
package com.quanorix.emsw.library;

import android.content.Context;

public class ValidContactFilter implements ItemFilter {
    final Context context;

    public ValidContactFilter(final Context context){
        this.context = context;
    }
    
    public boolean isValidContact(final Contact contact) {
        if (contact == null) {
            return false;
        }

        if (contact.getLookUpKey() == null) {
            return false;
        }
        
        return true;
    }

    @Override
    public boolean matches(final Object item) {
        return isValidContact((Contact)item);
    }
}
