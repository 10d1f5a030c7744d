/*
 * Holds fixed arrays of Android framework attribute ids, one for a checkable text item and one for
 * a spinner.
 */
package com.quanorix.emsw;

/**
 * Container of resource attributes per activity/listview/etc. 
 */
public final class ResourceAttrs 
{
    public static final int[] textCheckedAttrs = {
        android.R.attr.textSize,
        android.R.attr.checked,
        android.R.attr.text
    };
    
    public static final int[] spinnerAttrs = {
        android.R.attr.textSize,
        android.R.attr.textColor,
        android.R.attr.entries,
        android.R.attr.text,
        android.R.attr.singleLine,
        android.R.attr.prompt
    };
}
