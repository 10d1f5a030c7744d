/*
 * Callbacks for tap, tap with a secondary view, and hold on a list item; each receives the active
 * ItemFilter and returns a boolean.
 */
package com.quanorix.emsw.library;

import android.view.View;

public interface ItemTapHandler {
    boolean onItemTap(ItemFilter filter, Object item, View itemView);

    boolean onItemTapWithSecondary(ItemFilter filter, Object item, View itemView, View secondaryView);
    
    boolean onItemHold(ItemFilter filter, Object item, View itemView);
}
