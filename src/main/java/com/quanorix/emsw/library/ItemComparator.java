/*
 * Compares this object with another; DedupList treats 0 as duplicate.
 */
package com.quanorix.emsw.library;

import android.content.Context;

public interface ItemComparator {
	int compareTo(Object itemB, Context context);
}
