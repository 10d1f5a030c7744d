/*
 * ItemFilter that keeps a contact only when its display name, resolved through the context,
 * differs from the name given at construction. A null item is filtered out, and a non-null item
 * that is not a Contact makes the cast throw.
 */
package com.quanorix.emsw.library;

import android.content.Context;

public class NamedContactFilter implements ItemFilter {
    final Context context;
    final String displayName;

    public NamedContactFilter(final Context context, final String displayName){
        this.context = context;
        this.displayName = displayName;
    }
    
    public boolean hasDifferentName(final Contact contact) {
        if (contact == null) {
            return false;
        }

        if (contact.getDisplayName(this.context).equals(this.displayName)) {
            return false;
        }
        
        return true;
    }

    @Override
    public boolean matches(final Object item) {
        return hasDifferentName((Contact)item);
    }
}
