/*
 * Contract for receiving a data list and the currently selected items.
 */
package com.quanorix.emsw.library;

import java.util.List;

public interface DataSelectable {
    void setData(List<?> data);

    void setSelectedItems(List<?> selectedItems);
}
