/*
 * Orders File objects by name with case-sensitive String.compareTo; compare casts both arguments,
 * so only File elements may be sorted with it.
 */
package com.quanorix.emsw.antivirus;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator {
    final FileListAdapter adapter;

    FileNameComparator(FileListAdapter adapter) {
        this.adapter = adapter;
    }

    public int compareByName(File left, File right) {
        return left.getName().compareTo(right.getName());
    }

    @Override
    public int compare(Object left, Object right) {
        return compareByName((File) left, (File) right);
    }
}
