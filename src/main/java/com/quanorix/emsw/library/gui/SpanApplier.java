/*
 * Strategy for styling one character range of a spannable text.
 */
package com.quanorix.emsw.library.gui;

import android.text.Spannable;

interface SpanApplier {
    void applySpan (Spannable spannable, int spanStart, int spanEnd);
}
