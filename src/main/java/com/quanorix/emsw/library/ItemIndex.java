/*
 * Contract to select an item by position and find a position by name.
 */
package com.quanorix.emsw.library;

public interface ItemIndex {
    void selectIndex(int index);

    int getIndexByName(String name);
}
